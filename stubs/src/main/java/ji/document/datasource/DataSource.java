// Stand-in for the viewer's document source: a location and the document's bytes.
package ji.document.datasource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class DataSource {

    private final String location;
    private final byte[] content;

    public DataSource(String location, byte[] content) {
        this.location = location;
        this.content = content;
    }

    public String getLocation() {
        return location;
    }

    public InputStream getContent() {
        return new ByteArrayInputStream(content);
    }

    @Override
    public String toString() {
        return location + " (" + content.length + " bytes)";
    }
}
