// Stand-in for the HTML rendering engine, which is outside code: it lays the HTML out with
// javax.swing.text.html at the page width, cuts the layout into pages of the page height and draws
// a page's slice. Images come through the factory, font families through the FontFinder.
package com.ibm.dv.filter.html.api;

import com.sanatech.font.api.FontFinder;
import com.sanatech.font.api.InvalidFontException;
import com.sanatech.util.api.MultiFormatImageDecoder;
import com.sanatech.util.api.StatusListener;
import com.sanatech.util.api.ViewONEObjectFactory;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.JEditorPane;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class HTMLRenderer {

    private static final int ERROR = 1;

    private final ViewONEObjectFactory factory;
    private final List<StatusListener> listeners = new CopyOnWriteArrayList<>();
    private FontFinder fontFinder;
    private int pageWidth;
    private int pageHeight;
    private JEditorPane layout;
    private int pageCount;

    public HTMLRenderer(ViewONEObjectFactory factory) {
        this.factory = factory;
    }

    public void setFontFinder(FontFinder fontFinder) {
        this.fontFinder = fontFinder;
    }

    public void addStatusListener(StatusListener listener) {
        listeners.add(listener);
    }

    public void setPageSize(float width, float height) {
        pageWidth = Math.round(width);
        pageHeight = Math.round(height);
    }

    private void tell(Consumer<StatusListener> event) {
        listeners.forEach(event);
    }

    /**
     * Reads the HTML (as UTF-8) and lays it out; 0 on success, non-zero when reading fails.
     */
    public int openHTML(InputStream html) {
        tell(StatusListener::docOpenStart);
        int ret = 0;
        try (InputStreamReader reader = new InputStreamReader(html, StandardCharsets.UTF_8)) {
            JEditorPane pane = new JEditorPane();
            Kit kit = new Kit();
            pane.setEditorKit(kit);
            Document document = pane.getDocument();
            document.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
            kit.read(reader, document, 0);
            tell(l -> l.paginationStart(0));
            pane.setSize(pageWidth, Integer.MAX_VALUE / 2);
            int height = pane.getPreferredSize().height;
            pane.setSize(pageWidth, height);
            layout = pane;
            pageCount = Math.max(1, (height + pageHeight - 1) / pageHeight);
            tell(l -> l.paginationEnd(pageCount));
        } catch (Exception e) {
            tell(l -> l.paginationError(0, ERROR));
            ret = ERROR;
        }
        tell(StatusListener::docOpenEnd);
        return ret;
    }

    /**
     * Draws page (from 1) at the scale; 0 on success, non-zero for a page that is not there.
     */
    public int render(Graphics2D g, int page, float scale, Rectangle clip) {
        if (layout == null || page < 1 || page > pageCount) {
            tell(l -> l.renderingError(page, ERROR));
            return ERROR;
        }
        tell(l -> l.renderingStart(page));
        Graphics2D g2d = (Graphics2D) g.create();
        try {
            g2d.scale(scale, scale);
            if (clip != null) {
                g2d.clip(clip);
            }
            g2d.clipRect(0, 0, pageWidth, pageHeight);
            g2d.translate(0, -(page - 1) * pageHeight);
            layout.print(g2d);
        } finally {
            g2d.dispose();
        }
        tell(l -> l.renderingEnd(page));
        return 0;
    }

    public void close() {
        layout = null;
        pageCount = 0;
    }

    private class Kit extends HTMLEditorKit {

        @Override
        public Document createDefaultDocument() {
            StyleSheet styles = new FontFinderStyles();
            styles.addStyleSheet(getStyleSheet());
            HTMLDocument document = new HTMLDocument(styles);
            document.setParser(getParser());
            return document;
        }

        @Override
        public ViewFactory getViewFactory() {
            return new HTMLFactory() {
                @Override
                public View create(Element element) {
                    if (element.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.IMG) {
                        return new ImageBox(element);
                    }
                    return super.create(element);
                }
            };
        }
    }

    /**
     * Fonts through the FontFinder; a family it does not have falls back to the layout's own font.
     */
    private class FontFinderStyles extends StyleSheet {

        @Override
        public Font getFont(String family, int style, int size) {
            if (fontFinder != null) {
                try {
                    return fontFinder.getDerivedFont(fontFinder.getFont(family, Font.PLAIN), style, size);
                } catch (InvalidFontException e) {
                    // not a font the finder has
                }
            }
            return super.getFont(family, style, size);
        }
    }

    /**
     * An image sized and painted by the decoder that the factory makes for its src; a decoder that
     * throws leaves the box empty.
     */
    private class ImageBox extends View {

        private final MultiFormatImageDecoder decoder;

        ImageBox(Element element) {
            super(element);
            String src = String.valueOf(element.getAttributes().getAttribute(HTML.Attribute.SRC));
            decoder = factory.createMultiFormatImageDecoder(factory.createResourceLocator(src));
        }

        @Override
        public float getPreferredSpan(int axis) {
            return axis == X_AXIS ? decoder.getWidth() : decoder.getHeight();
        }

        @Override
        public void paint(Graphics g, Shape allocation) {
            Rectangle box = allocation.getBounds();
            try {
                g.drawImage(decoder.getBufferedImage(null), box.x, box.y, box.width, box.height, null);
            } catch (Exception e) {
                // nothing to draw
            }
        }

        @Override
        public Shape modelToView(int pos, Shape allocation, Position.Bias bias) {
            return allocation;
        }

        @Override
        public int viewToModel(float x, float y, Shape allocation, Position.Bias[] bias) {
            bias[0] = Position.Bias.Forward;
            return getStartOffset();
        }
    }
}
