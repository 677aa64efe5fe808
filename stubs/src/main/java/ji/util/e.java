// Stand-in for the viewer's encoding helpers used when reading RTF.
package ji.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ji.logging.jiLogger;

public class e {

    private static final Pattern CODE_PAGE = Pattern.compile("\\\\ansicpg(\\d+)");

    /**
     * The given encoding; without one and with detect set, the code page named by the RTF header's
     * \ansicpg, read without consuming the stream; else null.
     */
    public static String c(InputStream in, String encoding, boolean detect) throws IOException {
        if (encoding != null || !detect || !in.markSupported()) {
            return encoding;
        }
        in.mark(1024);
        byte[] header = in.readNBytes(1024);
        in.reset();
        Matcher m = CODE_PAGE.matcher(new String(header, StandardCharsets.ISO_8859_1));
        return m.find() ? "windows-" + m.group(1) : null;
    }

    /**
     * The Charset of that name; an unknown name is logged (when there is a logger) and the default
     * Charset used.
     */
    public static Charset e(String name, jiLogger logger) {
        try {
            return Charset.forName(name);
        } catch (IllegalArgumentException ex) {
            if (logger != null) {
                logger.log("Unknown encoding " + name + ", using " + Charset.defaultCharset(), ex);
            }
            return Charset.defaultCharset();
        }
    }
}
