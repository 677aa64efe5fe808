package com.ibm.dv.extension.daejartf;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import ji.document.datasource.h;
import ji.filter.l;
import ji.filter.n;
import ji.filter.w;
import ji.filter.x;
import ji.io.a2;
import ji.logging.jiLogger;

/**
 * RTF to HTML DV filter implementation
 */
public class DaejaRTFDecoder implements w {
	/**
	 * Every rendering and paging call below is handed straight to htmlFilter, so the a(...) setup
	 * method must run before any of them.
	 */
	private x context;

	private ji.filter.l outputSink = null;

	private Map<String, String> options;

	private ji.filter.w htmlFilter;

	private AtomicBoolean converting = new AtomicBoolean();

	@Override
	public void a(ji.filter.x ctx, Map<String, String> options, ji.filter.l sink,
			ji.filter.pagination.d paginationDelegate) throws Exception {
		this.context = ctx;
		this.options = options;
		this.outputSink = sink;
		// The ctx, options, sink and pagination delegate given to this filter are passed on
		// unchanged to the filter obtained for "text/html".
		htmlFilter = context.i("text/html");
		htmlFilter.a(context, options, sink, paginationDelegate);
	}

	public x getContext() {
		return context;
	}

	public void startConverting() {
		converting.set(true);
	}

	public void stopConverting() {
		converting.set(false);
	}

	/**
	 * Converts the whole RTF input to HTML first, then lets htmlFilter handle the result. Any
	 * exception during conversion is logged and gives false. A missing HTML document also gives
	 * false.
	 */
	@Override
	public boolean e(h document, String s) {
		jiLogger l = getContext().d();
		
		// No images are passed, so objattph placeholders in the input produce no output. The
		// encoding is null, detection is off, and the extra input filter is on.
		RTFtoHTMLConverter converter = new RTFtoHTMLConverter(l, null, null, false, true);
		n sink;
		h htmlDoc = null;
		try {
			sink = getContext().b();
			OutputStream htmlOS = sink.a();
			converter.convertToHTML(document.q(), htmlOS);
			htmlDoc = sink.b();
		} catch (Exception e) {
			l.log("", e);
		}
		
		if (htmlDoc != null) {
			return htmlFilter.e(htmlDoc, s);
		}
		
		return false;
	}

	/**
	 * Returns 1 if the first 256 bytes, or fewer for a shorter input, contain "{\rtf" once spaces
	 * are removed and case is folded, so "{ \RTF1" also matches. Otherwise it returns 0, including
	 * when an IOException occurs.
	 */
	public int validateRtf(a2 dvio) {
		int ret = 0;
		
		try {
			dvio.b(0);
			
			byte[] b = new byte[dvio.c() > 256 ? 256 : (int)dvio.c()];
			int i = dvio.read(b);
			
			String sViaString = new String(b, 0, i, Charset.forName("UTF-8"));

			sViaString = sViaString.replace(" ", "").toLowerCase(Locale.ENGLISH);
			
			if (sViaString.indexOf("{\\rtf") != -1) {
				ret = 1;
			}
		} catch (IOException ex) {
			jiLogger l = getContext().d();
			l.log("RTF Validation Failed", ex);
		} finally {
			// Runs on every path and repeats the b(0) call made before the read. A failure here is
			// ignored, so it never changes the result.
			try {
				dvio.b(0);
			} catch (IOException e) {
				//don't worry.
			}
		}

		return ret;
	}
	
	@Override
	public int g(Graphics2D graphics2D, int pageNumber, float scale,
			Rectangle clip) throws Exception {
		return htmlFilter.g(graphics2D, pageNumber, scale, clip);
	}

	@Override
	public float h(int pageNumber) {
		return htmlFilter.h(pageNumber);
	}

	@Override
	public float i(int pageNumber) {
		return htmlFilter.i(pageNumber);
	}

	@Override
	public int j() {
		return htmlFilter.j();
	}

	public String getConverterName() {
		return "RTF-CVT"; //$NON-NLS-1$
	}

	@Override
	public int l(int pageNumber) {
		return htmlFilter.l(pageNumber);
	}

	public String getExtension() {
		return "rtf"; //$NON-NLS-1$
	}

	public String getMimeType() {
		return "application/rtf"; //$NON-NLS-1$
	}

	public String getFormatLabel() {
		return "RTF"; //$NON-NLS-1$
	}

	@Override
	public void p() {
		htmlFilter.p();
	}

	@Override
	public void q(int pageNumber, float scale) throws Exception {
		htmlFilter.q(pageNumber, scale);
	}

	@Override
	public void r() {
		htmlFilter.r();
	}

	@Override
	public void s(ji.io.ac dvConnection, ji.annotate.api.h annotationRenderer,
			ji.image.w woOptions, int imageTypes) throws Exception {
		htmlFilter.s(dvConnection, annotationRenderer, woOptions, imageTypes);
	}

	@Override
	public ji.filter.c t() {
		return htmlFilter.t();
	}

	public l getOutputSink() {
		return outputSink;
	}
	
	public int getVersion() {
		return 1;
	}

}
