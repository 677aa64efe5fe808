package com.ibm.dv.extension.daejartf;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import ji.document.o;
import ji.io.a4;
import ji.io.l;
import ji.logging.jiLogger;
import ji.util.e;

/**
 * Class to convert RTF to HTML.  
 * 
 * It takes an InputStream an outputs HTML in an OutputStream.
 */
public class RTFtoHTMLConverter 
{
	private final String encoding;
	private final boolean detectEncoding;
	private final boolean useFilter;
	private final jiLogger logger;
	static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	private ArrayList<o> images;
	private int imageIndex;
	/**
	 * Formats only the low 8 bits of val as two uppercase hex digits, e.g. 10 gives "0A" and 0x1FF
	 * gives "FF".
	 */
	private static String toHex(int val)
	{
		String st = "";
		st += HEX_DIGITS[(val >> 4) & 0xF];
		st += HEX_DIGITS[val & 0xF];
		return st;
	}


	/**
	 * Create an RTFtoHTMLConverter.
	 * @param logger the jiLogger to log to
	 * @param images a list of any images that were embedded in the RTF
	 * @param encoding the encoding to assume for the input
	 * @param detectEncoding whether or not the encoding should be detected. If true the ecoding detection algorithm will be run.
	 * @param useFilter whether or not to run an additional input filter on the stream
	 */
	public RTFtoHTMLConverter(jiLogger logger, o[] images, String encoding, boolean detectEncoding, boolean useFilter) 
	{
		this.encoding = encoding;
		this.detectEncoding = detectEncoding;
		this.useFilter = useFilter;
		this.logger = logger;
		imageIndex = 0;
		this.images = new ArrayList<o>();
		// Only images whose e() returns false are kept, in array order, and that order decides
		// which objattph placeholder each one fills. A null array leaves the list empty.
		if(images != null)
			for(int i = 0; i < images.length; i++)
			{
				if(!images[i].e())
					this.images.add(images[i]);
			}
	}


	/**
	 * Convert the RTF from in into HTML written to out.
	 * @param in The input
	 * @param out The output
	 * @throws Exception if the conversion fails
	 */
	public void convertToHTML(InputStream in, OutputStream out) throws Exception 
	{
		RTFEditorKit rtfKit = new RTFEditorKit();
		Document rtfDoc = rtfKit.createDefaultDocument();
		Reader rtfReader = null;

		if (rtfDoc != null) 
		{
			try 
			{
				String currentEncoding = e.c(in, encoding, detectEncoding);
				
				log("Encoding of RTF input: " + currentEncoding);
				
				// These replacement strings are the markers writeText looks for: "$__BREAK__$"
				// becomes a <br/>, and a run starting with "objattph" becomes the next image.
				// Change them together with writeText.
				final String[] originalTokens = {"\\line ", "\\objattph"};
				final String[] newTokens = {"$__BREAK__$", "objattph"};
				InputStream trimmer = new a4(in, originalTokens, newTokens);
				
				if(useFilter)
				{
					// Optional additional input filtering
					trimmer = new l(trimmer);
				}
				
				// With no encoding the reader uses the platform default charset.
				if(currentEncoding == null)
				{	
					rtfReader = new InputStreamReader(trimmer); //Default encoding
				}
				else
				{
					rtfReader = new InputStreamReader(trimmer, e.e(currentEncoding, logger));
				}
				
				if (rtfReader != null) 
				{
					rtfDoc.putProperty(Document.StreamDescriptionProperty, currentEncoding);
					
					log("Starting read");
					rtfKit.read(rtfReader, rtfDoc, 0);
					log("Finished read");
				}
			} 
			finally 
			{
				if (rtfReader != null) 
				{
					try { rtfReader.close(); } catch (IOException ioe) { }
				}
			}
		} 
		else 
		{
			log("Unable to create RTF doc");
			throw new Exception("Unable to convert RTF to HTML");
		}

		// The whole document has been parsed by this point, so a parse failure throws before
		// anything is written to out.
		HtmlWriter htmlWriter = null;
		
		try 
		{
			htmlWriter = new HtmlWriter(out, logger);
			
			if (rtfDoc instanceof StyledDocument) 
			{
				dumpHTML((StyledDocument)rtfDoc, htmlWriter);
			}
			else 
			{
				log("Wrong doc type");
			}
		} 
		finally 
		{
			// out is flushed but never closed here; closing it is left to the caller.
			if (htmlWriter != null) 
			{
				htmlWriter.flush();
			}
		}
	}

	/**
	 * Create HTML from the StyledDocument
	 * @param doc the StyledDocument to convert
	 * @param w the writer to output to
	 */
	public void dumpHTML(StyledDocument doc, HtmlWriter w) 
	{
		// Walks the document one character run at a time and writes the style changes from the
		// previous run before each run's text. The first run is compared with an empty "plain"
		// style, so only attributes it sets produce tags.
		w.write("<html><body>\n"); //$NON-NLS-1$

		StyleContext sc = new StyleContext();
		Style defaultStyle = sc.addStyle("plain", null); //$NON-NLS-1$
		AttributeSet oldAS = defaultStyle;
		int docStart = doc.getStartPosition().getOffset();
		int docEnd = doc.getEndPosition().getOffset();
    
		for (int p = docStart; p < docEnd;) 
		{
			// Get the information for the current run
			Element run = doc.getCharacterElement(p);
			int start = run.getStartOffset();
			int end = run.getEndOffset();
	
			AttributeSet newAS = run.getAttributes();
			writeStyleChanges(defaultStyle, oldAS, newAS, w);
			oldAS = newAS;
	
			try 
			{
				// Clamped so the range written stays within p and docEnd.
				writeText(doc, Math.max(start, p), Math.min(end, docEnd), w);
			} 
			catch (BadLocationException ble) 
			{
				// A bad range loses only this run's text; the loop still moves on to the next run.
				if (logger != null) 
				{
					logger.log("Failed to process text at position " + p, ble);
				}
			}
			// Continues from the end of this run, which lies past p because the run contains p.
			p = end;
			w.flush();
		}
		w.write("\n</body></html>"); //$NON-NLS-1$
	}

	/**
	 * Keeps track of existing/new style settings and writes out the relevant close/open tags
	 * 
	 * @param setNew The new style settings
	 */
	private void writeStyleChanges(AttributeSet def, AttributeSet oldAS, AttributeSet setNew, HtmlWriter w) 
	{
		//get what the styles are
		boolean isOBold = StyleConstants.isBold(oldAS);
		boolean isOStrike = StyleConstants.isStrikeThrough(oldAS);
		boolean isOSub = StyleConstants.isSubscript(oldAS);
		boolean isOSup = StyleConstants.isSuperscript(oldAS);
		boolean isOItalic = StyleConstants.isItalic(oldAS);
		boolean isOUnder = StyleConstants.isUnderline(oldAS);

		boolean isNSBold = StyleConstants.isBold(setNew);
		boolean isNSStrike = StyleConstants.isStrikeThrough(setNew);
		boolean isNSSub = StyleConstants.isSubscript(setNew);
		boolean isNSSup = StyleConstants.isSuperscript(setNew);
		boolean isNSItalic = StyleConstants.isItalic(setNew);
		boolean isNSUnder = StyleConstants.isUnderline(setNew);

		int oSize = StyleConstants.getFontSize(oldAS);
		int nSize = StyleConstants.getFontSize(setNew);

		Color oColor = StyleConstants.getForeground(oldAS);
		Color nColor = StyleConstants.getForeground(setNew);

		String oFontFamily = StyleConstants.getFontFamily(oldAS);
		String nFontFamily = StyleConstants.getFontFamily(setNew);
		int oAlign = StyleConstants.getAlignment(oldAS);
		int nAlign = StyleConstants.getAlignment(setNew);
		

		// A span is closed or opened only when a value differs from def, the empty plain style.
		// The old run has an open span only if it set size, color or family, and the new run needs
		// one only if it does. A change to any of the three, or to the alignment div around the span,
		// closes the old span and opens a new one with every value the new run sets. The tags inside
		// a closing tag close with it and open again below: the span holds u, u holds i, i holds b.
		// All these checks run before any tag is written.
		boolean spanChange = oAlign != nAlign || oSize != nSize || !equalsNullSafe(oColor, nColor)
				|| !equalsNullSafe(oFontFamily, nFontFamily);
		boolean reopenItalic = spanChange || isOUnder != isNSUnder;
		boolean reopenBold = reopenItalic || isOItalic != isNSItalic;
		boolean closePrevSizeChange = false;
		if (spanChange)
		{
			closePrevSizeChange = sizeChange(oldAS, def); 
		}
		
		boolean closePrevColorChange = false;
		if (spanChange) 
		{
			closePrevColorChange = colorChange(oldAS, def);
		}
		
		boolean closePrevFontFamilyChange = false;
		if (spanChange) 
		{
			closePrevFontFamilyChange = fontFamilyChange(oldAS, def);
		}
		
		boolean openCurrentSizeChange = false;
		if (spanChange)
		{
			openCurrentSizeChange = sizeChange(setNew, def); 
		}
		
		boolean openCurrentColorChange = false;
		if (spanChange) 
		{
			openCurrentColorChange = colorChange(setNew, def);
		}
		
		boolean openCurrentFontFamilyChange = false;
		if (spanChange) 
		{
			openCurrentFontFamilyChange = fontFamilyChange(setNew, def);
		}


		if (isOBold && (!isNSBold || reopenBold)) w.writeLine("</b>"); //$NON-NLS-1$
		if (isOStrike && !isNSStrike) w.writeLine("</s>"); //$NON-NLS-1$
		if (isOSup && !isNSSup) w.writeLine("</sup>"); //$NON-NLS-1$
		if (isOSub && !isNSSub) w.writeLine("</sub>"); //$NON-NLS-1$
		if (isOItalic && (!isNSItalic || reopenItalic)) w.writeLine("</i>"); //$NON-NLS-1$
		if (isOUnder && (!isNSUnder || spanChange)) w.writeLine("</u>"); //$NON-NLS-1$

		// Closing goes inline tags, then span, then alignment div. Opening below runs the other
		// way: div, span, then inline tags.
		if (closePrevColorChange || closePrevSizeChange || closePrevFontFamilyChange) w.writeLine("</span>"); //$NON-NLS-1$

		// Any alignment change closes the current div, whatever alignment it had.
		if (oAlign != nAlign) 
		{
			switch(oAlign) 
			{
			case StyleConstants.ALIGN_CENTER:
			case StyleConstants.ALIGN_JUSTIFIED:
			case StyleConstants.ALIGN_RIGHT:
				w.writeLine("</div>"); //$NON-NLS-1$
				break;
			case StyleConstants.ALIGN_LEFT:
			default:
				w.writeLine("</div>"); //$NON-NLS-1$
				break;	
			}
		}
		
		if (oAlign != nAlign) 
		{
			switch(nAlign) 
			{
			case StyleConstants.ALIGN_CENTER:
				w.writeLine("<div align=\"center\">"); //$NON-NLS-1$
				break;
			case StyleConstants.ALIGN_JUSTIFIED:
				w.writeLine("<div align=\"justify\">"); //$NON-NLS-1$
				break;
			case StyleConstants.ALIGN_RIGHT:
				w.writeLine("<div align=\"right\">"); //$NON-NLS-1$
				break;
			case StyleConstants.ALIGN_LEFT:
			default:
				w.writeLine("<div>"); //$NON-NLS-1$
				break;
			}
		}

		if (openCurrentColorChange || openCurrentSizeChange || openCurrentFontFamilyChange) 
		{
			// writeLine adds no line breaks, so these pieces join into one attribute value.
			// Example: "Times New Roman", red, 14 gives style=" font-family: 'Times New Roman';
			// color: #FF0000; font-size: 14pt;".
			w.writeLine("<span style=\""); //$NON-NLS-1$

			if (openCurrentFontFamilyChange) 
			{
				String quote = ""; //$NON-NLS-1$
				// Family names containing a space are wrapped in single quotes.
				if (nFontFamily.contains(" ")) //$NON-NLS-1$
				{
					quote = "'"; //$NON-NLS-1$
				}
				w.writeLine(" font-family: " + quote); //$NON-NLS-1$
				w.writeLine(toCssText(nFontFamily));
				w.writeLine(quote + ";"); //$NON-NLS-1$
			}
			
			if (openCurrentColorChange) 
			{
				w.writeLine(" color: "); //$NON-NLS-1$
				w.writeLine(toHexColor(nColor));
				w.writeLine(";"); //$NON-NLS-1$
			}
			
			if (openCurrentSizeChange) 
			{
				w.writeLine(" font-size: "); //$NON-NLS-1$
				w.writeLine(Integer.toString(nSize));
				w.writeLine("pt;"); //$NON-NLS-1$
			}
			
			w.writeLine("\">"); //$NON-NLS-1$
		}

		if ((!isOUnder || spanChange) && isNSUnder) w.writeLine("<u>"); //$NON-NLS-1$
		if ((!isOItalic || reopenItalic) && isNSItalic) w.writeLine("<i>"); //$NON-NLS-1$
		if ((!isOBold || reopenBold) && isNSBold) w.writeLine("<b>"); //$NON-NLS-1$
		if (!isOStrike && isNSStrike) w.writeLine("<s>"); //$NON-NLS-1$
		if (!isOSup && isNSSup) w.writeLine("<sup>"); //$NON-NLS-1$
		if (!isOSub && isNSSub) w.writeLine("<sub>"); //$NON-NLS-1$
	}

	/**
	 * Writes a value for use inside a CSS declaration of a style attribute,
	 * using CSS hexadecimal escapes for anything other than letters, digits,
	 * spaces, hyphens and underscores.
	 * @param s the value
	 * @return the escaped value
	 */
	private static String toCssText(String s)
	{
		// Any other code point becomes a backslash, its lowercase hex value and a space that ends
		// the escape, e.g. "'" becomes "\27 " and "é" becomes "\e9 ". Code points are read whole,
		// so a surrogate pair gives one escape.
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); )
		{
			int cp = s.codePointAt(i);
			if ((cp >= 'a' && cp <= 'z') || (cp >= 'A' && cp <= 'Z') || (cp >= '0' && cp <= '9')
					|| cp == ' ' || cp == '-' || cp == '_')
			{
				// Only ASCII reaches this branch, so the char cast loses nothing.
				sb.append((char) cp);
			}
			else
			{
				sb.append('\\').append(Integer.toHexString(cp)).append(' ');
			}
			i += Character.charCount(cp);
		}
		return sb.toString();
	}

	/**
	 * Creates an HTML color string from a Color object using hexidecimal numbers
	 * @param c the color 
	 * @return the string representing the color in the format #FF0000
	 */
	private static String toHexColor(Color c) 
	{
		// Alpha is ignored; e.g. Color(255, 128, 0) gives "#FF8000".
		String ret = "#"; //$NON-NLS-1$
		ret += toHex(c.getRed());
		ret += toHex(c.getGreen());
		ret += toHex(c.getBlue());
		return ret;
	}

	/**
	 * Write the text from the StyledDocument for the specified range
	 * @param doc the StyledDocument to get text out of
	 * @param start the start index of the text
	 * @param end the end index of the text
	 * @param w the writer to write to
	 * @throws BadLocationException if the start/end are invalid
	 */
	private void writeText(StyledDocument doc, int start, int end, HtmlWriter w) throws BadLocationException 
	{
		StringBuffer ret = new StringBuffer();
		
		String theText = doc.getText(start, end - start);
		
		// A run starting with objattph is replaced by the next image, or by nothing once the
		// images run out. Its own text is dropped.
		if (theText.startsWith("objattph")) //$NON-NLS-1$
		{
			o info = nextImage();
			if(info != null)
				ret.append("<img src=\"").append(info.b).append("\">");	 //$NON-NLS-1$ //$NON-NLS-2$
		}
		else
		{
			ret.append(theText);
			// Escaping runs backwards, so each replacement lengthens the buffer only after i. Text
			// inserted at i is never scanned again.
			for (int i = ret.length()-1; i >= 0; i--) 
			{
				final char curChar = ret.charAt(i);
				switch (curChar) 
				{
					case '<':
						ret.replace(i, i+1, "&lt;"); //$NON-NLS-1$
						break;
	
					case '>':
						ret.replace(i, i+1, "&gt;"); //$NON-NLS-1$
						break;
	
					case '&':
						ret.replace(i, i+1, "&amp;"); //$NON-NLS-1$
						break;
	
					case '"':
						ret.replace(i, i+1, "&quot;"); //$NON-NLS-1$
						break;
	
					case '$':
						// '$' may be the marker's last character, so the match is checked
						// backwards from i. On a match, i moves to the marker's start and the rest
						// of it is skipped.
						i = replaceBreakMarker(ret, i, "$__BREAK__$", "<br/>\n");  //$NON-NLS-1$//$NON-NLS-2$
						break;

					case '\n':
						ret.replace(i, i+1, "<br/>\n"); //$NON-NLS-1$
						break;
	
					case '\u00a3': //pound sterling
						ret.replace(i, i+1, "&pound;"); //$NON-NLS-1$
						break;
	
					case '\t':
						ret.replace(i, i+1, "&#09;"); //$NON-NLS-1$
						break;
	
					default:
						// Characters from 127 up become decimal references: 'é' (233) turns into
						// "&#;", then "&#233;" once the number is inserted after "&#".
						if (curChar >= 127) 
						{
							ret.replace(i, i+1, "&#;"); //$NON-NLS-1$
							ret.insert(i+2, Integer.toString(curChar));
						}
				}
			}
		}
		
		w.write(ret.toString());
	}

	/**
	 * Determines if the two AttributeSets have different sizes
	 * @param oldAS the old AttributeSet
	 * @param newAS the new AttributeSet
	 * @return true if there is a size change
	 */
	public boolean sizeChange(AttributeSet oldAS, AttributeSet newAS) 
	{
		// Callers pass def as newAS. An unset size reads as 12, so a run explicitly at 12pt still
		// counts as unchanged and gets no font-size.
		return StyleConstants.getFontSize(oldAS) != StyleConstants.getFontSize(newAS);
	}

	/**
	 * Determines if the two AttributeSets have different font colors
	 * @param oldAS the old AttributeSet
	 * @param newAS the new AttributeSet
	 * @return true if there is a color change
	 */
	public boolean colorChange(AttributeSet oldAS, AttributeSet newAS) 
	{
			return !equalsNullSafe(StyleConstants.getForeground(oldAS), StyleConstants.getForeground(newAS));
	}

	/**
	 * Determines if the two AttributeSets have different font families
	 * @param oldAS the old AttributeSet
	 * @param newAS the new AttributeSet
	 * @return true if there is a family change
	 */
	public boolean fontFamilyChange(AttributeSet oldAS, AttributeSet newAS) 
	{
		return !equalsNullSafe(StyleConstants.getFontFamily(oldAS), StyleConstants.getFontFamily(newAS));
	}

	/**
	 * Helper method to allow equals to be called on potentially null objects
	 * @param a an object
	 * @param b another object
	 * @return true if a.equals(b) or if both are null
	 */
	private boolean equalsNullSafe(Object a, Object b) 
	{
			if (a == null && b == null) 
			{
				return true;
			}
	
			if (a == null || b == null) 
			{
				return false;
			}
	
			return a.equals(b);
	}
	
	/**
	 * Utility method for getting the next image info.
	 * Will return <code>null</code> if there are no more images
	 * to be processed.
	 * @return the next image info
	 */
	private o nextImage()
	{
		o ret = null;
		// Each call uses up one image; once all are used, every later placeholder gets null.
		if(images != null && imageIndex < images.size())
			ret = images.get(imageIndex++);
		return ret;
	}
	
	/**
	 * Replaces the marker with the replacement.
	 * @param sb the buffer to modify
	 * @param index the end index of the text to replace 
	 * @param marker the marker to replace
	 * @param replacement what to replace the marker with
	 * @return the new value of <code>i</code> in the calling method
	 */
	private int replaceBreakMarker(StringBuffer sb, int index, String marker, String replacement)
	{
		// index is where the marker's last character sits. Example: the 11-character "$__BREAK__$"
		// ending at 20 must start at 10. On a match, 10 through 20 are replaced and 10 is
		// returned; otherwise index is returned unchanged.
		int ret = index;
		int startIndex = index - marker.length() + 1;
		if(startIndex >= 0 && sb.charAt(startIndex) == marker.charAt(0))
		{
			boolean match = true;
			int endIndex = index - 1;
			// The first character is checked above and the last is the caller's '$', so only the
			// inner characters are compared, walking back from index - 1.
			for(int x = marker.length() - 2; x > 0; x--)
			{
				if(marker.charAt(x) != sb.charAt(endIndex--))
				{
					match = false;
					break;
				}
			}
			if(match)
			{
				sb.replace(endIndex, index + 1, replacement);
				ret = endIndex;
			}
		}
		
		return ret;
	}

	/**
	 * Helper method to write to the jiLogger, prevents a lot of null checks later...
	 * @param message  The message to log
	 */
	private void log(String message)
	{
		if(logger != null)
			logger.log(message);
	}
	

	/**
	 * writeLine writes the string exactly as given, with no line break added, so tags written
	 * through it sit next to each other.
	 */
	private class HtmlWriter extends PrintWriter 
	{
		private jiLogger logger = null;

		public HtmlWriter(OutputStream out, jiLogger logger) 
		{
			super(out);
		}
		 
		@Override
		public void write(String s, int start, int length) 
		{
			super.write(s, start, length);
		}
		
		public void writeLine(String line)
		{
			write(line);
		}
		
		@Override
		public void write(String s) 
		{
			if (s.endsWith("\n")) 
			{
				// Log without the trailing line break
				if(logger != null) 
				{
					log(s.substring(0, s.length()-1));
				}
			}
			else if(logger != null)
			{
				log(s);
			}
			
			super.write(s);
		}
	}
}
