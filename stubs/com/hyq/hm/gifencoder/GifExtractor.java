/*
 * Stand-in for the gifencoder library's GifExtractor (com.hyq.hm.gifencoder), which no registry
 * serves: takes frames of a video with MediaMetadataRetriever and writes them as a looping GIF89a
 * file, at most 360 pixels wide, in a fixed 3-3-2 colour table, LZW-coded.
 */
package com.hyq.hm.gifencoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public class GifExtractor {

    private final String videoPath;
    private ByteArrayOutputStream buf;
    private int acc, bits;

    public interface OnProgressListener {
        /** Called after each frame written: its time in the video and the GIF's size. */
        void onProgress(long timeMs, int width, int height);
    }

    public GifExtractor(Context context, String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * Takes fps frames a second of the video from begin to end ms (at most its length), plays them
     * at playFps frames a second, and returns gifPath, or null when no frame could be written.
     */
    public String encoder(String gifPath, long begin, long end, int fps, int playFps, OnProgressListener listener) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        int n = 0;
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(gifPath))) {
            mmr.setDataSource(videoPath);
            String d = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (d != null) end = Math.min(end, Long.parseLong(d));
            int w = 0, h = 0, delay = 100 / playFps;
            for (long t = begin; t < end; t += 1000 / fps) {
                Bitmap f = mmr.getFrameAtTime(t * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                if (f == null) continue;
                if (n++ == 0) {
                    w = Math.min(f.getWidth(), 360);
                    h = Math.max(1, f.getHeight() * w / f.getWidth());
                    out.write("GIF89a".getBytes());
                    out.write(new byte[]{(byte) w, (byte) (w >> 8), (byte) h, (byte) (h >> 8), (byte) 0xF7, 0, 0});
                    for (int i = 0; i < 256; i++) {
                        out.write(new byte[]{(byte) ((i >> 5) * 255 / 7), (byte) ((i >> 2 & 7) * 255 / 7), (byte) ((i & 3) * 85)});
                    }
                    out.write(new byte[]{0x21, (byte) 0xFF, 11, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 3, 1, 0, 0, 0});
                }
                int[] px = new int[w * h];
                Bitmap.createScaledBitmap(f, w, h, true).getPixels(px, 0, w, 0, 0, w, h);
                byte[] idx = new byte[px.length];
                for (int i = 0; i < px.length; i++) {
                    int c = px[i];
                    idx[i] = (byte) ((c >> 16 & 0xE0) | (c >> 11 & 0x1C) | (c >> 6 & 3));
                }
                out.write(new byte[]{0x21, (byte) 0xF9, 4, 0, (byte) delay, (byte) (delay >> 8), 0, 0,
                        0x2C, 0, 0, 0, 0, (byte) w, (byte) (w >> 8), (byte) h, (byte) (h >> 8), 0});
                lzw(out, idx);
                if (listener != null) listener.onProgress(t, w, h);
            }
            out.write(0x3B);
        } catch (Exception e) {
            n = 0;
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                // nothing to free
            }
        }
        if (n > 0) return gifPath;
        new File(gifPath).delete();
        return null;
    }

    /** Writes the 8-bit indexes as GIF image data: LZW codes in sub-blocks of up to 255 bytes. */
    private void lzw(OutputStream out, byte[] px) throws IOException {
        out.write(8);
        buf = new ByteArrayOutputStream();
        acc = bits = 0;
        HashMap<Integer, Integer> dict = new HashMap<>();
        int size = 9, next = 258, prefix = px[0] & 255;
        code(256, size);
        for (int i = 1; i < px.length; i++) {
            int c = px[i] & 255, key = prefix << 8 | c;
            Integer v = dict.get(key);
            if (v != null) {
                prefix = v;
                continue;
            }
            code(prefix, size);
            if (next == 4096) {
                code(256, size);
                dict.clear();
                next = 258;
                size = 9;
            } else {
                if (next == 1 << size) size++;
                dict.put(key, next++);
            }
            prefix = c;
        }
        code(prefix, size);
        // the decoder adds an entry after this code too and may widen before the end code
        if (next == 1 << size && size < 12) size++;
        code(257, size);
        if (bits > 0) buf.write(acc);
        byte[] data = buf.toByteArray();
        for (int off = 0; off < data.length; off += 255) {
            int len = Math.min(255, data.length - off);
            out.write(len);
            out.write(data, off, len);
        }
        out.write(0);
    }

    private void code(int c, int size) {
        acc |= c << bits;
        for (bits += size; bits >= 8; bits -= 8) {
            buf.write(acc & 255);
            acc >>>= 8;
        }
    }
}
