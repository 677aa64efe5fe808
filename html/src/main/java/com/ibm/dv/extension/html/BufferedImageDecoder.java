/*
 * Decodes one image stream as soon as the object is built, using the filter resources, and keeps
 * either the decoded image or the exception that was thrown. Later calls only read that stored
 * result. The MIME type is first turned into a file extension, and ".dat" is kept when the type is
 * not recognised. getBufferedImage rethrows a stored failure, wrapped, and otherwise returns the
 * whole image or a clipped part of it. Width and height fall back to 24 when there is no image.
 */
package com.ibm.dv.extension.html;

import com.sanatech.util.api.ImageDecoderUtil;
import com.sanatech.util.api.MultiFormatImageDecoder;
import com.sanatech.util.api.MultiFormatImageDecoderFailedException;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import ji.filter.FilterResources;

public class BufferedImageDecoder implements MultiFormatImageDecoder {

    private BufferedImage image;
    private Exception error;
    public BufferedImageDecoder(FilterResources resources, InputStream objectStream, int hashcode, String mimeType) {

        // Used for decoding when the MIME type cannot be mapped, because the lookup failure is
        // only logged and decoding still goes ahead.
        String extension = ".dat";
        try {
            try {
                extension = ImageDecoderUtil.getExtension(mimeType);
            } catch (ImageDecoderUtil.UnrecognisedMimetypeException e) {
                resources.log(e.getMessage());
            }
            image = resources.decodeImage(objectStream, hashcode, extension);
        } catch (Exception e) {
            error = e;
        }

    }

    @Override
    public BufferedImage getBufferedImage(InputStream objectStream, int hashcode, String mimeType, Rectangle2D.Float clip) throws MultiFormatImageDecoderFailedException, IOException {
        // This overload ignores its arguments and always returns null; only the clip-rectangle
        // overload serves the decoded image.
        return null;
    }

    @Override
    public BufferedImage getBufferedImage(Rectangle2D.Float clipRectangle) throws MultiFormatImageDecoderFailedException, IOException {
        if (error != null) {
            throw new MultiFormatImageDecoderFailedException(error);
        }

        // A null image without a stored error is passed back as null rather than clipped.
        if (clipRectangle == null || image == null) {
            return image;
        }
        
        // The float bounds are truncated by the int casts, so a clip of x=10.7 and width=20.9
        // becomes x=10 and width=20; a rectangle reaching past the image makes getSubimage throw.
        return image.getSubimage((int)clipRectangle.x,(int) clipRectangle.y, (int)clipRectangle.width,(int) clipRectangle.height);
    }

    @Override
    public int getWidth() {
        if (image == null) {
            //place holder
            return 24;
        }

        return image.getWidth();
    }

    @Override
    public int getHeight() {
        if (image == null) {
            //place holder
            return 24;
        }
        return image.getHeight();
    }

}
