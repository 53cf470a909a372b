/*
 * Contract for filters applied to a PixelImage, with a helper that clamps values to the 0–255
 * channel range.
 */
package unnamed;

public interface ImageFilter
{

	PixelImage apply(final PixelImage source);

	class Clamp
	{
		/**
		 * Rounds half up after clamping: 254.6 gives 255, -3 gives 0; NaN fails the value < max
		 * test and gives 255.
		 */
		public static int toChannel(double v)
		{
			return (int) (clamp(v, 0.0, 255.0) + 0.5);
		}

		public static double clamp(double value, double min, double max)
		{
			return value < max ? (value > min ? value : min) : max;
		}
	}
}
