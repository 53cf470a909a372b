package com.ralreno.oncon.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ralreno.oncon.R;

/**
 * The app's common title bar. It is the lucky-packet title bar on the common layout, with a
 * loading image beside the title, two centre tabs, a right text switch and a title shadow.
 */
public class TitleView extends com.ralreno.oncon.app.luckypacket.TitleView {

    /** 标题旁的加载动画，调用方取其AnimationDrawable启停 */
    public ImageView loadingImage;

    public TitleView(Context context) {
        super(context);
        initExtras();
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initExtras();
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initExtras();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_title_view;
    }

    private void initExtras() {
        loadingImage = (ImageView) findViewById(R.id.common_title_loading);
        loadingImage.setImageDrawable(createLoadingDrawable());
    }

    /**
     * A dot that grows and fades in turn, drawn without an image resource.
     */
    private AnimationDrawable createLoadingDrawable() {
        AnimationDrawable anim = new AnimationDrawable();
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        int[] alphas = {0x55, 0x88, 0xBB, 0xFF, 0xBB, 0x88};
        for (int alpha : alphas) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.argb(alpha, 0xFF, 0xFF, 0xFF));
            dot.setSize(size * alpha / 0xFF, size * alpha / 0xFF);
            anim.addFrame(dot, 120);
        }
        anim.setOneShot(false);
        return anim;
    }

    /**
     * Shows or hides the right slot with the given text, for example "全选" / "取消全选".
     */
    public void setRightText(boolean visible, String text) {
        rightText.setText(text);
        rightValue = text;
        rightText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows or hides the right text slot, keeping its text.
     */
    public void setRightValueVisible(boolean visible) {
        setRightImgVisible(visible);
    }

    /**
     * Gives the centre title a shadow; color is a colour resource id.
     */
    public void setTitleShadow(float radius, float dx, float dy, int color) {
        centerText.setShadowLayer(radius, dx, dy, getResources().getColor(color));
    }

    /**
     * Replaces the centre title with two tabs; the first starts selected. Tab clicks reach the
     * activity's onClick with ids common_title_Tex_1 and common_title_Tex_2.
     */
    public void setTabTitles(String tab1, String tab2) {
        ColorStateList colors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{Color.WHITE, Color.argb(0x99, 0xFF, 0xFF, 0xFF)});
        tabText1.setText(tab1);
        tabText2.setText(tab2);
        tabText1.setTextColor(colors);
        tabText2.setTextColor(colors);
        tabText1.setSelected(true);
        tabText2.setSelected(false);
        centerLayout.setVisibility(View.GONE);
        centerTabLayout.setVisibility(View.VISIBLE);
    }
}
