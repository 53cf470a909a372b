/*
 * Hides the soft keyboard and both input-bar panels whenever the attached view is touched.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.ralreno.oncon.app.im.ui.common.IMMessageInputBar;
import com.ralreno.oncon.widget.TitleView;

public class InputTouchListener implements View.OnTouchListener {
    IMMessageInputBar inputBar;
    TitleView titleView;
    public InputTouchListener(IMMessageInputBar inputBar){
        this.inputBar = inputBar;
    }
    public InputTouchListener(IMMessageInputBar inputBar, TitleView titleView){
        this.inputBar = inputBar;
        this.titleView = titleView;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        inputBar.hideSoftInput();
        inputBar.toolPanel.setVisibility(View.GONE);
        inputBar.extraPanel.setVisibility(View.GONE);
        // Returning false leaves the touch unconsumed, so the view still scrolls or clicks
        // normally.
        return false;
    }

}
