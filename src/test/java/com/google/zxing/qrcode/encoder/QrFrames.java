/*
 * Builds a camera-preview-sized buffer, with a Y plane plus half again for chroma, all white, and
 * draws a black QR code centred in it. A plain code comes from Encoder.encode. A structured-append
 * part is assembled step by step instead: choose the version, write the header bits, pad,
 * interleave error correction, then build the matrix. The encoder and MatrixUtil steps used are
 * reached from within zxing's own package.
 */
package com.google.zxing.qrcode.encoder;

import com.google.zxing.WriterException;
import com.google.zxing.common.BitArray;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Mode;
import com.google.zxing.qrcode.decoder.Version;

import java.util.Arrays;

/**
 * Test helper: a camera preview frame (its Y plane, the rest white) showing a QR code made with
 * zxing's encoder, plain or one part of a structured-append set (which zxing's writer does not make).
 */
public final class QrFrames {

    private QrFrames() {
    }

    /** A plain code when part < 0, else part (0-based) of total with the set's parity byte. */
    public static byte[] frame(String text, int part, int total, int parity, int width, int height) throws WriterException {
        ErrorCorrectionLevel ec = ErrorCorrectionLevel.L;
        ByteMatrix matrix;
        if (part < 0) {
            matrix = Encoder.encode(text, ec).getMatrix();
        } else {
            BitArray data = new BitArray();
            Encoder.appendBytes(text, Mode.BYTE, data, "ISO-8859-1");
            Version version;
            int dataBytes;
            // Finds the smallest version whose data capacity holds 24 header bits plus the count
            // field and the text bits. The 24 bits are the structured-append indicator 4, part 4,
            // total 4, parity 8 and byte-mode indicator 4.
            for (int v = 1; ; v++) {
                version = Version.getVersionForNumber(v);
                dataBytes = version.getTotalCodewords() - version.getECBlocksForLevel(ec).getTotalECCodewords();
                if (24 + Mode.BYTE.getCharacterCountBits(version) + data.getSize() <= dataBytes * 8) {
                    break;
                }
            }
            BitArray bits = new BitArray();
            // Mode indicator 3 marks structured append. part and total - 1 get four bits each, so
            // a set has at most 16 parts.
            bits.appendBits(3, 4);
            bits.appendBits(part, 4);
            bits.appendBits(total - 1, 4);
            bits.appendBits(parity, 8);
            Encoder.appendModeInfo(Mode.BYTE, bits);
            Encoder.appendLengthInfo(text.length(), version, Mode.BYTE, bits);
            bits.appendBitArray(data);
            // Fills the data up to exactly dataBytes codewords with the terminator and pad bytes.
            Encoder.terminateBits(dataBytes, bits);
            BitArray all = Encoder.interleaveWithECBytes(bits, version.getTotalCodewords(), dataBytes,
                    version.getECBlocksForLevel(ec).getNumBlocks());
            matrix = new ByteMatrix(version.getDimensionForVersion(), version.getDimensionForVersion());
            // Mask pattern 0 is used as is, rather than the best-scoring mask that Encoder.encode
            // would choose.
            MatrixUtil.buildMatrix(all, ec, version, 0, matrix);
        }
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // Sizes the code plus an 8-module margin to four fifths of the height. For example, height
        // 480 and a 21-module code give 384 / 29 = 13 pixels per module.
        int scale = height * 4 / 5 / (matrix.getWidth() + 8);
        int left = (width - matrix.getWidth() * scale) / 2;
        int top = (height - matrix.getHeight() * scale) / 2;
        for (int y = 0; y < matrix.getHeight() * scale; y++) {
            for (int x = 0; x < matrix.getWidth() * scale; x++) {
                // Only Y bytes are written: dark modules become 0, and the chroma half stays 255.
                if (matrix.get(x / scale, y / scale) == 1) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
