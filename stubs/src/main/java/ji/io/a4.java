// Stand-in for the viewer's token-replacing input stream: each token of the first array found in
// the bytes read is replaced by the token at the same index of the second (tokens as ISO-8859-1).
package ji.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class a4 extends InputStream {

    private final PushbackInputStream in;
    private final byte[][] from;
    private final byte[][] to;
    private byte[] pending = new byte[0];
    private int pendingIndex;

    public a4(InputStream in, String[] originalTokens, String[] newTokens) {
        from = bytes(originalTokens);
        to = bytes(newTokens);
        int longest = 1;
        for (byte[] token : from) {
            longest = Math.max(longest, token.length);
        }
        this.in = new PushbackInputStream(in, longest);
    }

    private static byte[][] bytes(String[] tokens) {
        byte[][] result = new byte[tokens.length][];
        for (int i = 0; i < tokens.length; i++) {
            result[i] = tokens[i].getBytes(StandardCharsets.ISO_8859_1);
        }
        return result;
    }

    @Override
    public int read() throws IOException {
        while (pendingIndex >= pending.length) {
            int c = in.read();
            if (c < 0) {
                return -1;
            }
            pending = new byte[] {(byte) c};
            pendingIndex = 0;
            for (int t = 0; t < from.length; t++) {
                if (from[t].length > 0 && from[t][0] == (byte) c) {
                    byte[] rest = new byte[from[t].length - 1];
                    int n = in.readNBytes(rest, 0, rest.length);
                    if (n == rest.length && Arrays.equals(rest, Arrays.copyOfRange(from[t], 1, from[t].length))) {
                        pending = to[t];
                        break;
                    }
                    in.unread(rest, 0, n);
                }
            }
        }
        return pending[pendingIndex++] & 0xFF;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
