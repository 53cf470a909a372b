package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import com.ralreno.oncon.widget.GridViewInScrollView;

/**
 * The app grid of one class in the app center lists: as tall as all its rows.
 */
public class AppGridView extends GridViewInScrollView {

    public AppGridView(Context context) {
        super(context);
    }

    public AppGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
