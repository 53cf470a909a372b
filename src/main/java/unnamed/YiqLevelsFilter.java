package unnamed;

public class YiqLevelsFilter implements ImageFilter {
	/**
	 * Defaults match the value spans of the conversion: y 0–1, i and q -0.5 to 0.5.
	 */
	private Range inYRange = new Range(0.0f, 1.0f);
	private Range inIRange = new Range(-0.5f, 0.5f);
	private Range inQRange = new Range(-0.5f, 0.5f);
	private Range outYRange = new Range(0.0f, 1.0f);
	private Range outIRange = new Range(-0.5f, 0.5f);
	private Range outQRange = new Range(-0.5f, 0.5f);

	/**
	 * The Range is stored by reference and scales are computed in each apply, so later changes to
	 * its public fields affect later calls.
	 */
	public YiqLevelsFilter(Range i) {
		this.inIRange = i;
	}

	public YiqLevelsFilter(Range i, Range q) {
		this.inIRange = i;
		this.inQRange = q;
	}

	@Override
	public PixelImage apply(final PixelImage source) {
		RgbColor rgb = new RgbColor();
		YiqColor yiq = new YiqColor();
		float yIn, yScale, yOffset, iIn, iScale, iOffset, qScale, qOffset;

		// Scale and offset map the input limits onto the output limits. With equal limits every
		// value is at or beyond them, so the zero fallback is never used in the linear branch and
		// no division by zero occurs.
		if (this.inYRange.max != this.inYRange.min) {
			yScale = (this.outYRange.max - this.outYRange.min) / (this.inYRange.max - this.inYRange.min);
			yOffset = this.outYRange.min - (this.inYRange.min * yScale);
		} else {
			yScale = 0f;
			yOffset = 0f;
		}

		// I
		if (this.inIRange.max != this.inIRange.min) {
			iScale = (this.outIRange.max - this.outIRange.min) / (this.inIRange.max - this.inIRange.min);
			iOffset = this.outIRange.min - (this.inIRange.min * iScale);
		} else {
			iScale = 0f;
			iOffset = 0f;
		}

		// Q
		if (this.inQRange.max != this.inQRange.min) {
			qScale = (this.outQRange.max - this.outQRange.min) / (this.inQRange.max - this.inQRange.min);
			qOffset = this.outQRange.min - (this.inQRange.min * qScale);
		}
		else {
			qScale = 0f;
			qOffset = 0f;
		}

		for (int x = 0; x < source.getWidth(); ++x) {
			for (int y = 0; y < source.getHeight(); ++y) {
				rgb.red = source.getRed(x, y);
				rgb.green = source.getGreen(x, y);
				rgb.blue = source.getBlue(x, y);

				yiq = YiqColor.rgbToYiq(rgb, yiq);
				if (yiq.y >= this.inYRange.max) {
					yiq.y = this.outYRange.max;
				} else if (yiq.y <= this.inYRange.min) {
					yiq.y = this.outYRange.min;
				} else {
					yIn = yiq.y;
					yiq.y = (yIn * yScale) + yOffset;
				}
				if (yiq.i >= this.inIRange.max) {
					yiq.i = this.outIRange.max;
				} else if (yiq.i <= this.inIRange.min) {
					yiq.i = this.outIRange.min;
				} else {
					iIn = yiq.i;
					yiq.i = (iIn * iScale) + iOffset;
				}
				if (yiq.q >= this.inQRange.max) {
					yiq.q = this.outQRange.max;
				} else if (yiq.q <= this.inQRange.min) {
					yiq.q = this.outQRange.min;
				} else {
					iIn = yiq.q;
					yiq.q = (iIn * qScale) + qOffset;
				}
				// rgb and yiq are reused for every pixel; each conversion fills and returns the
				// object passed in.
				rgb = YiqColor.yiqToRgb(yiq, rgb);
				source.setArgb(x, y, rgb.red, rgb.green, rgb.blue);
			}
		}
		return source;
	}

	static class RgbColor {
		public int red;
		public int green;
		public int blue;
	}

	public static class YiqColor {
		public short yIndex = 0;
		public short iIndex = 1;
		public short qIndex = 2;
		public float y;
		public float i;
		public float q;

		public static YiqColor rgbToYiq(RgbColor rgb, YiqColor yiq) {
			float red = rgb.red / 255.0f;
			float green = rgb.green / 255.0f;
			float blue = rgb.blue / 255.0f;

			yiq.y = (float) ((0.2989 * red) + (0.5866 * green) + (0.1145 * blue));
			yiq.i = (float) ((-0.1687 * red) + (-0.3313 * green) + (0.5000 * blue));
			yiq.q = (float) ((0.5000 * red) + (-0.4184 * green) + (-0.0816 * blue));
			return yiq;
		}

		/**
		 * Each channel is clamped to 0–1 before scaling and then truncated, so results stay within
		 * 0–255.
		 */
		public static RgbColor yiqToRgb(YiqColor yiq, RgbColor rgb) {
			float red = Math.max(0.0f, Math.min(1.0f, (float) (yiq.y + ((yiq.i * 0.0000) + (yiq.q * 1.4022)))));
			float green = Math.max(0.0f, Math.min(1.0f, (float) (yiq.y - yiq.i * 0.3456 - yiq.q * 0.7145)));
			float blue = Math.max(0.0f, Math.min(1.0f, (float) (yiq.y + ((yiq.i * 1.7710) + (yiq.q * 0.0000)))));

			rgb.red = (int) (red * 255.0f);
			rgb.green = (int) (green * 255.0f);
			rgb.blue = (int) (blue * 255.0f);
			return rgb;
		}
	}

	/**
	 * Mutable min–max pair; the code does not check that min is below max.
	 */
	public static class Range {
		public float min;
		public float max;

		public Range(float min, float max) {
			this.min = min;
			this.max = max;
		}
	}
}
