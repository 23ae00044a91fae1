package com.lorrorix.kingsuper.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Blurs bitmaps (for header backgrounds) on a background thread, one at a time.
 */
public class BitmapBlurUtil {
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Sends the blurred copy to the handler as msg.obj, a Drawable. The source is copied at once,
	 * so the caller may recycle it when the message arrives.
	 */
	public static void addTask(Bitmap bitmap, final Handler handler) {
		final Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 8),
				Math.max(1, bitmap.getHeight() / 8), true);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.obj = new BitmapDrawable(blur(small, 3));
				handler.sendMessage(msg);
			}
		});
	}

	/** Two box-blur passes of the given radius. */
	private static Bitmap blur(Bitmap source, int r) {
		int w = source.getWidth(), h = source.getHeight();
		int[] p = new int[w * h];
		source.getPixels(p, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 2; pass++) {
			int[] out = new int[p.length];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int a = 0, red = 0, g = 0, b = 0, n = 0;
					for (int dy = -r; dy <= r; dy++) {
						for (int dx = -r; dx <= r; dx++) {
							int c = p[Math.min(h - 1, Math.max(0, y + dy)) * w + Math.min(w - 1, Math.max(0, x + dx))];
							a += c >>> 24;
							red += (c >> 16) & 0xff;
							g += (c >> 8) & 0xff;
							b += c & 0xff;
							n++;
						}
					}
					out[y * w + x] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
				}
			}
			p = out;
		}
		return Bitmap.createBitmap(p, w, h, Bitmap.Config.ARGB_8888);
	}
}
