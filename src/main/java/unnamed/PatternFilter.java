/*
 * Brightens one colour channel per pixel according to a tile pattern chosen by mode: each pattern
 * entry names red, green or blue, and that channel is doubled and clamped to 255 while the other
 * two are kept.
 */
package unnamed;

public class PatternFilter implements ImageFilter {
	private int mode;
	private int[] pattern = null;

	/**
	 * Only mode 1 gets a non-empty pattern, {0, 1, 2}, where 0 is red, 1 green and 2 blue; 0, 2
	 * and every other value get an empty one.
	 */
	public PatternFilter(int mode) {
		this.mode = mode;
		switch (this.mode) {
			case 0:
				this.pattern = new int[]{};
				break;
			case 1:
				this.pattern = new int[]{0, 1, 2};
				break;
			case 2:
				this.pattern = new int[]{};
				break;
			default:
				this.pattern = new int[]{};
				break;
		}
	}

	@Override
	public PixelImage apply(final PixelImage source) {
		int[] modesW = new int[]{};
		int[] modesH = new int[]{};
		int x, y, r, g, b;
		for (x = 0; x < source.getWidth(); ++x) {
			for (y = 0; y < source.getHeight(); ++y) {
				r = source.getRed(x, y);
				g = source.getGreen(x, y);
				b = source.getBlue(x, y);
				int modeW = modesW[this.mode];
				int modeH = modesH[this.mode];
				// Position within a modeW-by-modeH tile; e.g. modeW 3 and modeH 1 reduce it to x
				// mod 3, so columns cycle red, green, blue.
				int index = ((y % modeH) * modeW) + (x % modeW);
				int channel = this.pattern[index];
				// Example: red 150 becomes 255 and 100 becomes 200.
				r = channel == 0 ? Clamp.toChannel(r * 2) : r;
				g = channel == 1 ? Clamp.toChannel(g * 2) : g;
				b = channel == 2 ? Clamp.toChannel(b * 2) : b;
				source.setArgb(x, y, r, g, b);
			}
		}
		return source;
	}

	/**
	 * Mode numbers for the constructor; MODE_3 falls to its default branch.
	 */
	public static class PatternModes {
		public static int MODE_0 = 0;
		public static int MODE_1 = 1;
		public static int MODE_2 = 2;
		public static int MODE_3 = 3;
	}
}
