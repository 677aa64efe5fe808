// Stand-in for the viewer's record of an image embedded in a document.
package ji.document;

public class o {

    /** The image's src. */
    public String b;

    private final boolean leftOut;

    public o(String src, boolean leftOut) {
        this.b = src;
        this.leftOut = leftOut;
    }

    /** True when the image is to be left out. */
    public boolean e() {
        return leftOut;
    }
}
