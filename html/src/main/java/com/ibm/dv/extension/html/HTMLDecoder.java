/*
 * Document filter that opens and renders HTML on fixed-size pages through an HTMLRenderer.
 * initialize must run first, because it stores the environment and font provider that openDocument
 * uses and it links the host's pagination listener to the shared StatusTracker. openDocument
 * builds an ObjectFactory and a renderer, connects the font finder, the status tracker and the
 * page size, and then feeds it the content. The tracker receives the renderer's pagination
 * callbacks and supplies the page count and status. renderPage needs a successful open, and
 * closeDocument closes the renderer and unlinks the listener.
 */
package com.ibm.dv.extension.html;

import com.ibm.dv.filter.html.api.HTMLRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import ji.annotate.api.AnnotationSet;
import ji.document.datasource.DataSource;
import ji.filter.DocumentFilter;
import ji.filter.FilterEnvironment;
import ji.filter.FilterStatus;
import ji.filter.FontProvider;
import ji.filter.pagination.PaginationListener;
import ji.image.PageImage;
import ji.io.OutputContext;
import ji.io.SeekableInput;

public class HTMLDecoder implements DocumentFilter
{

    /**
     * Width and height are in points and are applied to every page, because the page-size getters
     * ignore the page number.
     */
    float pageWidth = 595f; //NOTE: Standard width for A4 page
    float pageHeight = 842f; //NOTE: Standard height for A4 page
    private FilterEnvironment environment;
    private Map<String, String> settings;
    private FontProvider fontProvider;
    PaginationListener pagination;
    private Lifecycle lifecycle = new Lifecycle();
    /**
     * Records activation state only; nothing in this class reads it.
     */
    private AtomicBoolean active = new AtomicBoolean();
    HTMLRenderer renderer;
    StatusTracker statusListener = new StatusTracker();
    /**
     * Set only after a successful open, so a failed open can be retried and the renderer is
     * rebuilt.
     */
    private AtomicBoolean opened = new AtomicBoolean();

    private ObjectFactory objectFactory;

    @Override
    public void activate() {
        active.set(true);
        if (lifecycle != null) {
            lifecycle.start();
        }
    }

    @Override
    public void deactivate() {
        active.set(false);
        if (lifecycle != null) {
            lifecycle.stop();
        }
    }

    @Override
    public void initialize(FilterEnvironment environment,
            Map<String, String> settings,
            FontProvider fontProvider,
            PaginationListener pagination) throws Exception {
        this.environment = environment;
        this.settings = settings;
        this.fontProvider = fontProvider;
        this.pagination = pagination;
        // The host listener is attached to the tracker's Pagination, so it sees the COMPLETE or
        // FAILED states and page counts that the tracker records.
        if (statusListener != null && pagination != null) {
            statusListener.getPagination().addListener(pagination);
        }

    }

    @Override
    public int renderPage(Graphics2D g, int pageNum, float scale, Rectangle clipArea) throws Exception {
        // The white background is painted on a copy, so the scale and colour do not leak into the
        // Graphics handed to the renderer.
        Graphics2D g2d = (Graphics2D) g.create();
        if (clipArea != null) {
            g2d.setColor(Color.white);//white page color
            // Scaling comes before the fill, so with scale 2 a clip 100 wide covers 200 device
            // pixels.
            g2d.scale(scale, scale);
            g2d.fillRect(clipArea.x, clipArea.y, clipArea.width, clipArea.height);
        }
        g2d.dispose();
        // The renderer draws on the original g; this needs openDocument to have succeeded, because
        // renderer is null before that.
        return renderer.render(g, pageNum, scale, clipArea);
    }

    @Override
    public void setScale(int pageNum, float scale) throws Exception {
    }

    @Override
    public float getPageHeight(int pageNum) {

        return pageHeight;
    }

    @Override
    public float getPageWidth(int pageNum) {
        return pageWidth;
    }

    @Override
    public int getPageCount() {
        // Reflects the count stored by StatusTracker.paginationEnd and stays at the Pagination
        // default until pagination finishes.
        return statusListener.getPageCount();
    }
    
    @Override
    public String getFormatName() {
        return "HTML";
    }

    @Override
    public boolean openDocument(DataSource resource, String docID) {
        // A second call after a successful open returns true and leaves the current renderer and
        // content untouched.
        if (opened.get()) {
            return true; //already opened
        }

        try {
            // Uses environment, so initialize must have been called first.
            environment.getLogger().log("openFile: " + resource + " document ID: " + docID + " env: " + environment);
            final FontFinderAdapter fontFinder = new FontFinderAdapter(fontProvider);

            environment.getLogger().log("Font finder used: " + fontProvider.toString());

            objectFactory = new ObjectFactory(environment.getResources(), environment.getResourceProvider(resource.getLocation()), environment.getLogger());
            environment.getLogger().log("Created objectFactory");

            // The renderer of an earlier open, which may have failed, is closed before it is replaced.
            if (renderer != null) {
                renderer.close();
            }
          // The new renderer reports to the same StatusTracker, so status from earlier opens
          // carries over until new callbacks overwrite it.
          renderer = new HTMLRenderer(objectFactory);

            renderer.setFontFinder(fontFinder);
            renderer.addStatusListener(statusListener);
            renderer.setPageSize(pageWidth, pageHeight);
           
            environment.getLogger().log("renderer created with width=" +pageWidth + " height="+ pageHeight);
            int ret = renderer.openHTML(resource.getContent());
            environment.getLogger().log("Opened HTML with status:" + ret);

            // Any non-zero status from openHTML counts as failure, and opened stays false.
            switch (ret) {
                case 0: // opened successfully
                    opened.set(true);
                    return true;
                default:
                    return false;
            }
        } catch (Throwable e) {
            // Throwable is caught, so errors as well as exceptions are logged and reported as
            // false.
            environment.getLogger().log("Exception caught", e);
            return false;
        }
    }

    @Override
    public int getPageRotation(int pageNum) {
        return 0;
    }

    @Override
    public String getExtension() {
        return "html";
    }

    @Override
    public String getMimeType() {
        return "text/html";
    }

    @Override
    public String getDisplayName() {
        return "HTML";
    }

    @Override
    public void closeDocument() {
        if (renderer != null) {
            renderer.close();
        }

        // Clearing the flag lets a later openDocument build a fresh renderer.
        opened.set(false);

        if (statusListener != null && pagination != null) {
            statusListener.getPagination().removeListener(pagination);
        }
        // With pagination cleared, a reopen without a new initialize has no host listener attached
        // to the tracker.
        pagination = null;
    }

    // Returns 1 when the first bytes contain an <html> tag, 0 otherwise
    @Override
    public int probeFormat(SeekableInput resource) {
        try {
            resource.seek(0);
            // At most the first 256 bytes are examined; a shorter resource is read whole.
            byte[] bytes = new byte[(int) (resource.length() > 256 ? 256 : resource.length())];

            int read = resource.read(bytes);
           
            // Only the bytes actually read are decoded, so a short read does not add trailing zero
            // characters.
            String start = new String(bytes, 0, read, Charset.forName("UTF-8"));
            
            // Only spaces are removed, so "< HTML >" matches but "<html lang=en>" does not, and
            // "<!DOCTYPE html>" alone becomes "<!doctypehtml>" and gives 0.
            if (start.replace(" ", "")
                    .toLowerCase(Locale.ENGLISH)
                    .indexOf("<html>") != -1) {
            	
                return 1;
            }
            	           
            return 0;
        } catch (IOException ex) {
            environment.getLogger().log("HTML Validation Failed", ex);
            return 0;
        } finally {
            try {
                // Rewinds on every path so the caller can read the resource from the start after
                // probing.
                resource.seek(0);
            } catch (IOException ex) {
                // resetting the position is best effort
            }
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public void drawAnnotations(OutputContext outputContext, AnnotationSet annotations, PageImage pageImage, int viewType) throws Exception {
    }

    @Override
    public FilterStatus getListener() {
        // Returns the same tracker that the renderer reports to, so callers see its finished and
        // error status.
        return this.statusListener;
    }

    @Override
    public FontProvider getFontProvider() {
        return this.fontProvider;
    }

    @Override
    public int getFormatVersion() {
        return 1;
    }
    
}
