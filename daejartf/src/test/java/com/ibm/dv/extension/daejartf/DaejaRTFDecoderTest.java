/*
 * Exercises the RTF decoder through the calls a viewer filter receives. It first runs format
 * probing on temporary files, then calls initialize, activate, openDocument, getPageCount and
 * renderPage on a generated RTF document long enough to need several pages. The pagination
 * callback given to initialize records every page count it is told, so the test can compare the
 * last one with getPageCount. Rendering is judged only by the pixel colours of a blank
 * BufferedImage.
 */
package com.ibm.dv.extension.daejartf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ji.document.datasource.DataSource;
import ji.filter.FilterEnvironment;
import ji.filter.FontProvider;
import ji.io.SeekableInput;

/**
 * The RTF filter joined as the viewer joins it; the environment finds the HTML filter.
 */
public class DaejaRTFDecoderTest {

    /**
     * TemporaryFolder makes a fresh directory before each test and deletes it afterwards, so each
     * newFile call gets its own file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes content as ISO-8859-1 so each char becomes exactly one byte, then runs probeFormat.
     * It reads one byte back to prove the decoder left the stream at offset 0. content must be
     * non-empty and start below char 128, because the assert compares a char with a signed byte.
     */
    private int probe(String content) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
        try (SeekableInput input = new SeekableInput(file)) {
            int result = new DaejaRTFDecoder().probeFormat(input);
            byte[] first = new byte[1];
            input.read(first);
            assertEquals("input rewound", content.charAt(0), first[0]);
            return result;
        }
    }

    @Test
    public void probeFormatTakesAnRtfHeaderInTheFirst256Bytes() throws Exception {
        // A leading space after the brace and an upper-case RTF keyword must still count as a
        // header.
        assertEquals(1, probe("{ \\RTF1\\ansi upper case and spaced}"));
        // After 256 spaces the x sits at offset 256 and the brace at 257, just outside the window,
        // so the document must be rejected.
        assertEquals(0, probe(String.join("", Collections.nCopies(256, " ")) + "x{\\rtf1 late}"));
        assertEquals(0, probe("<html><body>no rtf</body></html>"));
    }

    @Test
    public void opensThroughTheHtmlFilterAndDrawsAPage() throws Exception {
        // 200 paragraphs give enough text for the pages > 1 assert below.
        StringBuilder rtf = new StringBuilder("{\\rtf1\\ansi ");
        for (int i = 1; i <= 200; i++) {
            rtf.append("Paragraph ").append(i).append("\\par\n");
        }
        List<Integer> toldCounts = new ArrayList<>();
        DaejaRTFDecoder decoder = new DaejaRTFDecoder();
        // Settings and fonts are empty defaults; the lambda records each page count the decoder
        // reports.
        decoder.initialize(new FilterEnvironment(), Collections.emptyMap(), new FontProvider(),
                pagination -> toldCounts.add(pagination.getPageCount()));
        decoder.activate();
        // The appended brace closes the outer group that {\rtf1 opened.
        assertTrue(decoder.openDocument(new DataSource("long.rtf", (rtf + "}").getBytes(StandardCharsets.ISO_8859_1)), "long"));
        int pages = decoder.getPageCount();
        assertTrue(pages > 1);
        // Only the last recorded count is compared, so earlier reports are not constrained.
        assertEquals(Integer.valueOf(pages), toldCounts.get(toldCounts.size() - 1));

        BufferedImage image = new BufferedImage(595, 842, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // Pages are numbered from 1, and 0 is the success code expected from renderPage.
        assertEquals(0, decoder.renderPage(g, 1, 1f, new Rectangle(0, 0, 595, 842)));
        // A new TYPE_INT_RGB image starts black, so -1 (opaque white as packed ARGB) near the
        // corner shows that the page background was painted.
        assertEquals("white page", -1, image.getRGB(590, 837));
        assertTrue("text drawn", hasInk(image));
    }

    /**
     * Returns true at the first pixel that is not white. It scans all 500,990 pixels of a 595 x
     * 842 image only when nothing was drawn.
     */
    private static boolean hasInk(BufferedImage image) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getRGB(x, y) != -1) {
                    return true;
                }
            }
        }
        return false;
    }
}
