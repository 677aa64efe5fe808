/*
 * Lets the renderer's font lookups run on the viewer's FontProvider by passing every call straight
 * through to it. The three lookups that can fail turn a FontException into a new
 * InvalidFontException, so the original exception is not kept as its cause. The J2D path lookup
 * and derived-font calls are passed through with no translation.
 */
package com.ibm.dv.extension.html;

import com.sanatech.font.api.FontFinder;
import com.sanatech.font.api.InvalidFontException;

import java.awt.Font;

import ji.filter.FontException;
import ji.filter.FontProvider;

public class FontFinderAdapter implements FontFinder {

    /**
     * Every call is delegated here, and nothing is cached in this adapter.
     */
    private final FontProvider fontLibrary;

    public FontFinderAdapter(final FontProvider fontLibrary) {
        this.fontLibrary = fontLibrary;
    }

    @Override
    public Font getFont(String fontName, int style) {
        try {
            return fontLibrary.getFont(fontName, style);
        } catch (FontException ex) {
            // The caught FontException is dropped, so its message and stack trace do not reach the
            // caller.
            throw new InvalidFontException();
        }
    }

    @Override
    public String getFontPath(String fontName, String defaultPath) throws InvalidFontException {
        try {
            return fontLibrary.getFontPath(fontName, defaultPath);
        } catch (FontException ex) {
            throw new InvalidFontException();
        }
    }

    @Override
    public String getExactFontPath(String familyName, boolean bold, boolean italic, String defaultPath) throws InvalidFontException {
        try {
            return fontLibrary.getExactFontPath(familyName, bold, italic, defaultPath);
        } catch (FontException ex) {
            throw new InvalidFontException();
        }
    }

    @Override
    public String getFontPathForJ2DFont(Font font) {
        // No FontException is caught here, because this call and getDerivedFont are passed through
        // unchanged.
        return fontLibrary.getFontPathForJ2DFont(font);
    }

    @Override
    public Font getDerivedFont(Font font, int typeface, int fontSize) {
        return fontLibrary.getDerivedFont(font, typeface, fontSize);
    }
}
