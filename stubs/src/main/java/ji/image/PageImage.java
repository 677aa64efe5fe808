// Stand-in for the viewer's PageImage, which the filters only pass on.
package ji.image;

public interface PageImage {
}
