/*
 * Full-screen popup with a bottom panel holding an optional title, a column of caller-added
 * buttons and a cancel button. The constructor inflates the layout and sets three ways to dismiss:
 * cancel, a release above the panel, and the back key. Callers then call setTitle if wanted, add
 * buttons with addButton, and show the window themselves.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.BottomPopupWindowBtn;
import com.ralreno.oncon.widget.BottomPopupWindowBtnNone;

public class ButtonPopupWindow extends PopupWindow {
    private View rootView;
    private Context context;
    private TextView cancelView, titleView;
    private LinearLayout buttonLayout;

    public ButtonPopupWindow(Activity activity) {
        super(activity);
        context = activity;
        rootView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.bottom_popwindow, null);
        buttonLayout = (LinearLayout) rootView.findViewById(R.id.pop_btn_layout);
        cancelView = (TextView) rootView.findViewById(R.id.btn_cancel);
        titleView = (TextView) rootView.findViewById(R.id.pop_title);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(rootView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height fills the screen so touches above the panel reach rootView's touch listener,
        // which uses them to dismiss.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        setAnimationStyle(R.style.AnimBottom);
        setBackgroundDrawable(null);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // pop_layout's top is in rootView coordinates, the same space as event.getY here;
                // e.g. with the panel top at 900 px, a release at y 400 dismisses and one at 1000
                // does not.
                int height = rootView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returns true so the root keeps receiving move and release events after a press.
                return true;
            }
        });

        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return false;
            }
        });

    }

    /**
     * Call before the first addButton, because that call picks the first button's style from the
     * title's visibility at that moment.
     */
    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
        titleView.setVisibility(View.VISIBLE);
    }

    public void addButton(int labelRes, View.OnClickListener onClickListener, boolean isEnable) {
        // Only the first button varies: with no title shown it uses BottomPopupWindowBtnNone,
        // otherwise BottomPopupWindowBtn, which every later button also uses. Buttons are appended
        // in call order and never removed.
        if (buttonLayout.getChildCount() == 0) {
            if (titleView.getVisibility() == View.VISIBLE) {
                BottomPopupWindowBtn bottomPopupWindowBtn = new BottomPopupWindowBtn(context);
                bottomPopupWindowBtn.textView.setOnClickListener(onClickListener);
                bottomPopupWindowBtn.textView.setText(labelRes);
                buttonLayout.addView(bottomPopupWindowBtn);
            } else {
                BottomPopupWindowBtnNone bottomPopupWindowBtnNone = new BottomPopupWindowBtnNone(context);
                bottomPopupWindowBtnNone.textView.setOnClickListener(onClickListener);
                bottomPopupWindowBtnNone.textView.setText(labelRes);
                buttonLayout.addView(bottomPopupWindowBtnNone);
            }
        } else {
            BottomPopupWindowBtn bottomPopupWindowBtn = new BottomPopupWindowBtn(context);
            bottomPopupWindowBtn.textView.setOnClickListener(onClickListener);
            bottomPopupWindowBtn.textView.setText(labelRes);
            buttonLayout.addView(bottomPopupWindowBtn);
        }
    }

}
