package unnamed;

/**
 * Size in pixels of the video frames that are drawn into bitmaps (BitmapFrameBuffer).
 */
public class FrameConfig {

    public static int width = 640;

    public static int height = 480;
}
