/*
 * Encodes a string as a PDF417 symbol and returns it as a BitGrid with a blank margin. encode
 * checks the format, configures a Pdf417Encoder from the hints, generates the matrix at scale
 * factors 1 and 4, and turns it a quarter turn if it is taller than wide. It then picks an integer
 * scale that keeps the matrix near 200 cells on its longer side. toBitMatrix copies the final
 * matrix into the grid.
 */
package app.barcode;

import app.barcode.core.CodeFormat;
import app.barcode.core.CodeWriteException;
import app.barcode.core.CodeWriter;
import app.barcode.core.EncodeOption;

import app.barcode.common.BitGrid;

import app.barcode.encoder.Pdf417Encoder;
import app.barcode.encoder.Pdf417Size;

import java.nio.charset.Charset;
import java.util.EnumMap;

/**
 * This object renders a PDF417 code as a {@link BitGrid}.
 */
public final class Pdf417Writer implements CodeWriter {

    @Override
    public final BitGrid encode(final String contents, final CodeFormat format, final EnumMap hints) throws CodeWriteException {

        // Any other format, including null, throws IllegalArgumentException. hints is used without
        // a null check, so a null map fails at the first containsKey.
        if (format != CodeFormat.PDF_417) {
            throw new IllegalArgumentException("Can only encode PDF_417, but got ".concat(String.valueOf(format)));
        }

        Pdf417Encoder encoder = new Pdf417Encoder();

        // Boolean.valueOf gives true only for the text "true" in any case, so every other value
        // turns compact mode off.
        if (hints.containsKey(EncodeOption.PDF417_COMPACT)) {
            encoder.setCompact(Boolean.valueOf(hints.get(EncodeOption.PDF417_COMPACT).toString()));
        }
        if (hints.containsKey(EncodeOption.PDF417_COMPACTION)) {
            encoder.setCompaction(androidx.appcompat.view.g_2.h(hints.get(EncodeOption.PDF417_COMPACTION).toString()));
        }
        if (hints.containsKey(EncodeOption.PDF417_DIMENSIONS)) {
            // The value must be a Pdf417Size or the cast throws ClassCastException, and a null
            // value throws NullPointerException at getClass.
            final Pdf417Size dimensions = (Pdf417Size) hints.get(EncodeOption.PDF417_DIMENSIONS);
            dimensions.getClass();
            encoder.applyDimensions();
        }

        // Defaults are a 30-cell margin on each side and error correction level 2. Both hints go
        // through Integer.parseInt, so non-numeric text throws NumberFormatException.
        int margin = 30;
        if (hints.containsKey(EncodeOption.MARGIN)) {
            margin = Integer.parseInt(hints.get(EncodeOption.MARGIN).toString());
        }

        int errorCorrection = 2;
        if (hints.containsKey(EncodeOption.ERROR_CORRECTION)) {
            errorCorrection = Integer.parseInt(hints.get(EncodeOption.ERROR_CORRECTION).toString());
        }

        if (hints.containsKey(EncodeOption.CHARACTER_SET)) {
            // Charset.forName throws for a name the platform does not know.
            final Charset encoding = Charset.forName(hints.get(EncodeOption.CHARACTER_SET).toString());
            encoder.setCharset(encoding);
        }

        encoder.generate(errorCorrection, contents);

        final byte[][] originalScale = encoder.getMatrix().getScaledMatrix(1, 4);
        boolean rotated = false;
        // A matrix with fewer columns than rows is rotated, so the longer side always runs
        // horizontally.
        if (originalScale[0].length < originalScale.length) {
            rotated = true;
        }
        final byte[][] input;
        if (rotated) {
            input = rotate(originalScale);
        } else {
            input = originalScale;
        }
        // Integer division takes the smaller factor. For example, a 100 by 40 matrix gives scaleX
        // 2 and scaleY 5, so scale is 2. A side longer than 200 gives 0, which leaves the base
        // matrix in use.
        final int scaleX = 200 / input[0].length;
        final int scaleY = 200 / input.length;
        final int scale;
        if (scaleX < scaleY) {
            scale = scaleX;
        } else {
            scale = scaleY;
        }
        if (scale > 1) {
            // scale << 2 keeps the 1:4 ratio of the base call: scale 2 asks for factors 2 and 8.
            // The result is rotated again when the base matrix was rotated.
            final byte[][] scaledMatrix = encoder.getMatrix().getScaledMatrix(scale, scale << 2);
            if (rotated) {
                return toBitMatrix(rotate(scaledMatrix), margin);
            }
            return toBitMatrix(scaledMatrix, margin);
        }
        return toBitMatrix(input, margin);
    }

    private static BitGrid toBitMatrix(final byte[][] input, final int margin) {
        // The grid is the matrix plus the margin on every side. For example, 100 by 40 with margin
        // 30 gives 160 by 100. Only cells equal to 1 are set; any other value stays clear.
        final int x = input[0].length + (margin * 2);
        final int y = input.length + (margin * 2);
        final BitGrid output = new BitGrid(x, y);
        output.clear();

        // Rows are written from the bottom up
        int inY = output.getHeight() - margin - 1;

        // The first input row lands just above the bottom margin and each later row one higher, so
        // the last row lands at row margin.
        for (byte[] pdf417y : input) {
            for (int inX = 0; inX < input[0].length; ++inX) {
                if (pdf417y[inX] == 1) {
                    output.set(inX + margin, inY);
                }
            }
            --inY;
        }
        return output;
	}

    private static byte[][] rotate(final byte[][] input) {
        final byte[][] output;
        int width = input[0].length;
        int height = input.length;
        // With width rows and height columns, a 2-row by 3-column input becomes 3 rows by 2
        // columns; input[0][x] lands at output[x][1].
        output = new byte[width][height];
        for (int y = 0; y < input.length; ++y) {
            // Row y becomes column (height - y - 1)
            int originalX = input.length - y - 1;
            for (int x = 0; x < input[0].length; ++x) {
                output[x][originalX] = input[y][x];
            }
        }
        return output;
    }
}
