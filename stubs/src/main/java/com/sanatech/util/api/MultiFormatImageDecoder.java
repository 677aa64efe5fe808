// Stand-in for the HTML renderer's image decoder interface.
package com.sanatech.util.api;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

public interface MultiFormatImageDecoder {

    BufferedImage getBufferedImage(InputStream objectStream, int hashcode, String mimeType, Rectangle2D.Float clip)
            throws MultiFormatImageDecoderFailedException, IOException;

    BufferedImage getBufferedImage(Rectangle2D.Float clipRectangle)
            throws MultiFormatImageDecoderFailedException, IOException;

    int getWidth();

    int getHeight();
}
