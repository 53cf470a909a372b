/*
 * Computes a bitmap decode sample size from the image size and two optional limits, where -1 turns
 * a limit off. The initial size is the larger of the pixel-budget ratio and the short-side ratio.
 * It is then rounded up to a power of two when 8 or below, or to a multiple of 8 above that.
 */
package unnamed;

public class SampleSizeCalculator {

    public static int computeSampleSize(int width, int height, int minSideLength, int maxNumOfPixels) {

        int initialSize = computeInitialSampleSize(width, height, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = roundUpToPowerOfTwo(initialSize);
        } else {
            // E.g. an initial size of 5 rounds up to 8, while 13 becomes (13+7)/8*8 = 16.
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    private static int computeInitialSampleSize(int width, int height, int minSideLength,
            int maxNumOfPixels) {
        int lowerBound = 1;

        if (maxNumOfPixels == -1 && minSideLength == -1) {
            return 1;
        }

        if (maxNumOfPixels != -1) {
            // E.g. 4000x3000 with maxNumOfPixels 1000000 gives sqrt(12) ≈ 3.46, so the ceiling
            // makes 4.
            lowerBound = (int) Math.ceil(Math.sqrt((float) (width * height) / maxNumOfPixels));
        }

        if (minSideLength == -1) {
            return lowerBound;
        }

        return Math.max(Math.min(width / minSideLength, height / minSideLength), lowerBound);
    }

    // 向上取整到2的幂，超出范围时返回1
    final private static int roundUpToPowerOfTwo(int i) {
        if (i > 0 && i <= 1073741824) {
            i -= 1;
            i |= (i >> 16);
            i |= (i >> 8);
            i |= (i >> 4);
            i |= (i >> 2);
            i |= (i >> 1);
            return i + 1;
        }
        return 1;
    }

}
