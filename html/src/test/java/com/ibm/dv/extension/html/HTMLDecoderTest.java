/*
 * Tests HTMLDecoder as a document filter. It probes temporary files, opens HTML files written into
 * a temporary folder, and checks pagination and drawing by counting pixels in rendered page
 * images. joined() passes a pagination callback that appends every reported page count to
 * toldCounts, and the tests read its last entry. page() and count() are static and
 * package-visible, take any DocumentFilter or image, and can be reused by other tests in the
 * package.
 */
package com.ibm.dv.extension.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ji.document.datasource.DataSource;
import ji.filter.FilterEnvironment;
import ji.filter.FontProvider;
import ji.io.SeekableInput;

/**
 * HTMLDecoder joined as the viewer joins it: initialize, activate, openDocument, renderPage.
 */
public class HTMLDecoderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new test instance for every test method, so this list starts empty in each
     * test and gathers reports from every decoder that joined() creates there.
     */
    private final List<Integer> toldCounts = new ArrayList<>();

    private HTMLDecoder joined() throws Exception {
        HTMLDecoder decoder = new HTMLDecoder();
        decoder.initialize(new FilterEnvironment(), Collections.emptyMap(), new FontProvider(),
                pagination -> toldCounts.add(pagination.getPageCount()));
        decoder.activate();
        return decoder;
    }

    /**
     * Files go into the folder root under their own names, so an HTML file and the images it names
     * by relative src share one directory.
     */
    private File file(String name, String content) throws IOException {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private boolean open(HTMLDecoder decoder, File file) throws IOException {
        // The location is the full path, the bytes are read eagerly, and the bare file name serves
        // as the document id.
        return decoder.openDocument(new DataSource(file.getPath(), Files.readAllBytes(file.toPath())), file.getName());
    }

    /**
     * The first byte read after probeFormat must equal the first char of content, which proves the
     * stream was rewound. This holds only for ASCII first chars, as the test inputs use.
     */
    private int probe(String content) throws IOException {
        try (SeekableInput input = new SeekableInput(file("probe.html", content))) {
            int result = new HTMLDecoder().probeFormat(input);
            byte[] first = new byte[1];
            input.read(first);
            assertEquals("input rewound", content.charAt(0), first[0]);
            return result;
        }
    }

    /**
     * Renders one page at scale 1 into a fresh 595 x 842 RGB image, asserts that the filter
     * returns 0, and releases the Graphics2D before the pixels are read.
     */
    static BufferedImage page(ji.filter.DocumentFilter filter, int page) throws Exception {
        BufferedImage image = new BufferedImage(595, 842, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        assertEquals(0, filter.renderPage(g, page, 1f, new Rectangle(0, 0, 595, 842)));
        g.dispose();
        return image;
    }

    /** Pixels of the given colour (rgb), or with rgb -1 every pixel that is not white. */
    static int count(BufferedImage image, int rgb) {
        int count = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // Alpha is masked off so every comparison works on plain 0xRRGGBB values.
                int pixel = image.getRGB(x, y) & 0xFFFFFF;
                // For example, count(image, 0xFF0000) counts pure red pixels, while count(image,
                // -1) counts every pixel that is not white, including the black that TYPE_INT_RGB
                // starts with where nothing was painted.
                if (rgb < 0 ? pixel != 0xFFFFFF : pixel == rgb) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void probeFormatTakesAnHtmlTagInTheFirst256Bytes() throws Exception {
        // A doctype before the tag, spaces inside the angle brackets and upper case must all still
        // be accepted.
        assertEquals(1, probe("<!DOCTYPE html>\n< HTML ><body>text</body></html>"));
        // The tag starts at offset 257, after 256 spaces and an x, so it lies beyond the first 256
        // bytes.
        assertEquals(0, probe(String.join("", Collections.nCopies(256, " ")) + "x<html><body>late</body></html>"));
        // A body tag alone, without an html tag, is not enough.
        assertEquals(0, probe("<body>no html tag</body>"));
    }

    @Test
    public void opensPaginatesAndDrawsEveryPage() throws Exception {
        StringBuilder html = new StringBuilder("<html><body>");
        for (int i = 1; i <= 300; i++) {
            html.append("<p>Paragraph ").append(i).append("</p>");
        }
        HTMLDecoder decoder = joined();
        assertTrue(open(decoder, file("long.html", html + "</body></html>")));
        int pages = decoder.getPageCount();
        assertTrue(pages > 1);
        assertEquals(Integer.valueOf(pages), toldCounts.get(toldCounts.size() - 1));
        // The listener must report error code 0 after this open.
        assertEquals(0, decoder.getListener().getErrorCode());
        // The last page must hold some non-white pixels, so pagination did not produce an empty
        // trailing page.
        assertTrue(count(page(decoder, pages), -1) > 0);
        BufferedImage none = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        // One page past the end must fail with a non-zero code, and a null clip is passed here.
        assertNotEquals(0, decoder.renderPage(none.createGraphics(), pages + 1, 1f, null));
    }

    @Test
    public void imagesComeThroughTheFactoryAndABrokenOneLeavesItsBoxEmpty() throws Exception {
        // The picture is solid pure red, 40 x 30, so drawing it unscaled once gives exactly 1200
        // red pixels.
        BufferedImage picture = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(java.awt.Color.RED);
        g.fillRect(0, 0, 40, 30);
        ImageIO.write(picture, "png", new File(folder.getRoot(), "pic.png"));
        // This file has a .png name but text content.
        file("broken.png", "not an image");
        HTMLDecoder decoder = joined();
        assertTrue(open(decoder, file("img.html",
                "<html><body><img src=\"pic.png\"><img src=\"broken.png\"><p>After</p></body></html>")));
        BufferedImage page = page(decoder, 1);
        // Exactly 40 * 30 = 1200 red pixels means the picture was drawn once at its natural size
        // and the broken image added no red.
        assertEquals(40 * 30, count(page, 0xFF0000));
        // More non-white pixels than the picture alone shows that the paragraph after the broken
        // image was still drawn.
        assertTrue("text after the images", count(page, -1) > 40 * 30);
    }

    @Test
    public void closeDocumentDetachesThePaginationListener() throws Exception {
        HTMLDecoder decoder = joined();
        assertTrue(open(decoder, file("short.html", "<html><body>Short</body></html>")));
        // A one-word document must report one page.
        assertEquals(Integer.valueOf(1), toldCounts.get(toldCounts.size() - 1));
        decoder.closeDocument();
        int told = toldCounts.size();
        // A count set on the pagination object after closeDocument must not reach the callback, so
        // the list size stays the same.
        decoder.getListener().getPagination().setPageCount(5, true);
        assertEquals(told, toldCounts.size());
    }
}
