// Stand-in for the viewer's random access input over a file.
package ji.io;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SeekableInput implements Closeable {

    private final RandomAccessFile file;

    public SeekableInput(File file) throws IOException {
        this.file = new RandomAccessFile(file, "r");
    }

    public void seek(long position) throws IOException {
        file.seek(position);
    }

    public long length() throws IOException {
        return file.length();
    }

    public int read(byte[] bytes) throws IOException {
        return file.read(bytes);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
