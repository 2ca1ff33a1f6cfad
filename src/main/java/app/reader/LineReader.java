package app.reader;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Reads CR LF or LF terminated lines from a file stream through an 8192-byte buffer, growing into
 * a temporary stream only when a line spans buffer refills.
 */
final class LineReader implements Closeable {
    private final Charset charset;
    private final InputStream in;

    private byte[] buf;
    private int pos;
    private int limit;

    public LineReader(FileInputStream inputStream, Charset charset) {
        // Throwing null raises a NullPointerException.
        if (charset == null) throw null;
        // Only TrackingEntry.CHARSET is accepted; any other charset fails here rather than on
        // first read.
        if (!charset.equals(TrackingEntry.CHARSET)) throw new IllegalArgumentException("Unsupported encoding");

        this.in = inputStream;
        this.charset = charset;
        // Default buffer size
        this.buf = new byte[8192];
    }

    @Override
    public final void close() throws IOException {
        // Locks the same stream as readLine; a null buffer marks the reader closed, so a second
        // close does nothing.
        synchronized (in) {
            if (buf != null) {
                buf = null;
                in.close();
            }
        }
    }

    public final String readLine() throws IOException {
        synchronized (in) {
            // * Search for the 'line terminator' as new line: either a LF ('\n') symbol or CR LF ("\r\n") sequence
            // * Expand the line buffer if there is no LF on the end

            byte[] buf = this.buf;
            if (buf == null) throw new IOException("LineReader is closed");

            // End of stream is an EOFException, never a null return.
            if (pos >= limit) {
                // The small buffer is out of data, trying to read more
                int read = in.read(buf, 0, buf.length);
                if (read == -1) throw new EOFException();
                pos = 0;
                limit = read;
            }

            // Search for the first end of line char:
            for (int cp = pos; cp != limit; cp++) {
                if (buf[cp] == '\n') {
                    // A CR is stripped only when it sits in this buffer just before the LF.
                    int lineEnd = ((cp != pos && buf[cp - 1] == '\r') ? cp - 1 : cp);
                    String result = new String(buf, pos, lineEnd - pos, charset.name());
                    pos = cp + 1;
                    return result;
                }
            }

            // The reminder of the line is not in a buffer. Using an output stream buffer here
            ByteArrayOutputStream out = new ByteArrayOutputStream(limit-pos+80) {
                // Here buf and count are the ByteArrayOutputStream's own fields, not the reader's
                // buffer; a trailing CR is dropped here because it may have ended the previous
                // chunk.
                @Override public final String toString() {
                    int l = count;
                    if (l > 0 && buf[l - 1] == '\r') l--;
                    try {
                        return new String(buf, 0, l, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e);
                    }
                }
            };

            // read the stream by a small chunks and copy it into the output stream buffer
            while (true) {
                out.write(buf, pos, limit-pos);
                // Left at -1 if the refill below hits end of stream, which is what isEof reports.
                limit = -1;

                int read = in.read(buf, 0, buf.length);
                if (read == -1) throw new EOFException();
                pos = 0;
                limit = read;

                // Search for the first end of line char again
                for (int cp=0; cp != limit; cp++) {
                    if (buf[cp] == '\n') {
                        if (cp != pos) out.write(buf, pos, cp - pos);
                        pos = cp + 1;
                        return out.toString();
                    }
                }
            }
        }
    }

    /**
     * True only after the long-line loop reached end of stream; an end found on the first refill
     * leaves this false.
     */
    public final boolean isEof() {
        return limit == -1;
    }
}
