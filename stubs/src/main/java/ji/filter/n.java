// Stand-in for the viewer's in-memory document: written through a(), read back through b().
package ji.filter;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import ji.document.datasource.DataSource;

public class n {

    private final ByteArrayOutputStream content = new ByteArrayOutputStream();

    public OutputStream a() {
        return content;
    }

    public DataSource b() {
        return new DataSource(null, content.toByteArray());
    }
}
