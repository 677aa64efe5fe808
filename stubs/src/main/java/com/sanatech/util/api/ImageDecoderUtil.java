// Stand-in for the HTML renderer's image helper: the file extension of an image MIME type, as
// javax.imageio knows it.
package com.sanatech.util.api;

import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

public class ImageDecoderUtil {

    public static String getExtension(String mimeType) throws UnrecognisedMimetypeException {
        Iterator<ImageReader> readers = ImageIO.getImageReadersByMIMEType(String.valueOf(mimeType));
        if (!readers.hasNext()) {
            throw new UnrecognisedMimetypeException("Unrecognised image MIME type: " + mimeType);
        }
        return "." + readers.next().getOriginatingProvider().getFileSuffixes()[0];
    }

    public static class UnrecognisedMimetypeException extends Exception {

        public UnrecognisedMimetypeException(String message) {
            super(message);
        }
    }
}
