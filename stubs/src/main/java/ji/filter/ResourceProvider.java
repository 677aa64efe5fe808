// Stand-in for the viewer's resource provider: resolves paths against the folder of the
// document's location (the working folder when the document has none).
package ji.filter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ResourceProvider {

    private final Path folder;

    public ResourceProvider(String location) {
        Path document = Paths.get(location == null ? "" : location).toAbsolutePath();
        folder = location == null ? document : document.getParent();
    }

    private Path resolve(String path) {
        return folder.resolve(path).normalize();
    }

    public InputStream openResource(String path) throws IOException {
        return Files.newInputStream(resolve(path));
    }

    public String getMimeType(String path) {
        return URLConnection.guessContentTypeFromName(path);
    }

    public String getLocation(String path) {
        return resolve(path).toString();
    }
}
