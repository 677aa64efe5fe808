/*
 * Builds the parts that HTMLDecoder gives the renderer directly, without opening a document, and
 * checks how each behaves at its edges. The StatusTracker test checks the end state after an open
 * that never paginated and after one whose pagination failed. The image decoder test checks
 * clipping, a failing decode and its placeholder size. The last two tests check that a locator
 * from ObjectFactory finds its file by name, and that FontFinderAdapter resolves families from a
 * FontProvider.
 */
package com.ibm.dv.extension.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sanatech.font.api.InvalidFontException;
import com.sanatech.util.api.MultiFormatImageDecoderFailedException;
import com.sanatech.util.api.ResourceLocator;

import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

import ji.filter.FilterEnvironment;
import ji.filter.FilterResources;
import ji.filter.FontProvider;
import ji.filter.pagination.Pagination;

/**
 * The parts HTMLDecoder hands to the renderer: status, images and fonts.
 */
public class RendererPartsTest {

    @Test
    public void statusTrackerEndsInErrorWithoutPaginationOrAfterAPaginationError() {
        // docOpenEnd with no pagination events at all must still finish, in the error state, with
        // code 1853 and pagination FAILED.
        StatusTracker neverPaginated = new StatusTracker();
        neverPaginated.docOpenEnd();
        assertTrue(neverPaginated.hasError());
        assertTrue(neverPaginated.isFinished());
        assertEquals(1853, neverPaginated.getErrorCode());
        assertEquals(Pagination.State.FAILED, neverPaginated.getPagination().getState());

        StatusTracker failed = new StatusTracker();
        // A pagination error between start and the end of the open must give the same code 1853.
        failed.paginationStart(0);
        failed.paginationError(1, 1);
        failed.docOpenEnd();
        assertEquals(1853, failed.getErrorCode());
    }

    @Test
    public void bufferedImageDecoderClipsRethrowsItsErrorAndHasAPlaceholder() throws Exception {
        FilterResources resources = new FilterEnvironment().getResources();
        BufferedImage image = new BufferedImage(10, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 2, 0x00FF00);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);

        BufferedImageDecoder decoder = new BufferedImageDecoder(resources, new ByteArrayInputStream(png.toByteArray()), 1, "image/png");
        // The clip runs from (3.7, 2.2) with size 4.9 x 5. The expected 4 x 5 image, with source
        // pixel (3, 2) at its origin, matches truncating every field.
        BufferedImage clipped = decoder.getBufferedImage(new Rectangle2D.Float(3.7f, 2.2f, 4.9f, 5f));
        assertEquals(4, clipped.getWidth());
        assertEquals(5, clipped.getHeight());
        assertEquals(0x00FF00, clipped.getRGB(0, 0) & 0xFFFFFF);

        BufferedImageDecoder broken = new BufferedImageDecoder(resources, new ByteArrayInputStream("no image".getBytes()), 2, "application/x-none");
        // Bytes that cannot be decoded still give a 24 x 24 size, so the layout has a box to
        // place.
        assertEquals(24, broken.getWidth());
        assertEquals(24, broken.getHeight());
        Rectangle2D.Float clip = new Rectangle2D.Float(0, 0, 1, 1);
        // The second call must throw again, so the failure is not reported only on the first
        // decode.
        assertThrows(MultiFormatImageDecoderFailedException.class, () -> broken.getBufferedImage(clip));
        assertThrows(MultiFormatImageDecoderFailedException.class, () -> broken.getBufferedImage(clip));
    }

    @Test
    public void locatorOpensItsOwnPathAlsoThroughTheUserAgentOverload() throws Exception {
        // A real file outside the TemporaryFolder, deleted when the JVM exits.
        File picture = File.createTempFile("picture", ".png");
        picture.deleteOnExit();
        Files.write(picture.toPath(), "picture".getBytes());
        FilterEnvironment environment = new FilterEnvironment();
        // The resource provider is built for the picture's full path, while the locator gets only
        // the file name. The test expects the locator to read that same file.
        ResourceLocator locator = new ObjectFactory(environment.getResources(),
                environment.getResourceProvider(picture.getPath()), environment.getLogger())
                .createResourceLocator(picture.getName());
        // ResourceLocator declares only the no-argument getExternalResource, so the overload that
        // takes a user agent string is reached by reflection.
        try (InputStream in = (InputStream) locator.getClass().getMethod("getExternalResource", String.class)
                .invoke(locator, "Mozilla/5.0")) {
            assertEquals("picture", new String(in.readAllBytes()));
        }
    }

    @Test
    public void fontFinderAdapterTurnsFontExceptionIntoInvalidFontException() {
        FontFinderAdapter finder = new FontFinderAdapter(new FontProvider());
        // A lower-case family name must resolve to the font whose family is Serif.
        assertEquals("Serif", finder.getFont("serif", Font.BOLD).getFamily());
        assertThrows(InvalidFontException.class, () -> finder.getFont("No Such Family", Font.PLAIN));
        // An unknown family must throw here too rather than return the default path /none.
        assertThrows(InvalidFontException.class, () -> finder.getExactFontPath("No Such Family", true, false, "/none"));
    }
}
