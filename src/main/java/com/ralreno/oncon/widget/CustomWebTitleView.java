/*
 * Builds a title bar for web pages by inflating widget_web_titleview into this RelativeLayout and
 * offering setters to show, hide and fill its parts: a left image with a badge, a left text, a
 * center text, and three right-hand image slots, each with a badge. The XML constructors read
 * seven resource ids from CustomWebTitleViewAttrs before calling initView. initView looks up the
 * child views and applies each non-zero id through the same public setters used at runtime.
 * setNotiCount only changes a badge whose slot is visible, so images must be set before counts.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentBaseActivity;

import unnamed.AppConfig;

/**
 * web界面自定义标题控件
 */
public class CustomWebTitleView extends RelativeLayout {
    /**
     * Resource ids read from XML attributes. A value of 0 means the attribute was absent, and
     * initView skips that part. The image setters overwrite the matching field with the id they
     * last applied.
     */
    protected Integer leftImageSrc = 0;
    protected Integer leftTextValue = 0;
    protected Integer leftTextBg = 0;
    protected Integer centerValue = 0;
    protected Integer leftOfRightImageSrc = 0;
    protected Integer centerOfRightImageSrc = 0;
    protected Integer rightOfRightImageSrc = 0;

    private LinearLayout leftLayout;
    private RelativeLayout leftImageContainer;
    private ImageView leftImage;
    private TextView leftNotiText; // 左侧角标，未读提醒
    /**
     * Public, so callers can style the title text directly. setYxTitleCenterTxt and
     * setYxTitleCenterPic also write into it.
     */
    public TextView centerTextView;
    private ImageView rightLeftImage; // 右一
    private ImageView rightCenterImage; // 右二
    private ImageView rightRightImage; // 右三
    private TextView leftTextView;
    private RelativeLayout rightLeftLayout, rightCenterLayout,
            rightRightLayout; // 右侧自定义VIEW容器
    private LinearLayout rightLayout;
    /**
     * Public, and its layout height is rewritten by initView, hideDetailLayout and
     * showDetailLayout according to AppConfig.statusBarTranslucent.
     */
    public RelativeLayout titleLayout;
    protected View rootView;
    /**
     * Kept so the image setters can check whether the host context is a FragmentBaseActivity.
     */
    private Context mContext;
    private TextView rightLeftNotiText; // 右1
    private TextView rightCenterNotiText; // 右2
    private TextView rightRightNotiText; // 右3
    private View fakeStatusBar;
    /**
     * Toggled by hideDetailLayout and showDetailLayout, together with the title height.
     */
    public View detailLayout;

    /**
     * Construction from code reads no attributes, so all seven ids stay 0 and initView leaves
     * every optional part as the layout file defines it.
     */
    public CustomWebTitleView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Each attribute missing from the XML yields the default 0, which initView treats as "not
     * configured".
     */
    public CustomWebTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 解析布局文件里定义的值
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CustomWebTitleViewAttrs);
        leftImageSrc = a.getResourceId(
                R.styleable.CustomWebTitleViewAttrs_customLeftImageSrc, 0);
        leftTextValue = a.getResourceId(
                R.styleable.CustomWebTitleViewAttrs_customLeftTextValue, 0);
        leftTextBg = a.getResourceId(
                R.styleable.CustomWebTitleViewAttrs_customLeftTextBG, 0);
        centerValue = a.getResourceId(
                R.styleable.CustomWebTitleViewAttrs_customCenterValue, 0);
        leftOfRightImageSrc = a.getResourceId(
                R.styleable.CustomWebTitleViewAttrs_customLeftOfRightImageSrc,
                0);
        centerOfRightImageSrc = a.getResourceId(
                R.styleable.CustomWebTitleViewAttrs_customCenterOfRightImageSrc,
                0);
        rightOfRightImageSrc = a.getResourceId(
                R.styleable.CustomWebTitleViewAttrs_customRightOfRightImageSrc,
                0);
        // Must run after the ids are read, because initView decides from them which parts to show.
        initView(context);
    }

    /**
     * Parses the same attributes as the two-argument constructor. defStyleAttr goes only to the
     * superclass, not to obtainStyledAttributes.
     */
    public CustomWebTitleView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 解析布局文件里定义的值
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CustomWebTitleViewAttrs);
        leftImageSrc = a.getResourceId(
                R.styleable.CustomWebTitleViewAttrs_customLeftImageSrc, 0);
        leftTextValue = a.getResourceId(
                R.styleable.CustomWebTitleViewAttrs_customLeftTextValue, 0);
        leftTextBg = a.getResourceId(
                R.styleable.CustomWebTitleViewAttrs_customLeftTextBG, 0);
        centerValue = a.getResourceId(
                R.styleable.CustomWebTitleViewAttrs_customCenterValue, 0);
        leftOfRightImageSrc = a.getResourceId(
                R.styleable.CustomWebTitleViewAttrs_customLeftOfRightImageSrc,
                0);
        centerOfRightImageSrc = a.getResourceId(
                R.styleable.CustomWebTitleViewAttrs_customCenterOfRightImageSrc,
                0);
        rightOfRightImageSrc = a.getResourceId(
                R.styleable.CustomWebTitleViewAttrs_customRightOfRightImageSrc,
                0);
        initView(context);
    }

    /**
     * 初始化UI
     */
    private void initView(Context context) {
        // Stored before any setter runs, because the image setters called below read mContext.
        mContext = context;
        // Inflating with this view as root attaches the layout's children under it. The
        // findViewById calls below therefore search the inflated tree.
        rootView = LayoutInflater.from(getContext()).inflate(
                R.layout.widget_web_titleview, this);
        titleLayout = findViewById(R.id.yxTitle_RL);
        leftLayout = findViewById(R.id.yxTitle_Left_LL);
        leftImageContainer = findViewById(R.id.yxTitle_Left_LL_RL);
        leftImage = findViewById(R.id.yxTitle_Left_LL_RL_Img);
        leftNotiText = findViewById(R.id.yxTitle_Left_LL_RL_Noti);
        leftTextView = findViewById(R.id.yxTitle_Left_LL_TV);
        centerTextView = findViewById(R.id.yxTitle_Center_Txt);
        rightLayout = findViewById(R.id.yxTitle_Right_LL);
        rightLeftLayout = findViewById(R.id.yxTitle_Right_LL_RLLeft);
        rightCenterLayout = findViewById(R.id.yxTitle_Right_LL_RLCenter);
        rightRightLayout = findViewById(R.id.yxTitle_Right_LL_RLRight);
        rightLeftImage = findViewById(R.id.yxTitle_Right_LL_RLLeft_Img);
        rightCenterImage = findViewById(R.id.yxTitle_Right_LL_RLCenter_Img);
        rightRightImage = findViewById(R.id.yxTitle_Right_LL_RLRight_Img);
        rightLeftNotiText = findViewById(R.id.yxTitle_Right_LL_RLLeft_Noti);
        rightCenterNotiText = findViewById(R.id.yxTitle_Right_LL_RLCenter_Noti);
        rightRightNotiText = findViewById(R.id.yxTitle_Right_LL_RLRight_Noti);

        fakeStatusBar = findViewById(R.id.fake_status_bar);
        detailLayout = findViewById(R.id.detail_layout);
        // With a translucent status bar, the placeholder view is shown and the title gets the
        // taller with-status-bar height, so its content sits below the system bar.
        if (AppConfig.statusBarTranslucent){
            fakeStatusBar.setVisibility(VISIBLE);
            titleLayout.getLayoutParams().height = getContext().getResources().getDimensionPixelSize(R.dimen.title_bar_height_has_statusbar);
        }

        // XML ids go through the public setters, so configuration at inflation time and at runtime
        // gets the same visibility changes and bookkeeping.
        if (leftImageSrc != 0) {
            setLeftViewOfLeftLL(leftImageSrc);
        }
        if (leftTextValue != 0) {
            leftTextView.setVisibility(VISIBLE);
            leftTextView.setText(leftTextValue);
        }
        // Runs after the text value. If both attributes are given, the text is cleared and only
        // the background remains visible.
        if (leftTextBg != 0) {
            leftTextView.setVisibility(VISIBLE);
            leftTextView.setText("");
            leftTextView.setBackgroundResource(leftTextBg);
        }
        if (centerValue != 0) {
            centerTextView.setVisibility(VISIBLE);
            centerTextView.setText(centerValue);
        }
        if (leftOfRightImageSrc != 0) {
            setLeftViewOfRightLL(leftOfRightImageSrc);
        }
        if (centerOfRightImageSrc != 0) {
            setCenterViewOfRightLL(centerOfRightImageSrc);
        }
        if (rightOfRightImageSrc != 0) {
            setRightViewOfRightLL(rightOfRightImageSrc);
        }
    }

    /**
     * 设置左侧图片ImageView，包含一个未读数提醒角标，未读信息接口是 setNotiCount(int
     * position, int number)
     */
    public void setLeftViewOfLeftLL(int ResourceId) {
        // -1 means "leave unchanged". The layout, the container and the image are all made
        // visible, because a GONE parent would keep the image hidden.
        if (ResourceId != -1) {
            leftImageSrc = ResourceId;
            leftLayout.setVisibility(VISIBLE);
            leftImageContainer.setVisibility(VISIBLE);
            leftImage.setVisibility(VISIBLE);
            leftImage.setImageResource(ResourceId);
            // Only when the host context is a FragmentBaseActivity are the image view, the
            // attribute name "src" and the id passed to its setViewResource.
            if (mContext instanceof FragmentBaseActivity) {
                ((FragmentBaseActivity) mContext).setViewResource(leftImage,
                        "src", leftImageSrc);
            }
        }
    }

    /**
     * 显示或隐藏返回图标ImageView
     */
    public void setLeftViewImgOfLeftLLVisible(boolean visible) {
        // Hiding marks the container GONE. After that, setNotiCount(0, ...) ignores the left
        // badge, since it requires the container and image to be visible.
        if (visible) {
            leftLayout.setVisibility(VISIBLE);
            leftImageContainer.setVisibility(VISIBLE);
            leftImage.setVisibility(VISIBLE);
        } else {
            leftLayout.setVisibility(GONE);
            leftImageContainer.setVisibility(GONE);
            leftImage.setVisibility(GONE);
        }
    }

    /**
     * 显示或隐藏返回文字TextView
     */
    public void setLeftViewTVOfLeftLLVisible(boolean visible) {
        if (visible) {
            leftTextView.setVisibility(VISIBLE);
        } else {
            leftTextView.setVisibility(GONE);
        }
    }

    /**
     * 设置返回文字TextView的背景
     */
    public void setLeftViewTVOfLeftLLImg(int ResourceId) {
        // -1 hides the text view. Any other value is used as a background resource, and the view
        // is shown.
        if (ResourceId != -1) {
            leftTextView.setVisibility(VISIBLE);
            leftTextView.setBackgroundResource(ResourceId);
        } else {
            leftTextView.setVisibility(GONE);
        }
    }

    /**
     * 设置返回文字TextView的文字
     */
    public void setLeftViewTVOfLeftLLTxt(int ResourceId) {
        // -1 hides the text view. Any other value is used as a string resource id for setText.
        if (ResourceId != -1) {
            leftTextView.setVisibility(VISIBLE);
            leftTextView.setText(ResourceId);
        } else {
            leftTextView.setVisibility(GONE);
        }
    }

    /**
     * 设置标题栏中部文字
     */
    public void setYxTitleCenterTxt(String Txt) {
        // Makes the center text visible even for an empty string.
        centerTextView.setVisibility(VISIBLE);
        centerTextView.setText(Txt);
    }

    /**
     * 设置标题栏中部图标
     */
    public void setYxTitleCenterPic(int ResourceId) {
        centerTextView.setVisibility(VISIBLE);
        // The drawable is loaded from the view's own resources.
        Drawable marker = getResources().getDrawable(ResourceId);
        // Fixed 50x50 pixel bounds are needed because setCompoundDrawables draws with the bounds
        // already set on the drawable.
        marker.setBounds(0, 0, 50, 50);
        // The icon goes to the left of the text, and the other three compound drawable slots are
        // set to null.
        centerTextView.setCompoundDrawables(marker, null, null, null);
    }

    /**
     * 设置右侧自定义View最左侧按钮
     */
    public void setLeftViewOfRightLL(int ResourceId) {
        // 0 is the skip value here. rightLayout is made visible too, so this slot reappears even
        // if the right container was shown or hidden elsewhere.
        if (ResourceId != 0) {
            leftOfRightImageSrc = ResourceId;
            rightLayout.setVisibility(VISIBLE);
            rightLeftLayout.setVisibility(VISIBLE);
            rightLeftImage.setVisibility(VISIBLE);
            rightLeftImage.setImageResource(ResourceId);
            // Same host hand-off as the left image, with this slot's view and id.
            if (mContext instanceof FragmentBaseActivity) {
                ((FragmentBaseActivity) mContext).setViewResource(
                        rightLeftImage, "src", leftOfRightImageSrc);
            }
        }
    }

    /**
     * 显示或隐藏右最左侧按钮
     */
    public void setLeftViewOfRightLLVisible(boolean visible) {
        if (visible) {
            // Showing re-enables rightLayout as well.
            rightLayout.setVisibility(VISIBLE);
            rightLeftLayout.setVisibility(VISIBLE);
            rightLeftImage.setVisibility(VISIBLE);
        } else {
            // Hiding touches only this slot's holder and image. rightLayout stays visible, so the
            // other right slots keep showing.
            rightLeftLayout.setVisibility(GONE);
            rightLeftImage.setVisibility(GONE);
        }
    }

    /**
     * 设置右侧自定义View中间按钮
     */
    public void setCenterViewOfRightLL(int ResourceId) {
        // 0 skips. Otherwise the middle slot and the right container are shown, and the id is
        // recorded in centerOfRightImageSrc.
        if (ResourceId != 0) {
            centerOfRightImageSrc = ResourceId;
            rightLayout.setVisibility(VISIBLE);
            rightCenterLayout.setVisibility(VISIBLE);
            rightCenterImage.setVisibility(VISIBLE);
            rightCenterImage.setImageResource(ResourceId);
            if (mContext instanceof FragmentBaseActivity) {
                ((FragmentBaseActivity) mContext).setViewResource(
                        rightCenterImage, "src", centerOfRightImageSrc);
            }
        }
    }

    /**
     * 显示或隐藏右最中间按钮
     */
    public void setCenterViewOfRightLLVisible(boolean visible) {
        // Showing re-enables rightLayout. Hiding leaves it, and the other slots, unchanged.
        if (visible) {
            rightLayout.setVisibility(VISIBLE);
            rightCenterLayout.setVisibility(VISIBLE);
            rightCenterImage.setVisibility(VISIBLE);
        } else {
            rightCenterLayout.setVisibility(GONE);
            rightCenterImage.setVisibility(GONE);
        }
    }

    /**
     * 设置右侧自定义View最右侧按钮
     */
    public void setRightViewOfRightLL(int ResourceId) {
        // 0 skips. Otherwise the rightmost slot and the right container are shown, and the id is
        // recorded in rightOfRightImageSrc.
        if (ResourceId != 0) {
            rightOfRightImageSrc = ResourceId;
            rightLayout.setVisibility(VISIBLE);
            rightRightLayout.setVisibility(VISIBLE);
            rightRightImage.setVisibility(VISIBLE);
            rightRightImage.setImageResource(ResourceId);
            if (mContext instanceof FragmentBaseActivity) {
                ((FragmentBaseActivity) mContext).setViewResource(
                        rightRightImage, "src", rightOfRightImageSrc);
            }
        }
    }

    /**
     * 显示或隐藏右最右侧按钮
     */
    public void setRightViewOfRightLLVisible(boolean visible) {
        // Showing re-enables rightLayout. Hiding affects only this slot.
        if (visible) {
            rightLayout.setVisibility(VISIBLE);
            rightRightLayout.setVisibility(VISIBLE);
            rightRightImage.setVisibility(VISIBLE);
        } else {
            rightRightLayout.setVisibility(GONE);
            rightRightImage.setVisibility(GONE);
        }
    }

    /**
     * 设置未读信息标志（设置为仅显示未读数字）
     *
     * @param position
     * 0:表示左侧图标；2:表示右侧左按钮；3:表示右侧中间按钮；4:表示右侧右按钮
     * @param number
     * 未读数字
     */
    public void setNotiCount(int position, int number) {

        // A positive count shows the badge text. Zero or a negative count hides the badge.
        if (number > 0) {
            String numText;
            // Counts over 99 are capped: 5 shows "5", and 150 shows "99+".
            if (number > 99) {
                numText = "99+";
            } else {
                numText = number + "";
            }
            // Only positions 0, 2, 3 and 4 have cases. Any other value reaches default and changes
            // nothing.
            switch (position) {
                case 0:
                    // The badge is updated only while both its slot's holder and image are
                    // VISIBLE. Calling this before the image is set, or while the slot is hidden,
                    // has no effect.
                    if (leftImageContainer.getVisibility() == VISIBLE
                            && leftImage.getVisibility() == VISIBLE) {
                        leftNotiText.setVisibility(VISIBLE);
                        leftNotiText.setText(numText);
                    }
                    break;
                case 2:
                    if (rightLeftLayout.getVisibility() == VISIBLE
                            && rightLeftImage.getVisibility() == VISIBLE) {
                        rightLeftNotiText.setVisibility(VISIBLE);
                        rightLeftNotiText.setText(numText);
                    }
                    break;
                case 3:
                    if (rightCenterLayout.getVisibility() == VISIBLE
                            && rightCenterImage.getVisibility() == VISIBLE) {
                        rightCenterNotiText.setVisibility(VISIBLE);
                        rightCenterNotiText.setText(numText);
                    }
                    break;
                case 4:
                    if (rightRightLayout.getVisibility() == VISIBLE
                            && rightRightImage.getVisibility() == VISIBLE) {
                        rightRightNotiText.setVisibility(VISIBLE);
                        rightRightNotiText.setText(numText);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // The same visibility guard applies when clearing. A badge on a hidden slot is not
            // hidden here, so it is still VISIBLE when the slot is shown again.
            switch (position) {
                case 0:
                    if (leftImageContainer.getVisibility() == VISIBLE
                            && leftImage.getVisibility() == VISIBLE) {
                        leftNotiText.setVisibility(GONE);
                    }
                    break;
                case 2:
                    if (rightLeftLayout.getVisibility() == VISIBLE
                            && rightLeftImage.getVisibility() == VISIBLE) {
                        rightLeftNotiText.setVisibility(GONE);
                    }
                    break;
                case 3:
                    if (rightCenterLayout.getVisibility() == VISIBLE
                            && rightCenterImage.getVisibility() == VISIBLE) {
                        rightCenterNotiText.setVisibility(GONE);
                    }
                    break;
                case 4:
                    if (rightRightLayout.getVisibility() == VISIBLE
                            && rightRightImage.getVisibility() == VISIBLE) {
                        rightRightNotiText.setVisibility(GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void hideDetailLayout() {
        // Collapses the bar. With a translucent status bar, the title keeps only the status-bar
        // height; otherwise its height becomes 0.
        detailLayout.setVisibility(GONE);
        if (AppConfig.statusBarTranslucent){
            titleLayout.getLayoutParams().height = getContext().getResources().getDimensionPixelSize(R.dimen.statusbar_view_height);
        }else{
            titleLayout.getLayoutParams().height = 0;
        }
    }

    public void showDetailLayout() {
        // Restores the heights initView uses: the with-status-bar dimension when the flag is set,
        // the no-status-bar dimension otherwise.
        detailLayout.setVisibility(VISIBLE);
        if (AppConfig.statusBarTranslucent){
            titleLayout.getLayoutParams().height = getContext().getResources().getDimensionPixelSize(R.dimen.title_bar_height_has_statusbar);
        }else{
            titleLayout.getLayoutParams().height =getContext().getResources().getDimensionPixelSize(R.dimen.title_bar_height_no_statusbar);
        }
    }
}
