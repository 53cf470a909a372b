/*
 * Converts every pixel in place to grey with weights 0.3, 0.59 and 0.11, which sum to 1, and
 * returns the same image.
 */
package unnamed;

public class GrayscaleFilter implements ImageFilter
{
	@Override
	public PixelImage apply(final PixelImage source)
	{
		for (int x = 0; x < source.getWidth(); ++x)
		{
			for (int y = 0; y < source.getHeight(); ++y)
			{
				int r = source.getRed(x, y);
				int g = source.getGreen(x, y);
				int b = source.getBlue(x, y);
				int l = (int) (0.3 * r + 0.59 * g + 0.11 * b);
				source.setArgb(x, y, l, l, l);
			}
		}
		return source;
	}
}
