/*
 * Lets the viewer show RTF by turning it into HTML and passing that HTML to the viewer's own HTML
 * filter. initialize(...) gets that filter from the environment and sets it up with the same
 * options, font provider and pagination delegate. openDocument converts the RTF content through
 * RTFtoHTMLConverter into a sink taken from the environment, then opens the result in the HTML
 * filter. probeFormat looks for an RTF header in the first bytes. Paging, rendering, scaling,
 * annotations, reset and close go straight to the HTML filter.
 */
package com.ibm.dv.extension.daejartf;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import ji.document.datasource.DataSource;
import ji.filter.DocumentFilter;
import ji.filter.FilterEnvironment;
import ji.filter.FontProvider;
import ji.filter.n;
import ji.io.SeekableInput;
import ji.logging.jiLogger;

/**
 * RTF to HTML DV filter implementation
 */
public class DaejaRTFDecoder implements DocumentFilter {
	/**
	 * Every rendering and paging call below is handed straight to htmlFilter, so the initialize(...) setup
	 * method must run before any of them.
	 */
	private FilterEnvironment context;

	/**
	 * Stays null until initialize(...) stores the provider it is given; getFontProvider returns it
	 * as is.
	 */
	private FontProvider fontProvider = null;

	private Map<String, String> options;

	private DocumentFilter htmlFilter;

	/**
	 * Set true by activate() and false by deactivate().
	 */
	private AtomicBoolean converting = new AtomicBoolean();

	@Override
	public void initialize(FilterEnvironment ctx, Map<String, String> options, FontProvider sink,
			ji.filter.pagination.PaginationListener paginationDelegate) throws Exception {
		this.context = ctx;
		this.options = options;
		this.fontProvider = sink;
		htmlFilter = context.i("text/html");
		htmlFilter.initialize(context, options, sink, paginationDelegate);
	}

	public FilterEnvironment getContext() {
		return context;
	}

	@Override
	public void activate() {
		converting.set(true);
	}

	@Override
	public void deactivate() {
		converting.set(false);
	}

	@Override
	public boolean openDocument(DataSource document, String docID) {
		jiLogger l = getContext().getLogger();
		
		// No images are passed, so an objattph placeholder writes no img tag. No encoding is named
		// or detected, and the extra input filter is on.
		RTFtoHTMLConverter converter = new RTFtoHTMLConverter(l, null, null, false, true);
		n sink;
		DataSource htmlDoc = null;
		try {
			// The converter writes into the sink's stream from a(), and b() then supplies the data
			// source that is opened below.
			sink = getContext().b();
			OutputStream htmlOS = sink.a();
			converter.convertToHTML(document.getContent(), htmlOS);
			htmlDoc = sink.b();
		} catch (Exception e) {
			// Any exception is logged with an empty message and leaves htmlDoc null, so the method
			// returns false instead of throwing.
			l.log("", e);
		}
		
		if (htmlDoc != null) {
			return htmlFilter.openDocument(htmlDoc, docID);
		}
		
		return false;
	}

	@Override
	public int probeFormat(SeekableInput dvio) {
		int ret = 0;
		
		try {
			dvio.seek(0);
			
			// Reads at most 256 bytes: a 100-byte input uses a 100-byte buffer, and a 10000-byte
			// input uses only its first 256 bytes.
			byte[] b = new byte[dvio.length() > 256 ? 256 : (int)dvio.length()];
			int i = dvio.read(b);
			
			String sViaString = new String(b, 0, i, Charset.forName("UTF-8"));

			// Spaces are removed and letters lower-cased, so a header such as "{ \RTF1" becomes
			// "{\rtf1" and still matches.
			sViaString = sViaString.replace(" ", "").toLowerCase(Locale.ENGLISH);
			
			if (sViaString.indexOf("{\\rtf") != -1) {
				// 1 means an RTF header was found. 0 is returned when none is found, and also when
				// reading fails.
				ret = 1;
			}
		} catch (IOException ex) {
			jiLogger l = getContext().getLogger();
			l.log("RTF Validation Failed", ex);
		} finally {
			// Runs on every path and repeats the seek(0) call made before the read. A failure here is
			// ignored, so it never changes the result.
			try {
				dvio.seek(0);
			} catch (IOException e) {
				//don't worry.
			}
		}

		return ret;
	}
	
	@Override
	public int renderPage(Graphics2D graphics2D, int pageNumber, float scale,
			Rectangle clip) throws Exception {
		return htmlFilter.renderPage(graphics2D, pageNumber, scale, clip);
	}

	@Override
	public float getPageHeight(int pageNumber) {
		return htmlFilter.getPageHeight(pageNumber);
	}

	@Override
	public float getPageWidth(int pageNumber) {
		return htmlFilter.getPageWidth(pageNumber);
	}

	@Override
	public int getPageCount() {
		return htmlFilter.getPageCount();
	}

	@Override
	public String getFormatName() {
		return "RTF-CVT"; //$NON-NLS-1$
	}

	@Override
	public int getPageRotation(int pageNumber) {
		return htmlFilter.getPageRotation(pageNumber);
	}

	@Override
	public String getExtension() {
		return "rtf"; //$NON-NLS-1$
	}

	@Override
	public String getMimeType() {
		return "application/rtf"; //$NON-NLS-1$
	}

	@Override
	public String getDisplayName() {
		return "RTF"; //$NON-NLS-1$
	}

	@Override
	public void closeDocument() {
		htmlFilter.closeDocument();
	}

	@Override
	public void setScale(int pageNumber, float scale) throws Exception {
		htmlFilter.setScale(pageNumber, scale);
	}

	@Override
	public void reset() {
		htmlFilter.reset();
	}

	@Override
	public void drawAnnotations(ji.io.OutputContext outputContext, ji.annotate.api.AnnotationSet annotations,
			ji.image.PageImage pageImage, int viewType) throws Exception {
		htmlFilter.drawAnnotations(outputContext, annotations, pageImage, viewType);
	}

	@Override
	public ji.filter.FilterStatus getListener() {
		return htmlFilter.getListener();
	}

	@Override
	public FontProvider getFontProvider() {
		return fontProvider;
	}
	
	@Override
	public int getFormatVersion() {
		return 1;
	}

}
