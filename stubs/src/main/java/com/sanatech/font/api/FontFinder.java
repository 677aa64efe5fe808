// Stand-in for the HTML renderer's font lookup interface.
package com.sanatech.font.api;

import java.awt.Font;

public interface FontFinder {

    Font getFont(String fontName, int style);

    String getFontPath(String fontName, String defaultPath) throws InvalidFontException;

    String getExactFontPath(String familyName, boolean bold, boolean italic, String defaultPath)
            throws InvalidFontException;

    String getFontPathForJ2DFont(Font font);

    Font getDerivedFont(Font font, int typeface, int fontSize);
}
