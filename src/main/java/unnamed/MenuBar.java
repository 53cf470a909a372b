/*
 * Wraps the views of a shared navigation bar: a left back-icon or text button, a centred title,
 * and a right more-icon or text button. bind looks the views up in an activity, and each setter
 * calls updateButtons with null or 0 for the parts it leaves alone. Because updateButtons skips
 * any side that lacks content or a listener, one setter never clears what another has set.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * 导航栏简单封装
 * <BR/>
 *     左侧键：返回图标按钮/文字按钮<br/>
 *     标题文字<br/>
 *     右侧键：更多图标按钮/文字按钮<br/>
 *
 */
public class MenuBar {
    public Button backButton;//返回按钮，为左侧键
    public Button moreButton;//列表按钮，为右侧键

    public View leftLayout;//左按钮容器
    public Button leftButton;//左文字按钮

    public View rightLayout;//右容器
    public Button rightButton;//右文字按钮
    public TextView rightText;//右文字的按钮组件封装
    public TextView titleView;//标题文字

    public View wholeLayout;//整个菜单工具栏


    /**
     * Call this after the activity's content view is set; each field comes from findViewById, and
     * an id missing from the layout leaves that field null.
     */
    public static MenuBar bind(Activity activity) {
        MenuBar menuBar = new MenuBar();
        menuBar.wholeLayout = activity.findViewById(R.id.menu_bar_whole_layout);
        menuBar.leftLayout = activity.findViewById(R.id.menu_bar_left_btn_layout);
        menuBar.backButton = (Button) activity.findViewById(R.id.menu_bar_back_btn);
        menuBar.leftButton = (Button) activity.findViewById(R.id.menu_bar_left_btn);
        menuBar.rightLayout = activity.findViewById(R.id.menu_bar_right_btn_layout);
        menuBar.rightText = (TextView) activity.findViewById(R.id.right_textview);
        menuBar.moreButton = (Button) activity.findViewById(R.id.menu_bar_more_btn);
        menuBar.rightButton = (Button) activity.findViewById(R.id.menu_bar_right_btn);
        menuBar.titleView = (TextView) activity.findViewById(R.id.menu_bar_title);
        return menuBar;
    }

    /**
     * 设置左侧按钮
     *
     * @param text    使用文字按钮
     * @param iconRes 或使用图标按钮
     * @param li      点击事件
     */
    public void setLeftButton(String text, int iconRes, View.OnClickListener li) {
        updateButtons(text, iconRes, li, null, null, 0, null);
    }

    /**
     * 设置右侧按钮
     *
     * @param text    使用文字按钮
     * @param iconRes 或使用图标按钮
     * @param li      点击事件
     */
    public void setRightButton(String text, int iconRes, View.OnClickListener li) {
        updateButtons(null, 0, null, null, text, iconRes, li);
    }

    /**
     * 设置中间标题
     */
    public void setTitle(CharSequence title) {
        updateButtons(null, 0, null, title, null, 0, null);
    }

    public void updateButtons(String leftText, int leftIcon, View.OnClickListener leftClickListener,
                              CharSequence title,
                              String rightText, int rightIcon, View.OnClickListener rightClickListener
    ) {

        //左侧按钮
        if ((!TextUtils.isEmpty(leftText) || leftIcon != 0)
                && leftClickListener != null
                && leftLayout != null) {
            leftLayout.setOnClickListener(leftClickListener);
            if (TextUtils.isEmpty(leftText)) {
                backButton.setBackgroundResource(leftIcon);
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(leftClickListener);
                leftButton.setVisibility(View.GONE);
            } else {
                leftButton.setText(leftText);
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setOnClickListener(leftClickListener);
                backButton.setVisibility(View.GONE);
            }
        }
        //右侧按钮
        if ((!TextUtils.isEmpty(rightText) || rightIcon != 0)
                && rightClickListener != null
                && rightLayout != null) {
            rightLayout.setOnClickListener(rightClickListener);
            if (TextUtils.isEmpty(rightText)) {
                if(rightIcon!=0){
                    moreButton.setBackgroundResource(rightIcon);
                    moreButton.setVisibility(View.VISIBLE);
                    moreButton.setOnClickListener(rightClickListener);
                    rightButton.setVisibility(View.GONE);
                }
            } else {
                rightButton.setText(rightText);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(rightClickListener);
                moreButton.setVisibility(View.GONE);
            }
        }
        // An empty or null title leaves the current title as it is instead of clearing it.
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        // Only switches between VISIBLE and GONE; a bar that is INVISIBLE stays that way through
        // both hide and show.
        if (wholeLayout != null && wholeLayout.getVisibility() == View.VISIBLE) {
            wholeLayout.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (wholeLayout != null && wholeLayout.getVisibility() == View.GONE) {
            wholeLayout.setVisibility(View.VISIBLE);
        }
    }
}
