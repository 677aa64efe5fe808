// Stand-in for the viewer's filter resources: logging and image decoding with javax.imageio.
package ji.filter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import ji.logging.jiLogger;

public class FilterResources {

    private final jiLogger logger;

    public FilterResources(jiLogger logger) {
        this.logger = logger;
    }

    public void log(String message) {
        logger.log(message);
    }

    /**
     * Decodes the stream whatever the extension says; throws when the bytes are no image.
     */
    public BufferedImage decodeImage(InputStream stream, int hashcode, String extension) throws IOException {
        if (stream == null) {
            throw new IOException("No image stream (" + extension + ")");
        }
        try (InputStream in = stream) {
            BufferedImage image = ImageIO.read(in);
            if (image == null) {
                throw new IOException("Not a decodable image (" + extension + ")");
            }
            return image;
        }
    }
}
