// Stand-in for the viewer's document filter interface, which each filter plug-in implements.
package ji.filter;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;

import ji.annotate.api.AnnotationSet;
import ji.document.datasource.DataSource;
import ji.filter.pagination.PaginationListener;
import ji.image.PageImage;
import ji.io.OutputContext;
import ji.io.SeekableInput;

public interface DocumentFilter {

    void initialize(FilterEnvironment environment, Map<String, String> settings, FontProvider fontProvider,
            PaginationListener pagination) throws Exception;

    void activate();

    void deactivate();

    int probeFormat(SeekableInput resource);

    boolean openDocument(DataSource resource, String docID);

    int renderPage(Graphics2D g, int pageNum, float scale, Rectangle clipArea) throws Exception;

    void setScale(int pageNum, float scale) throws Exception;

    float getPageHeight(int pageNum);

    float getPageWidth(int pageNum);

    int getPageCount();

    int getPageRotation(int pageNum);

    String getFormatName();

    String getExtension();

    String getMimeType();

    String getDisplayName();

    void closeDocument();

    void reset();

    void drawAnnotations(OutputContext outputContext, AnnotationSet annotations, PageImage pageImage, int viewType) throws Exception;

    FilterStatus getListener();

    FontProvider getFontProvider();

    int getFormatVersion();
}
