// Stand-in for the viewer's font provider: the font families installed on this machine, and their
// font files under the usual font folders. An unknown family throws FontException.
package ji.filter;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.stream.Stream;

public class FontProvider {

    private static final String[] FONT_FOLDERS = {"/usr/share/fonts", "/usr/local/share/fonts",
            System.getProperty("user.home") + "/.fonts"};

    public Font getFont(String fontName, int style) throws FontException {
        return new Font(family(fontName), style, 12);
    }

    public Font getDerivedFont(Font font, int typeface, int fontSize) {
        return font.deriveFont(typeface, fontSize);
    }

    public String getFontPath(String fontName, String defaultPath) throws FontException {
        return pathOr(getFont(fontName, Font.PLAIN), defaultPath);
    }

    public String getExactFontPath(String familyName, boolean bold, boolean italic, String defaultPath)
            throws FontException {
        return pathOr(getFont(familyName, (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0)), defaultPath);
    }

    public String getFontPathForJ2DFont(Font font) {
        return pathOr(font, null);
    }

    private String family(String fontName) throws FontException {
        for (String family : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
            if (family.equalsIgnoreCase(fontName)) {
                return family;
            }
        }
        throw new FontException("Font not installed: " + fontName);
    }

    /**
     * The file whose name, letters and digits only, is the font's face name, e.g. DejaVuSans-Bold.ttf
     * for "DejaVu Sans Bold".
     */
    private static String pathOr(Font font, String defaultPath) {
        String face = simple(font.getFontName(Locale.ENGLISH));
        for (String folder : FONT_FOLDERS) {
            if (!Files.isDirectory(Paths.get(folder))) {
                continue;
            }
            try (Stream<Path> files = Files.walk(Paths.get(folder))) {
                Path match = files.filter(f -> simple(f.getFileName().toString().replaceFirst("\\.[^.]*$", "")).equals(face))
                        .findFirst().orElse(null);
                if (match != null) {
                    return match.toString();
                }
            } catch (IOException e) {
                // an unreadable folder holds no font we can name
            }
        }
        return defaultPath;
    }

    private static String simple(String name) {
        return name.replaceAll("[^A-Za-z0-9]", "").toLowerCase(Locale.ENGLISH);
    }
}
