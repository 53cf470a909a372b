/*
 * Holds one process-wide x/y pair that setLast overwrites and reset returns to 0,0.
 */
package unnamed;

public class LastPosition {

    public static int lastX = 0;
    public static int lastY = 0;

    public static void setLast(int x, int y) {
        LastPosition.lastX = x;
        LastPosition.lastY = y;
    }

    public static void reset() {
        lastX = 0;
        lastY = 0;
    }
}
