// Stand-in for the viewer's AnnotationSet, which the filters only pass on.
package ji.annotate.api;

public interface AnnotationSet {
}
