package com.mileno.lovepictures;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Encodes frames into a looping GIF89a: start(OutputStream), then addFrame(Bitmap) for each frame,
 * then finish(), which writes the whole file to the stream. The screen takes the first frame's size.
 */
public class AnimatedGifEncoder {

    private static final int CLEAR_CODE = 256, END_CODE = 257, MAX_CODE = 4095;

    //Time each frame is shown, in hundredths of a second: the editor's preview toggles every 300 ms
    private static final int DELAY = 30;

    //How often the animation plays over again; 0 loops for ever
    private int repeat = 0;

    private OutputStream out;
    private final ByteArrayOutputStream gif = new ByteArrayOutputStream();
    private final ByteArrayOutputStream lzw = new ByteArrayOutputStream();
    private int bitBuffer, bitCount;

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void start(OutputStream out) {
        this.out = out;
        gif.reset();
    }

    public void addFrame(Bitmap frame) {
        int width = frame.getWidth(), height = frame.getHeight();
        if (gif.size() == 0) {
            // Header, logical screen with no global colour table, and the looping extension
            writeString("GIF89a");
            writeShort(width);
            writeShort(height);
            writeBytes(0, 0, 0, 0x21, 0xff, 11);
            writeString("NETSCAPE2.0");
            writeBytes(3, 1);
            writeShort(repeat);
            gif.write(0);
        }
        // Graphic control extension with the delay, then an image descriptor with a 256-colour table
        writeBytes(0x21, 0xf9, 4, 0);
        writeShort(DELAY);
        writeBytes(0, 0, 0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        gif.write(0x87);

        // Each pixel falls in a cell of a 3-3-2 bit colour cube; a cell's colour is the mean of its pixels
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] indices = new byte[pixels.length];
        long[] sums = new long[256 * 3];
        int[] counts = new int[256];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            int cell = (pixel >> 16 & 0xe0) | (pixel >> 11 & 0x1c) | (pixel >> 6 & 0x03);
            indices[i] = (byte) cell;
            counts[cell]++;
            sums[cell * 3] += pixel >> 16 & 0xff;
            sums[cell * 3 + 1] += pixel >> 8 & 0xff;
            sums[cell * 3 + 2] += pixel & 0xff;
        }
        for (int i = 0; i < sums.length; i++) {
            gif.write(counts[i / 3] == 0 ? 0 : (int) (sums[i] / counts[i / 3]));
        }

        gif.write(8);
        compress(indices);
        byte[] data = lzw.toByteArray();
        for (int i = 0; i < data.length; i += 255) {
            int length = Math.min(255, data.length - i);
            gif.write(length);
            gif.write(data, i, length);
        }
        gif.write(0);
    }

    public void finish() {
        gif.write(0x3b);
        try {
            out.write(gif.toByteArray());
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** LZW with 8-bit colour indices, into lzw: codes grow from 9 to 12 bits, then the table starts over. */
    private void compress(byte[] indices) {
        lzw.reset();
        bitBuffer = bitCount = 0;
        Map<Integer, Integer> table = new HashMap<>();
        int codeSize = 9, nextCode = END_CODE + 1;
        int prefix = indices[0] & 0xff;
        writeCode(CLEAR_CODE, codeSize);
        for (int i = 1; i < indices.length; i++) {
            int key = prefix << 8 | indices[i] & 0xff;
            Integer code = table.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            writeCode(prefix, codeSize);
            if (nextCode > MAX_CODE) {
                writeCode(CLEAR_CODE, codeSize);
                table.clear();
                codeSize = 9;
                nextCode = END_CODE + 1;
            } else {
                if (nextCode == 1 << codeSize) {
                    codeSize++;
                }
                table.put(key, nextCode++);
            }
            prefix = indices[i] & 0xff;
        }
        writeCode(prefix, codeSize);
        // The reader adds a code after that last one too, and may grow its code size for the end code
        if (nextCode == 1 << codeSize && codeSize < 12) {
            codeSize++;
        }
        writeCode(END_CODE, codeSize);
        if (bitCount > 0) {
            lzw.write(bitBuffer);
        }
    }

    private void writeCode(int code, int size) {
        bitBuffer |= code << bitCount;
        bitCount += size;
        while (bitCount >= 8) {
            lzw.write(bitBuffer & 0xff);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
    }

    private void writeShort(int value) {
        writeBytes(value & 0xff, value >> 8 & 0xff);
    }

    private void writeBytes(int... bytes) {
        for (int b : bytes) {
            gif.write(b);
        }
    }

    private void writeString(String s) {
        for (int i = 0; i < s.length(); i++) {
            gif.write(s.charAt(i));
        }
    }
}
