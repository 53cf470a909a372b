/*
 * Allocates three full-frame ARGB_8888 bitmaps sized from FrameConfig, plus one int array for a
 * frame's pixels, and frees them on release. At four bytes per pixel, each bitmap takes width ×
 * height × 4 bytes.
 */
package unnamed;

import android.graphics.Bitmap;

public class BitmapFrameBuffer {
	private Bitmap[] bitmaps = null;
	private int[] pixels = null;
	private int currentIndex;
	private int lastIndex;
	private final int bufferCount = 3;

	public BitmapFrameBuffer() {
		bitmaps = new Bitmap[bufferCount];
		for (int i = 0; i<bitmaps.length; i++) {
			bitmaps[i] = Bitmap.createBitmap(FrameConfig.width, FrameConfig.height,
					Bitmap.Config.ARGB_8888);
		}

		pixels = new int[FrameConfig.width * FrameConfig.height];
		currentIndex = 0;
		lastIndex = 0;
		frameCount = 0;
	}

	public void release() {
		pixels = null;
		for (int i = 0; i<bitmaps.length; i++) {
		    bitmaps[i].recycle();
		}
	}

	private int frameCount;
}
