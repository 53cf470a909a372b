/*
 * Mutable HSL colour with hue in degrees and saturation and lightness as fractions 0–1, plus
 * static conversions to and from RGB. fromRgb fills an existing instance, so one object can be
 * reused per pixel.
 */
package unnamed;

public class HslColor {
	public float hue;
	public float saturation;
	public float lightness;

	public HslColor(float h, float s, float l) {
		hue = h;
		saturation = s;
		lightness = l;
	}

	public static int toRgb(HslColor hsl) {
		int red, green, blue;
		if (hsl.saturation == 0) {
			red = green = blue = (int) (255 * hsl.lightness);
		} else {
			double p2 = hsl.lightness < 0.5
				? hsl.lightness * (1 + hsl.saturation)
				: (hsl.lightness + hsl.saturation - hsl.lightness * hsl.saturation);
			double p1 = 2 * hsl.lightness - p2;
			double h = hsl.hue / 360.0;
			red = (int) (255 * hueToChannel(p1, p2, h + 1.0 / 3.0));
			green = (int) (255 * hueToChannel(p1, p2, h));
			blue = (int) (255 * hueToChannel(p1, p2, h - 1.0 / 3.0));
		}
		// -16777216 is 0xFF000000, so the result is an opaque ARGB int; channel values are
		// truncated, not rounded.
		return (red << 16) - 16777216 + (green << 8) + blue;
	}

	/**
	 * Hue is stored as whole degrees by the int cast; equal channels give hue 0 and saturation 0.
	 * Example: pure green (0,255,0) gives lightness 0.5, saturation 1, h 1/3 and hue 120.
	 */
	public static void fromRgb(int r, int g, int b, HslColor hsv)
	{
		double red = r / 255.0;
		double green = g / 255.0;
		double blue = b / 255.0;

		double min = Math.min(Math.min(red, green), blue);
		double max = Math.max(Math.max(red, green), blue);

		double delta = max - min;
		double sum = max + min;
		hsv.lightness = (float) sum / 2;

		if (delta == 0)
		{
			hsv.hue = 0;
			hsv.saturation = 0.0f;
		}
		else
		{
			hsv.saturation = (float) (delta / (hsv.lightness < 0.5 ? (sum) : (2 - max - min)));
			double h;
			double deltaR = (((max - red) / 6) + (delta / 2)) / delta;
			double deltaG = (((max - green) / 6) + (delta / 2)) / delta;
			double deltaB = (((max - blue) / 6) + (delta / 2)) / delta;

			if (red == max)
			{
				h = deltaB - deltaG;
			}
			else if (green == max)
			{
				h = (1.0 / 3.0) + deltaR - deltaB;
			}
			else
			{
				h = (2.0 / 3.0) + deltaG - deltaR;
			}

			if (h < 0) h += 1;
			if (h > 1) h -= 1;
			hsv.hue = (int) (h * 360.0);
		}

	}

	//helper for toRgb
	private static double hueToChannel(double p, double q, double t) {
		// t is a hue fraction shifted by up to 1/3, so one wrap brings it into 0–1; output rises
		// over the first sixth, holds q until one half, falls until two thirds and stays p after.
		if (t < 0.0) ++t;
		if (t > 1.0) --t;
		if (t * 6 < 1) return p + (q - p) * 6 * t;
		if (t * 2 < 1) return q;
		if (t * 3 < 2) return p + (q - p) * (2.0 / 3.0 - t) * 6;
		return p;
	}
}
