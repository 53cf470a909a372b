package unnamed;

import android.graphics.Bitmap;

/**
 * A pen for drawing on a picture: its tip image, mode, width and colour.
 */
public class Brush {

    public enum BrushType {
        /** Clears what was drawn. */
        ERASER,
        /** A free-hand stroke in one colour. */
        CASUAL_WATER
    }

    private Bitmap bitmap;
    private int mode;
    private int width;
    private int color;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
