/*
 * Turns an image into a grey edge map in place: each inner pixel becomes lighter where brightness
 * is flat and darker where it changes sharply, using a Sobel operator over a luminance copy. The
 * outermost rows and columns are not written.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Paint;

public class EdgeFilter implements ImageFilter
{

	@Override
	public PixelImage apply(final PixelImage source)
	{

		final int width = source.getWidth();
		final int height = source.getHeight();
		final boolean[][] mask = null;

		// One grey Paint per level 0–255, so a result level indexes its colour directly.
		final Paint[] paints = new Paint[256];
		for (int i = 0; i <= 255; ++i)
		{
			Paint p = new Paint();
			p.setColor(Color.rgb(i, i, i));
			paints[i] = p;
		}
		int i, j;

		// Luminance is copied out first so that results written back into source never feed into
		// neighbours still to be read.
		final int[][] src1 = new int[width][height];
		for (j = 0; j < height; ++j)
		{
			for (i = 0; i < width; ++i)
			{
				if (mask != null && !mask[i][j]) continue;
				src1[i][j] = luminance(source.getRed(i, j), source.getGreen(i, j), source.getBlue(i, j));
			}
		}
		// sobel operator
		for (j = 1; j < height - 1; ++j)
		{
			for (i = 1; i < width - 1; ++i)
			{
				if (mask != null && !mask[i][j]) continue;
				// Differences between the j+1 and j-1 sides of the 3×3 block, with the middle
				// weighted twice; gy below does the same across i.
				int gx = -src1[i - 1][j - 1]
					+ src1[i - 1][j + 1]
					+ -2 * src1[i][j - 1]
					+ 2 * src1[i][j + 1]
					+ -src1[i + 1][j - 1]
					+ src1[i + 1][j + 1];

				int gy = src1[i - 1][j - 1]
					+ 2 * src1[i - 1][j]
					+ src1[i - 1][j + 1]
					+ -src1[i + 1][j - 1]
					+ -2 * src1[i + 1][j]
					+ -src1[i + 1][j + 1];
				// Example: neighbours at 0 on the j-1 side and 100 on the j+1 side give gx 400 and
				// gy 0, clamped to 255, so c is 0 (black); a flat area gives c 255 (white).
				int c = 255 - PixelImage.clamp(Math.abs(gx) + Math.abs(gy));
				Paint p = paints[c];
				source.setPixel(i, j, p.getColor());
			}
		}
		return source;
	}

	private int luminance(int r, int g, int b)
	{
		return (int) (0.299d * r + 0.58d * g + 0.11d * b);
	}

}
