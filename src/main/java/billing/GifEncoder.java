/*
 * Encodes bitmaps into an animated GIF on an output stream. Calls go start, then addFrame
 * (optionally followed by setDelay) for each frame, then finish. addFrame blends each pixel over
 * white and packs it into one palette index, keeping the frame in pending until the next addFrame
 * or finish writes it through writeFrame, which compresses it with LzwWriter. The flag ok records
 * failure: once it is false, addFrame refuses frames and finish returns false.
 */
package billing;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an animated GIF, looping forever. Frames take the size of the first frame and the
 * colours of a fixed 256 colour palette (3 bits red, 3 green, 2 blue); transparent parts are laid
 * on white. A frame is written when the next one is added or on finish, so a delay set right
 * after addFrame applies to that frame.
 */
public final class GifEncoder {

    private OutputStream out;
    private int width;
    private int height;
    private int delay;
    private byte[] pending;
    /**
     * False after start with a null stream or after any IOException; addFrame then refuses frames.
     */
    private boolean ok;
    private LzwWriter lzw;

    /** Starts a GIF on the stream. */
    public boolean start(OutputStream os) {
        out = os;
        pending = null;
        // Width 0 means no header yet; the first frame added fixes the size.
        width = 0;
        ok = os != null;
        return ok;
    }

    /** Delay of the latest frame in milliseconds. */
    public void setDelay(int ms) {
        delay = ms;
    }

    public boolean addFrame(Bitmap bitmap) {
        if (!ok || bitmap == null) {
            return false;
        }
        try {
            if (pending != null) {
                // Writes the previous frame with the delay set so far, before the new frame
                // replaces pending.
                writeFrame();
            }
            if (width == 0) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                writeHeader();
            }
            Bitmap frame = bitmap;
            if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                // Frames of another size are scaled to the first frame's size.
                frame = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            final int[] argb = new int[width * height];
            frame.getPixels(argb, 0, width, 0, 0, width, height);
            pending = new byte[argb.length];
            for (int i = 0; i < argb.length; i++) {
                final int c = argb[i];
                final int a = Color.alpha(c);
                // Blends over white: alpha 0 gives 255, alpha 255 keeps the colour, and red 0 at
                // alpha 128 gives (0 + 255 * 127) / 255 = 127.
                final int r = (Color.red(c) * a + 255 * (255 - a)) / 255;
                final int g = (Color.green(c) * a + 255 * (255 - a)) / 255;
                final int b = (Color.blue(c) * a + 255 * (255 - a)) / 255;
                // Red's top 3 bits go to bits 7-5, green's to 4-2, blue's top 2 bits to 1-0; e.g.
                // r=255, g=0, b=128 gives 224 | 0 | 2 = 226.
                pending[i] = (byte) ((r >> 5) << 5 | (g >> 5) << 2 | (b >> 6));
            }
            return true;
        } catch (IOException e) {
            ok = false;
            return false;
        }
    }

    /** Writes the last frame and the trailer and closes the stream; false if anything failed. */
    public boolean finish() {
        if (out == null) {
            return false;
        }
        try {
            // With no frame ever added no trailer is written and the result is false; 0x3b is the
            // GIF trailer byte.
            if (ok && pending != null) {
                writeFrame();
                out.write(0x3b);
            } else {
                ok = false;
            }
            out.close();
        } catch (IOException e) {
            ok = false;
        }
        // Clearing out makes a second finish return false.
        out = null;
        return ok;
    }

    private void writeHeader() throws IOException {
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(width);
        writeShort(height);
        // global colour table of 256 entries
        out.write(0xf7);
        // Background colour index 0 and no pixel aspect ratio.
        out.write(0);
        out.write(0);
        for (int i = 0; i < 256; i++) {
            // Each entry undoes the packing of addFrame, e.g. index 226 gives red 255, green 0,
            // blue 2 * 255 / 3 = 170.
            out.write((i >> 5 & 7) * 255 / 7);
            out.write((i >> 2 & 7) * 255 / 7);
            out.write((i & 3) * 255 / 3);
        }
        // application extension: loop forever
        out.write(new byte[]{0x21, (byte) 0xff, 0x0b});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        // Sub-block of 3 bytes: id 1, loop count 0 for endless looping, then the block terminator.
        out.write(new byte[]{3, 1, 0, 0, 0});
    }

    private void writeFrame() throws IOException {
        // graphic control extension with the delay in hundredths of a second
        out.write(new byte[]{0x21, (byte) 0xf9, 4, 0});
        // Milliseconds become hundredths of a second, e.g. 100 ms gives 10 and 55 ms gives
        // round(5.5) = 6.
        writeShort(Math.round(delay / 10f));
        // Transparent colour index, unused because the packed byte above leaves transparency off;
        // the next byte ends the block.
        out.write(0);
        out.write(0);
        // image descriptor
        out.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        // No local colour table, so every frame uses the global palette.
        out.write(0);
        // One writer serves all frames; each write starts by clearing its table.
        if (lzw == null) {
            lzw = new LzwWriter();
        }
        lzw.write(out, pending);
        pending = null;
    }

    private void writeShort(int v) throws IOException {
        out.write(v & 0xff);
        out.write(v >> 8 & 0xff);
    }

    /** LZW compression of 8 bit colour indices into GIF data sub-blocks. */
    private static final class LzwWriter {
        /**
         * For 8-bit indices the clear code is 256, the end code 257 and the first free code 258.
         */
        private static final int MIN_CODE_SIZE = 8;
        private static final int CLEAR = 1 << MIN_CODE_SIZE;
        private static final int END = CLEAR + 1;
        private static final int MAX_CODES = 4096;

        private OutputStream out;
        private final byte[] block = new byte[255];
        private int blockLen;
        private int bits;
        private int bitCount;
        private int codeSize;
        private int maxCode;
        private int nextCode;
        private boolean clearPending;
        /**
         * Indexed by prefix code << 8 | next byte, giving the code of that string; 0 means no
         * entry, which no real code can be since codes start at 258.
         */
        private final int[] table = new int[MAX_CODES << 8];

        void write(OutputStream out, byte[] pixels) throws IOException {
            this.out = out;
            out.write(MIN_CODE_SIZE);
            resetTable();
            codeSize = MIN_CODE_SIZE + 1;
            maxCode = (1 << codeSize) - 1;
            output(CLEAR);
            // The pixel array holds width * height indices and must not be empty.
            int prefix = pixels[0] & 0xff;
            for (int i = 1; i < pixels.length; i++) {
                final int c = pixels[i] & 0xff;
                final int key = prefix << 8 | c;
                final int code = table[key];
                // A known string is extended by one more pixel instead of being written.
                if (code != 0) {
                    prefix = code;
                    continue;
                }
                output(prefix);
                prefix = c;
                // Once all 4096 codes are used, a clear code is written and the table starts over.
                if (nextCode < MAX_CODES) {
                    table[key] = nextCode++;
                } else {
                    resetTable();
                    // clearPending lets the clear code go out at the current width, then output
                    // drops back to 9 bits.
                    clearPending = true;
                    output(CLEAR);
                }
            }
            output(prefix);
            output(END);
            // A zero-length sub-block ends the frame's image data.
            out.write(0);
        }

        private void resetTable() {
            java.util.Arrays.fill(table, 0);
            nextCode = END + 1;
        }

        private void output(int code) throws IOException {
            // Codes are packed least significant bit first, as GIF requires.
            bits |= code << bitCount;
            bitCount += codeSize;
            while (bitCount >= 8) {
                addByte(bits & 0xff);
                bits >>>= 8;
                bitCount -= 8;
            }
            if (clearPending) {
                codeSize = MIN_CODE_SIZE + 1;
                maxCode = (1 << codeSize) - 1;
                clearPending = false;
            } else if (nextCode > maxCode && codeSize < 12) {
                codeSize++;
                maxCode = codeSize == 12 ? MAX_CODES : (1 << codeSize) - 1;
            }
            // The end code pushes out the last partial byte and the unfinished sub-block.
            if (code == END) {
                while (bitCount > 0) {
                    addByte(bits & 0xff);
                    bits >>>= 8;
                    bitCount -= 8;
                }
                bitCount = 0;
                flushBlock();
            }
        }

        private void addByte(int b) throws IOException {
            block[blockLen++] = (byte) b;
            // Data goes out in sub-blocks of at most 255 bytes, each after its length byte.
            if (blockLen == 255) {
                flushBlock();
            }
        }

        private void flushBlock() throws IOException {
            if (blockLen > 0) {
                out.write(blockLen);
                out.write(block, 0, blockLen);
                blockLen = 0;
            }
        }
    }
}
