// Stand-in for the viewer's OutputContext, which the filters only pass on.
package ji.io;

public interface OutputContext {
}
