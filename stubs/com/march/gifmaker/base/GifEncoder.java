/*
 * Stand-in for the GIF encoder of the GifMaker library (com.march.gifmaker.base.GifEncoder, an
 * AnimatedGifEncoder), which is not served on Maven. Written from the app's callers: start, setRepeat,
 * setQuality, setDelay, setFrameRate, addFrame, finish. It writes a real GIF89a: one local
 * colour table per frame (exact colours when a frame has at most 256, else the most used colours),
 * LZW-compressed image data, a graphic control block with the delay, and the NETSCAPE2.0 loop block.
 */
package com.march.gifmaker.base;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GifEncoder {

    private OutputStream out;
    private boolean started;
    private boolean firstFrame = true;
    private int width;
    private int height;
    private boolean sizeSet;
    private int repeat = -1;
    private int delay; // 1/100 s
    private int sample = 10;

    /** Starts a GIF on the stream. Returns false when the stream is null. */
    public boolean start(OutputStream os) {
        if (os == null) {
            return false;
        }
        out = os;
        started = true;
        firstFrame = true;
        try {
            writeString("GIF89a");
        } catch (IOException e) {
            started = false;
        }
        return started;
    }

    /** Number of loops: 0 plays forever, -1 (default) plays once. */
    public void setRepeat(int iter) {
        if (iter >= 0) {
            repeat = iter;
        }
    }

    /** Colour sampling step, 1 (every pixel) .. 30; default 10. */
    public void setQuality(int quality) {
        sample = Math.max(1, quality);
    }

    /** Delay of the following frames, in milliseconds. */
    public void setDelay(int ms) {
        delay = Math.round(ms / 10.0f);
    }

    /** Sets the delay from frames per second. */
    public void setFrameRate(float fps) {
        if (fps > 0f) {
            delay = Math.round(100f / fps);
        }
    }

    /** Image size, taken from the first frame. */
    private void setSize(int w, int h) {
        width = Math.max(1, w);
        height = Math.max(1, h);
        sizeSet = true;
    }

    public boolean addFrame(Bitmap im) {
        if (im == null || !started) {
            return false;
        }
        try {
            if (!sizeSet) {
                setSize(im.getWidth(), im.getHeight());
            }
            int[] pixels = framePixels(im);
            if (firstFrame) {
                writeScreenDescriptor();
                if (repeat >= 0) {
                    writeNetscapeExt();
                }
            }
            List<Integer> palette = new ArrayList<>();
            byte[] indexed = index(pixels, palette);
            int bits = 1;
            while ((1 << bits) < palette.size()) {
                bits++;
            }
            writeGraphicCtrlExt();
            // image descriptor with a local colour table of 2^bits entries
            out.write(0x2c);
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            out.write(0x80 | (bits - 1));
            for (int i = 0; i < (1 << bits); i++) {
                int c = i < palette.size() ? palette.get(i) : 0;
                out.write((c >> 16) & 0xff);
                out.write((c >> 8) & 0xff);
                out.write(c & 0xff);
            }
            new LzwWriter(Math.max(2, bits), indexed).encode(out);
            firstFrame = false;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Ends the GIF and flushes the stream (the stream stays open). */
    public boolean finish() {
        if (!started) {
            return false;
        }
        started = false;
        try {
            out.write(0x3b);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private int[] framePixels(Bitmap im) {
        int[] pixels = new int[width * height];
        int w = Math.min(width, im.getWidth());
        int h = Math.min(height, im.getHeight());
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            im.getPixels(row, 0, w, 0, y, w, 1);
            System.arraycopy(row, 0, pixels, y * width, w);
        }
        return pixels;
    }

    private byte[] index(int[] pixels, List<Integer> palette) {
        Map<Integer, Integer> exact = new HashMap<>();
        for (int p : pixels) {
            int rgb = p & 0xffffff;
            if (!exact.containsKey(rgb)) {
                if (exact.size() == 256) {
                    exact = null;
                    break;
                }
                exact.put(rgb, exact.size());
            }
        }
        byte[] indexed = new byte[pixels.length];
        if (exact != null) {
            Integer[] colours = new Integer[exact.size()];
            for (Map.Entry<Integer, Integer> e : exact.entrySet()) {
                colours[e.getValue()] = e.getKey();
            }
            palette.addAll(Arrays.asList(colours));
            for (int i = 0; i < pixels.length; i++) {
                indexed[i] = (byte) (int) exact.get(pixels[i] & 0xffffff);
            }
            return indexed;
        }
        // more than 256 colours: the 256 most used 15-bit colour boxes, each as its mean colour
        final int[] count = new int[32768];
        long[] sum = new long[32768 * 3];
        for (int i = 0; i < pixels.length; i += sample) {
            int p = pixels[i];
            int box = box(p);
            count[box]++;
            sum[box * 3] += (p >> 16) & 0xff;
            sum[box * 3 + 1] += (p >> 8) & 0xff;
            sum[box * 3 + 2] += p & 0xff;
        }
        Integer[] boxes = new Integer[32768];
        for (int i = 0; i < boxes.length; i++) {
            boxes[i] = i;
        }
        Arrays.sort(boxes, (a, b) -> count[b] - count[a]);
        for (int i = 0; i < 256 && count[boxes[i]] > 0; i++) {
            int b = boxes[i];
            int n = count[b];
            palette.add((int) (sum[b * 3] / n) << 16 | (int) (sum[b * 3 + 1] / n) << 8 | (int) (sum[b * 3 + 2] / n));
        }
        int[] cache = new int[32768];
        Arrays.fill(cache, -1);
        for (int i = 0; i < pixels.length; i++) {
            int b = box(pixels[i]);
            if (cache[b] < 0) {
                cache[b] = nearest(palette, pixels[i]);
            }
            indexed[i] = (byte) cache[b];
        }
        return indexed;
    }

    private static int box(int p) {
        return ((p >> 19) & 0x1f) << 10 | ((p >> 11) & 0x1f) << 5 | ((p >> 3) & 0x1f);
    }

    private static int nearest(List<Integer> palette, int p) {
        int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
        int best = 0;
        int bestD = Integer.MAX_VALUE;
        for (int i = 0; i < palette.size(); i++) {
            int c = palette.get(i);
            int dr = r - ((c >> 16) & 0xff), dg = g - ((c >> 8) & 0xff), db = b - (c & 0xff);
            int d = dr * dr + dg * dg + db * db;
            if (d < bestD) {
                bestD = d;
                best = i;
            }
        }
        return best;
    }

    private void writeScreenDescriptor() throws IOException {
        writeShort(width);
        writeShort(height);
        out.write(0x70); // no global colour table, 8 bit colour resolution
        out.write(0);
        out.write(0);
    }

    private void writeNetscapeExt() throws IOException {
        out.write(0x21);
        out.write(0xff);
        out.write(11);
        writeString("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        writeShort(repeat);
        out.write(0);
    }

    private void writeGraphicCtrlExt() throws IOException {
        out.write(0x21);
        out.write(0xf9);
        out.write(4);
        out.write(0); // no disposal, no transparency
        writeShort(delay);
        out.write(0);
        out.write(0);
    }

    private void writeShort(int v) throws IOException {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            out.write((byte) s.charAt(i));
        }
    }

    /** Variable-length-code LZW of the GIF format, packed in 255-byte sub-blocks. */
    private static final class LzwWriter {
        private final int initBits;
        private final byte[] data;
        private final byte[] block = new byte[255];
        private int blockLen;
        private int bitBuf;
        private int bitCount;
        private OutputStream os;

        LzwWriter(int initBits, byte[] data) {
            this.initBits = initBits;
            this.data = data;
        }

        void encode(OutputStream os) throws IOException {
            this.os = os;
            os.write(initBits);
            int clear = 1 << initBits;
            int eoi = clear + 1;
            Map<Integer, Integer> table = new HashMap<>();
            int next = eoi + 1;
            int bits = initBits + 1;
            write(clear, bits);
            int prefix = data.length > 0 ? data[0] & 0xff : 0;
            for (int i = 1; i < data.length; i++) {
                int k = data[i] & 0xff;
                int key = prefix << 8 | k;
                Integer code = table.get(key);
                if (code != null) {
                    prefix = code;
                    continue;
                }
                write(prefix, bits);
                if (next < 4096) {
                    table.put(key, next++);
                    if (next > (1 << bits) && bits < 12) {
                        bits++;
                    }
                } else {
                    write(clear, bits);
                    table.clear();
                    next = eoi + 1;
                    bits = initBits + 1;
                }
                prefix = k;
            }
            write(prefix, bits);
            write(eoi, bits);
            if (bitCount > 0) {
                put(bitBuf & 0xff);
            }
            flushBlock();
            os.write(0);
        }

        private void write(int code, int bits) throws IOException {
            bitBuf |= code << bitCount;
            bitCount += bits;
            while (bitCount >= 8) {
                put(bitBuf & 0xff);
                bitBuf >>>= 8;
                bitCount -= 8;
            }
        }

        private void put(int b) throws IOException {
            block[blockLen++] = (byte) b;
            if (blockLen == 255) {
                flushBlock();
            }
        }

        private void flushBlock() throws IOException {
            if (blockLen > 0) {
                os.write(blockLen);
                os.write(block, 0, blockLen);
                blockLen = 0;
            }
        }
    }
}
