// Stand-in for the viewer's extra input filter: passes the bytes through unchanged.
package ji.io;

import java.io.FilterInputStream;
import java.io.InputStream;

public class l extends FilterInputStream {

    public l(InputStream in) {
        super(in);
    }
}
