// Stand-in for the viewer's font exception: the font asked for is not installed.
package ji.filter;

public class FontException extends Exception {

    public FontException(String message) {
        super(message);
    }
}
