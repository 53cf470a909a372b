/*
 * Title bar with left, center and right slots, two secondary side slots and a center tab area. It
 * is configured from XML attributes and can be changed later through setters. The constructors
 * read the attributes into fields; initViews then inflates getLayoutId into this view, finds the
 * child views, and shows or hides each slot based on those fields. Text setters store the new
 * value immediately but apply it to the TextView through UiHandler messages, so the text changes
 * when the handler's looper runs, while visibility changes at once. Image setters use the slot
 * TextView's background and, inside a skin BaseActivity, register that view through
 * dynamicAddSkinEnableView.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.feng.skin.manager.base.BaseActivity;

import com.ralreno.oncon.R;

import unnamed.AppConfig2;
import unnamed.StringUtils;

public class TitleView extends RelativeLayout {

    protected TextView leftText;
    protected TextView leftText2;
    protected TextView rightText;
    protected TextView rightText2;
    protected TextView centerText;
    public ImageView centerImage;
    protected LinearLayout centerLayout;
    protected RelativeLayout titleBar;
    protected LinearLayout centerTabLayout;
    protected TextView tabText1;
    protected TextView tabText2;
    /**
     * 0 means no image, and the same holds for leftImageRes and bgRes. getResourceId returns 0
     * when the attribute is absent, and 0 is never a valid Android resource id.
     */
    protected int rightImageRes = 0;
    protected int leftImageRes = 0;
    protected String centerValue = "";
    protected String rightValue = "";
    protected String rightValue2 = "";
    protected String leftValue = "";
    protected String leftValue2 = "";
    protected String centerValueAlt = "";
    protected String centerValueAlt2 = "";
    protected int bgRes = 0;
    /**
     * Created during field initialization, before any constructor body runs, so it already exists
     * when initViews and the setters post to it. The no-argument Handler constructor binds it to
     * the looper of the thread that builds the view.
     */
    private UiHandler handler = new UiHandler();

    private View statusBar;
    /**
     * Kept so the image setters can check whether it is a skin BaseActivity.
     */
    private Context context;

    public TitleView(Context context) {
        super(context);
        initViews(context);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An attribute missing from the XML leaves its field at 0, or at null for strings, and
        // initViews then hides that slot.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleViewAttrs);
        rightImageRes = array.getResourceId(R.styleable.TitleViewAttrs_rightImageSrc, 0);
        leftImageRes = array.getResourceId(R.styleable.TitleViewAttrs_leftImageSrc, 0);
        // getString returns null when an attribute is absent, so these fields can be null despite
        // their "" defaults. StringUtils.isEmpty is relied on to handle that case.
        centerValue = array.getString(R.styleable.TitleViewAttrs_centerValue);
        rightValue = array.getString(R.styleable.TitleViewAttrs_rightValue);
        rightValue2 = array.getString(R.styleable.TitleViewAttrs_rightValue2);
        leftValue = array.getString(R.styleable.TitleViewAttrs_leftValue);
        leftValue2 = array.getString(R.styleable.TitleViewAttrs_leftValue2);
        centerValueAlt = array.getString(R.styleable.TitleViewAttrs_centerValue);
        centerValueAlt2 = array.getString(R.styleable.TitleViewAttrs_centerValue);
        bgRes = array.getResourceId(R.styleable.TitleViewAttrs_bg, 0);
        initViews(context);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleViewAttrs);
        rightImageRes = array.getResourceId(R.styleable.TitleViewAttrs_rightImageSrc, 0);
        leftImageRes = array.getResourceId(R.styleable.TitleViewAttrs_leftImageSrc, 0);
        centerValue = array.getString(R.styleable.TitleViewAttrs_centerValue);
        rightValue = array.getString(R.styleable.TitleViewAttrs_rightValue);
        rightValue2 = array.getString(R.styleable.TitleViewAttrs_rightValue2);
        leftValue = array.getString(R.styleable.TitleViewAttrs_leftValue);
        leftValue2 = array.getString(R.styleable.TitleViewAttrs_leftValue2);
        centerValueAlt = array.getString(R.styleable.TitleViewAttrs_centerValue);
        centerValueAlt2 = array.getString(R.styleable.TitleViewAttrs_centerValue);
        bgRes = array.getResourceId(R.styleable.TitleViewAttrs_bg, 0);
        initViews(context);
    }

    public void setRightImageOnClickListener(OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }

    public void setLeftImageOnClickListener(OnClickListener listener) {
        leftText.setOnClickListener(listener);
    }

    /**
     * The layout inflated into the bar; it must hold every view id that initViews looks up.
     */
    protected int getLayoutId() {
        return R.layout.app_luckypacket_title;
    }

    private void initViews(Context context) {
        this.context = context;
        // Adds the layout's children directly to this view. Every findViewById call below depends
        // on the ids that this layout contains.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
        leftText = (TextView) findViewById(R.id.common_title_TV_left);
        leftText2 = (TextView) findViewById(R.id.common_title_TV_left2);
        rightText = (TextView) findViewById(R.id.common_title_TV_right);
        rightText2 = (TextView) findViewById(R.id.common_title_TV_right2);
        centerText = (TextView) findViewById(R.id.common_title_TV_center);
        centerImage = (ImageView) findViewById(R.id.common_title_IV_center);
        centerLayout = (LinearLayout) findViewById(R.id.common_title_TV_center_linear);
        titleBar = (RelativeLayout) findViewById(R.id.common_title_RL);
        centerTabLayout = (LinearLayout) findViewById(R.id.common_title_TV_center_linear_tab);
        tabText1 = (TextView) findViewById(R.id.common_title_Tex_1);
        tabText2 = (TextView) findViewById(R.id.common_title_Tex_2);

        statusBar = findViewById(R.id.fake_status_bar);
        // When the fake status bar is shown, titleBar's existing layout params get a taller
        // height. This happens during construction, before the first layout, so the bar is first
        // measured with the new height.
        if (AppConfig2.showFakeStatusBar) {
            statusBar.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp =  titleBar.getLayoutParams();
            lp.height = getContext().getResources().getDimensionPixelSize(R.dimen.title_bar_height_has_statusbar);
        }

        // INVISIBLE rather than GONE keeps the center slot's space when there is no title.
        if (!StringUtils.isEmpty(centerValue)) {
            centerText.setText(centerValue);
            centerText.setVisibility(View.VISIBLE);
        } else {
            centerText.setVisibility(View.INVISIBLE);
        }

        // The right slot is shown if it has text, an image, or both. When it has both, the image
        // is the background behind the text.
        if (!StringUtils.isEmpty(rightValue) || rightImageRes != 0) {

            if (!StringUtils.isEmpty(rightValue)) {
                rightText.setText(rightValue);
            }

            if (rightImageRes != 0) {
                rightText.setBackgroundResource(rightImageRes);
                // In a skin BaseActivity, the view, its "background" attribute and the resource
                // are passed to dynamicAddSkinEnableView, as the image setters below also do.
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dynamicAddSkinEnableView(rightText, "background", rightImageRes);
                }
            }
            rightText.setVisibility(View.VISIBLE);
        } else {
            rightText.setVisibility(View.INVISIBLE);
        }

        if (!StringUtils.isEmpty(rightValue2)) {
            rightText2.setText(rightValue2);
            rightText2.setVisibility(View.VISIBLE);
        } else {
            rightText2.setVisibility(View.INVISIBLE);
        }

        if (!StringUtils.isEmpty(leftValue) || leftImageRes != 0) {

            if (!StringUtils.isEmpty(leftValue)) {
                leftText.setText(leftValue);
            }
            if (leftImageRes != 0) {
                leftText.setBackgroundResource(leftImageRes);
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dynamicAddSkinEnableView(leftText, "background", leftImageRes);
                }
            }
            leftText.setVisibility(View.VISIBLE);
        } else {
            leftText.setVisibility(View.INVISIBLE);
        }

        // The secondary left slot collapses with GONE when it is empty. In both branches the
        // center block gets 8 raw pixels of left padding, and when the slot is absent the block is
        // also centered both ways.
        if (!StringUtils.isEmpty(leftValue2)) {
            leftText2.setText(leftValue2);
            centerLayout.setPadding(8, 0, 0, 0);
            leftText2.setVisibility(View.VISIBLE);
        } else {
            leftText2.setVisibility(View.GONE);
            centerLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            centerLayout.setPadding(8, 0, 0, 0);
        }

        // Applied last, and to the inner titleBar rather than to this view.
        if (bgRes != 0) {
            setBG(bgRes);
        }
    }

    /**
     * The literal "zs" is replaced by a localized string resource before use.
     */
    public void setTitle(String newTitle) {
        if ("zs".equals(newTitle)) {
            newTitle = getResources().getString(R.string.department_directly_person);
        }

        // The field changes immediately, and the TextView text follows once the handler processes
        // message 1.
        centerValue = newTitle;
        if (centerText != null) {
            handler.obtainMessage(1, 0, 0, newTitle).sendToTarget();
            centerText.setVisibility(View.VISIBLE);
        } else {
            centerText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Follows the same pattern as setTitle, using message 3. The slot is made visible even when
     * the value is empty.
     */
    public void setRightValue(String newRightValue) {
        rightValue = newRightValue;
        if (rightText != null) {
            handler.obtainMessage(3, 0, 0, newRightValue).sendToTarget();
            rightText.setVisibility(View.VISIBLE);
        } else {
            rightText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Follows the same pattern as setTitle, using message 4 for the secondary right slot.
     */
    public void setRightValue2(String newRightValue) {
        rightValue2 = newRightValue;
        if (rightText2 != null) {
            handler.obtainMessage(4, 0, 0, newRightValue).sendToTarget();
            rightText2.setVisibility(View.VISIBLE);
        } else {
            rightText2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Turns the secondary right slot into an image slot, then gives centerLayout new layout
     * params. These replace any params it had and place the center block between the two secondary
     * slots.
     */
    public void setRight2Img(int imgRes) {
        if (rightText2 != null) {
            rightText2.setBackgroundResource(imgRes);
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).dynamicAddSkinEnableView(rightText2, "background", imgRes);
            }
            rightText2.setVisibility(View.VISIBLE);

            // The center block is fixed at 150 raw pixels wide and placed between the secondary
            // side slots.
            LayoutParams lp = new LayoutParams(150, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.LEFT_OF, rightText2.getId());
            lp.addRule(RelativeLayout.RIGHT_OF, leftText2.getId());
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            centerLayout.setLayoutParams(lp);
        } else {
            rightText2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Follows the same pattern as setTitle, using message 2 for the left slot.
     */
    public void setLeftValue(String newLeftValue) {
        leftValue = newLeftValue;
        if (leftText != null) {
            handler.obtainMessage(2, 0, 0, newLeftValue).sendToTarget();
            leftText.setVisibility(View.VISIBLE);
        } else {
            leftText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unlike the other text setters, this one sets the text directly on the calling thread. It
     * leaves the leftValue2 field and the center padding unchanged.
     */
    public void setLeftValue2(String newLeftValue) {
        if (leftText2 != null) {
            leftText2.setText(newLeftValue);
            leftText2.setVisibility(View.VISIBLE);
        } else {
            leftText2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores the resource so the field matches the displayed background, then shows the slot.
     */
    public void setRightImg(int imgRes) {
        rightImageRes = imgRes;
        if (rightText != null) {
            rightText.setBackgroundResource(rightImageRes);
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).dynamicAddSkinEnableView(rightText, "background", rightImageRes);
            }
            rightText.setVisibility(View.VISIBLE);
        } else {
            if (rightText2.getVisibility() == View.VISIBLE) {
                rightText.setVisibility(View.GONE);
            } else {
                rightText.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setLeftImg(int imgRes) {
        leftImageRes = imgRes;
        if (leftText != null) {
            leftText.setBackgroundResource(leftImageRes);
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).dynamicAddSkinEnableView(leftText, "background", leftImageRes);
            }
            leftText.setVisibility(View.VISIBLE);
        } else {
            leftText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When hiding, it uses GONE if the secondary right slot is visible, so the right slot takes no
     * space. Otherwise it uses INVISIBLE, which keeps the bar's spacing.
     */
    public void setRightImgVisible(boolean visible) {
        if (visible) {
            rightText.setVisibility(View.VISIBLE);
        } else {
            if (rightText2.getVisibility() == View.VISIBLE) {
                rightText.setVisibility(View.GONE);
            } else {
                rightText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Always hides with INVISIBLE, which keeps the left slot's space.
     */
    public void setLeftImgVisible(boolean visible) {
        if (visible) {
            leftText.setVisibility(View.VISIBLE);
        } else {
            leftText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Changes the inner titleBar's background, not this view's own.
     */
    public void setBG(int res) {
        titleBar.setBackgroundResource(res);
    }

    /**
     * Exposes the right slot so callers can style or inspect it directly.
     */
    public TextView getRightView() {
        return rightText;
    }

    public String getCenterValue() {
        return centerValue;
    }

    /**
     * Only updates the stored value; the displayed text stays as it is until setTitle is called.
     */
    public void setCenterValue(String centerValue) {
        this.centerValue = centerValue;
    }

    public void setTvCenterTextColor(int color) {
        centerText.setTextColor(color);
    }

    /**
     * Applies queued text changes on the handler's looper, passing each text through
     * StringUtils.formatText. The what codes are 1 for center, 2 for left, 3 for right and 4 for
     * secondary right; any other code is ignored. Messages run in posting order, so after two
     * quick setTitle calls the later text is the one left showing.
     */
    class UiHandler extends Handler {

        private UiHandler() {}

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    centerText.setText(StringUtils.formatText((String) msg.obj));
                    break;
                case 2:
                    leftText.setText(StringUtils.formatText((String) msg.obj));
                    break;
                case 3:
                    rightText.setText(StringUtils.formatText((String) msg.obj));
                    break;
                case 4:
                    rightText2.setText(StringUtils.formatText((String) msg.obj));
                    break;
            }
        }
    }
}
