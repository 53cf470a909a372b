/*
 * Replaces every pixel's hue with one fixed hue while keeping its saturation and lightness; grey
 * pixels stay grey because toRgb ignores hue when saturation is 0.
 */
package unnamed;

public class HueFilter implements ImageFilter
{
	private float hue;

	public HueFilter(float hue)
	{
		// Clamped to 0–359 degrees.
		this.hue = Math.max(0, Math.min(359, hue));
	}

	@Override
	public PixelImage apply(final PixelImage image)
	{
		HslColor hsl = new HslColor(hue, 0, 0);
		for (int x = 0; x < image.getWidth(); ++x)
		{
			for (int y = 0; y < image.getHeight(); ++y)
			{
				HslColor.fromRgb(image.getRed(x, y), image.getGreen(x, y), image.getBlue(x, y), hsl);
				hsl.hue = hue;
				image.setPixel(x, y, HslColor.toRgb(hsl));
			}
		}

		return image;
	}
}
