package unnamed;

import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Moves the cells of a grid list by dragging (ItemTouchHelper); the screen's Callback says which
 * directions a cell may move and reorders its data.
 */
public class DragTouchHelper extends ItemTouchHelper {

    public DragTouchHelper(Callback callback) {
        super(callback);
    }

    public abstract static class Callback extends ItemTouchHelper.Callback {
    }
}
