/*
 * Feeds small RTF fragments through RTFtoHTMLConverter and checks the exact HTML text it writes.
 * html() wraps every fragment in the same header with three fonts and one colour, so \f0 to \f2
 * and \cf1 mean the same thing in every test. The assertions compare substrings and print the
 * whole output when one fails.
 */
package com.ibm.dv.extension.daejartf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import ji.document.o;

public class RTFtoHTMLConverterTest {

    private static String html(String rtfBody, o... images) throws Exception {
        // The apostrophe in the \f1 name tests CSS escaping. Colour table entry 0 is empty, so
        // \cf1 is red 255, green 128, blue 0, which is #FF8000.
        String rtf = "{\\rtf1\\ansi{\\fonttbl{\\f0 Serif;}{\\f1 O'Brien Sans;}{\\f2 Mono;}}"
                + "{\\colortbl;\\red255\\green128\\blue0;}" + rtfBody + "}";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new RTFtoHTMLConverter(null, images, null, false, true)
                .convertToHTML(new ByteArrayInputStream(rtf.getBytes(StandardCharsets.ISO_8859_1)), out);
        // ISO-8859-1 in both directions maps each byte to one char, so the entity checks see the
        // converter's output bytes unchanged.
        return out.toString(StandardCharsets.ISO_8859_1);
    }

    @Test
    public void writesStyleTagsAndOneSpanForFamilyColourAndSize() throws Exception {
        // \fs is in half-points, so \fs28 must become 14pt. The apostrophe in O'Brien becomes the
        // CSS escape \27 followed by a space.
        String html = html("a {\\b b}{\\i i}{\\ul u} {\\f1\\cf1\\fs28 span} {\\f2 m} z");
        assertTrue(html, html.startsWith("<html><body>\na <b>b</b><i>i</i><u>u</u> "));
        assertTrue(html, html.contains(" <span style=\" font-family: 'O\\27 Brien Sans'; color: #FF8000; font-size: 14pt;\">span</span> "));
        assertTrue(html, html.contains(" <span style=\" font-family: Mono;\">m</span> z"));
        assertTrue(html, html.endsWith("\n</body></html>"));
    }

    @Test
    public void aStyleChangeReopensTheSpanAndTheTagsInsideItWithEveryValueTheRunSets() throws Exception {
        // Adjacent groups with the same colour but different sizes must give two separate spans;
        // \fs20 becomes 10pt.
        String html = html("a {\\cf1\\fs28 big}{\\cf1\\fs20 small} {\\cf1 c}{\\cf1\\f2 m} z");
        assertTrue(html, html.contains("a <span style=\" color: #FF8000; font-size: 14pt;\">big</span>"
                + "<span style=\" color: #FF8000; font-size: 10pt;\">small</span> <span style=\" color: #FF8000;\">c</span>"
                + "<span style=\" font-family: Mono; color: #FF8000;\">m</span> z"));
        // A \par inside a bold, coloured group in a centred paragraph must close b, span and div
        // in nesting order. The later \pard with no alignment reopens a plain div.
        html = html("\\pard\\qc{\\b\\cf1 a\\par}\\pard{\\b\\cf1 b}{\\b c}{\\i\\b d}{\\b e}");
        assertTrue(html, html.contains("<div align=\"center\"><span style=\" color: #FF8000;\"><b>a<br/>\n</b></span></div>"
                + "<div><span style=\" color: #FF8000;\"><b>b</b></span><b>c</b><i><b>d</b></i><b>e</b>"));
    }

    @Test
    public void alignmentChangesCloseAndOpenDivs() throws Exception {
        // \qc, \qr and \qj map to center, right and justify. The closing div of each paragraph is
        // written before the next one opens.
        String html = html("\\pard\\qc c\\par\\pard\\qr r\\par\\pard\\qj j\\par\\pard l");
        assertTrue(html, html.contains("<div align=\"center\">c<br/>\n</div><div align=\"right\">r<br/>\n"
                + "</div><div align=\"justify\">j<br/>\n</div><div>l"));
    }

    @Test
    public void escapesMarkupAndCharactersFrom127Up() throws Exception {
        String html = html("a < b > c & \"d\" caf\\'e9 \\'a3 \\u8364? \\tab t\\line next");
        assertTrue(html, html.contains("a &lt; b &gt; c &amp; &quot;d&quot; caf&#233; &pound; &#8364; &#09;t<br/>\nnext"));
    }

    @Test
    public void imagesFillObjattphPlaceholdersInOrder() throws Exception {
        // The first image is built with true and is expected to be skipped. The other two fill the
        // first two placeholders, and the third placeholder gets nothing, which leaves an empty
        // <u></u>.
        String html = html("a{\\b \\objattph}b{\\i \\objattph}c{\\ul \\objattph}d",
                new o("left-out.png", true), new o("one.png", false), new o("two.png", false));
        assertTrue(html, html.contains("a<b><img src=\"one.png\"></b>b<i><img src=\"two.png\"></i>c<u></u>d"));
        assertFalse(html, html.contains("left-out") || html.contains("objattph"));
    }
}
