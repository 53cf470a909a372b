/*
 * Colourises an image: each pixel is redrawn with the hue of one chosen colour and a saturation
 * scaled by strength, while its lightness comes from its own luminance. The constructor does the
 * colour work once, fixing hue and saturation and filling a 256-entry table from luminance to
 * slightly boosted lightness. apply then only reads the table and converts HSL back to RGB per
 * pixel. The static helpers handle hue as a fraction from 0 to 1.
 */
package unnamed;

import android.graphics.Color;

public class HslAdjustFilter implements ImageFilter {
	/**
	 * Lightness 0–1 for each integer luminance 0–255, indexed by luminance().
	 */
	double[] lookupTable = new double[256];
	/**
	 * After construction strength holds the saturation applied to every output pixel.
	 */
	double hue, strength;

	/**
	 * @param color    colour whose hue and saturation are used
	 * @param strength 0 - 255
	 */
	public HslAdjustFilter(int color, int strength) {
		// toHsl returns {hue, lightness, saturation}, so hsl[2] is the saturation; the h and l
		// arguments are overwritten or ignored inside toHsl.
		double[] hsl = toHsl(color, this.hue, 0, this.strength);
		this.hue = hsl[0];
		double s = hsl[1];
		this.strength = hsl[2];
		// Saturation scales with the square of strength/255, e.g. saturation 0.8 at strength 128
		// gives 0.8 × 0.502² ≈ 0.20, capped at 1.
		double str = strength / 255d;
		this.strength = this.strength * str * str;
		this.strength = this.strength < 1d ? this.strength : 1d;

		for (int luminance = 0; luminance < 256; luminance++) {
			hsl = toHsl(Color.rgb(luminance, luminance, luminance), 0, 0, 0);
			double h = hsl[0];
			double l = hsl[1];
			double s0 = hsl[2];
			// Boost factor peaks at 1 + 1/9 for strength 128 and falls to about 1 at 0 or 255;
			// e.g. luminance 200 at strength 128 gives 0.784 × 1.111 ≈ 0.871.
			l *= (double) (128 - Math.abs(strength - 128)) / 128d / 9d + 1.0d;
			lookupTable[luminance] = l < 1.0d ? l : 1.0d;
		}
	}

	/**
	 * Alpha bits are masked off; the returned array is {hue 0–1, lightness 0–1, saturation 0–1},
	 * and grey input returns hue and saturation 0.
	 */
	static double[] toHsl(int rgb, double h, double s, double l) {
		double r, g, b;

		int red = (rgb & 0xFF0000) >> 16;
		int green = (rgb & 0x00FF00) >> 8;
		int blue = rgb & 0x0000FF;

		int max = Math.max(red, Math.max(green, blue)), min = Math.min(red, Math.min(green, blue));
		l = (max + min) / 2d / 255d;
		if (max == min) {
			// achromatic
			return new double[]{0, l, 0};
		} else {
			r = red / 255d;
			g = green / 255d;
			b = blue / 255d;
			double maxValue = max / 255d;
			double minValue = min / 255d;
			double d = maxValue - minValue;
			s = d / (l < 0.5 ? maxValue + minValue : 2d - maxValue - minValue);

			// Sector offsets 0, 2 and 4 for red, green and blue maxima; magenta (255,0,255) gives
			// -1, then -1/6, wrapped to 5/6.
			h = red == max ? (g - b) / d : green == max ? (b - r) / d + 2d : (r - g) / d + 4d;
			h = h / 6d;

			h = h < 0 ? h + 1 : h;
		}

		return new double[]{h, l, s};
	}

	static int toRgb(double r, double g, double b) {
		return Color.rgb(PixelImage.clamp((int) (r * 255d)), PixelImage.clamp((int) (g * 255d)),
				PixelImage.clamp((int) (b * 255d)));
	}

	/**
	 * Takes h as a fraction 0–1; zero saturation yields grey. h is scaled to sextants, and red and
	 * blue are read two sextants either side of green.
	 */
	static int hslToRgb(double h, double l, double s) {
		if (s > 0 || s < 0) {
			double temp2 = l > 0.5d ? l + s - l * s : l * (s + 1);
			double temp1 = 2d * l - temp2;
			h *= 6d;
			return toRgb(hueToChannel(temp1, temp2, h + 2d), hueToChannel(temp1, temp2, h),
					hueToChannel(temp1, temp2, h - 2d));
		}
		return toRgb(l, l, l);
	}

	// NTSC luminance weights
	static int luminance(int r, int g, int b) {
		// Weights sum to 100, so channels 0–255 give 0–255, a valid lookupTable index.
		return (r * 30 + g * 59 + b * 11) / 100;
	}

	/**
	 * h is in sextants; hslToRgb passes values from -2 to 8, so one wrap brings it into 0–6. Rises
	 * over 0–1, holds v2 until 3, falls until 4, then v1.
	 */
	static double hueToChannel(double v1, double v2, double h) {
		if (h > 6d) {
			h -= 6d;
		} else if (h < 0) {
			h += 6d;
		}
		if (h < 1) {
			return v1 + (v2 - v1) * h;
		} else if (h < 3) {
			return v2;
		} else if (h < 4) {
			return v1 + (v2 - v1) * (4d - h);
		} else {
			return v1;
		}
	}

	@Override
	public PixelImage apply(final PixelImage source) {
		for (int x = 0; x < source.getWidth(); ++x) {
			for (int y = 0; y < source.getHeight(); ++y) {
				int r = source.getRed(x, y);
				int g = source.getGreen(x, y);
				int b = source.getBlue(x, y);

				double l = this.lookupTable[luminance(r, g, b)];
				int color = hslToRgb(this.hue, l, this.strength);
				source.setPixel(x, y, color);
			}
		}
		return source;
	}
}
