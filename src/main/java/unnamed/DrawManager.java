package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import cn.jarlen.photoedit.scrawl.DrawingBoardView;

/**
 * Runs the doodle board of the photo editor: puts the picture on the board and hands it the pen
 * picked in the tool bar.
 */
public class DrawManager {

    private final Context context;
    private final DrawingBoardView board;

    public DrawManager(Context context, DrawingBoardView board, Bitmap picture) {
        this.context = context;
        this.board = board;
        board.setBackgroundBitmap(picture);
    }

    /** A pen from the brush: its picture, colour and width. */
    public void addPen(PenStyle.Mode mode, Brush brush) {
        board.setPaint(PenStyle.createPaint(mode, brush.getBitmap(), brush.getColor(), brush.getWidth()));
    }

    /** A pen from its picture and colour, the width taken from the picture. */
    public void addPen(PenStyle.Mode mode, Bitmap penBitmap, int color) {
        board.setPaint(PenStyle.createPaint(mode, penBitmap, color, 0));
    }

    /** The picture with the strokes drawn so far. */
    public Bitmap getBitmap() {
        return board.getBitmap();
    }
}
