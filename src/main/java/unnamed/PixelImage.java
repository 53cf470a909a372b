/*
 * Wraps an Android Bitmap as an int array that filters read and write, plus an ARGB_8888 output
 * Bitmap of the same size. The constructor loads source pixels with red and blue swapped and alpha
 * forced full; the getters and both setters use that order. Edits stay in the array until
 * pushPixels copies them into output.
 */
package unnamed;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.IntBuffer;

public class PixelImage {
	public Bitmap source;
	public Bitmap output;
	/**
	 * Row-major at y × width + x, with red in bits 0–7, green 8–15, blue 16–23 and alpha 24–31.
	 */
	protected int[] pixels;
	private String format;
	private int width;
	private int height;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copy();
	}

	public PixelImage(Bitmap sourceBitmap) {
		source = sourceBitmap;
		format = "jpg";
		width = sourceBitmap.getWidth();
		height = sourceBitmap.getHeight();
		output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		loadPixels();
	}

	/**
	 * Reloads from the source Bitmap, so pixel edits made on this object are not carried into the
	 * copy.
	 */
	public PixelImage copy() {
		return new PixelImage(source);
	}

	private void loadPixels() {
		pixels = new int[width * height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);

		int r, g, b, i;
		// swap the red and blue channels and force full alpha
		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				i = y * width + x;
				r = (pixels[i] >> 16) & 0xFF;
				g = (pixels[i] >> 8) & 0xFF;
				b = pixels[i] & 0xFF;
				// Example: 0x80112233 becomes 0xFF332211.
				pixels[i] = 0xFF000000 | (b << 16) | (g << 8) | r;
			}
		}
	}

	public void setPixel(int x, int y, int argb) {
		// Takes an ordinary ARGB int, keeps its alpha and green bytes and swaps red and blue into
		// the stored order.
		pixels[y * source.getWidth() + x] = (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16);
	}

	public void setArgb(int x, int y, int r, int g, int b) {
		// Channels must be 0–255, since others carry into neighbouring bytes; subtracting 16777216
		// (0xFF000000) sets full alpha.
		pixels[y * source.getWidth() + x] = (b << 16) - 16777216 + (g << 8) + r;
	}

	/**
	 * output shows no filter result until this runs.
	 */
	public void pushPixels() {
		IntBuffer intBuffer = IntBuffer.wrap(this.pixels);
		output.copyPixelsFromBuffer(intBuffer);
		((Buffer) intBuffer).clear();
	}

	public int getRed(int x, int y) {
		return (getPixels()[y * width + x] & 0x000000FF);
	}

	public int getGreen(int x, int y) {
		return (getPixels()[y * width + x] & 0x0000FF00) >>> 8;
	}

	public int getBlue(int x, int y) {
		return (getPixels()[y * width + x] & 0x00FF0000) >>> 16;
	}

	public Bitmap getOutput() {
		return output;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int[] getPixels() {
		return pixels;
	}

	public static int clamp(int i) {
		return i < 0 ? 0 : i > 255 ? 255 : i;
	}
}
