package com.ralreno.onloc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * The field-staff screens' title bar: a back button on the left, the title in the middle and an
 * action button on the right. Each button is an image with its word beside it (app:leftValue /
 * app:rightValue of the layout, else the widget's own), and shows only once a listener, image or
 * word is given. The title can come from android:text in the layout or from setTitle.
 */
public class TitleView extends RelativeLayout {

	protected LinearLayout leftLayout;
	protected ImageView leftIv;
	protected TextView leftTv;
	protected TextView titleTv;
	protected LinearLayout rightLayout;
	protected ImageView rightIv;
	protected TextView rightTv;
	private String leftValue;
	private String rightValue;

	public TitleView(Context context) {
		this(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		int pad = dp(8);
		if (getBackground() == null) {
			setBackgroundResource(R.drawable.common_title_bg);
		}
		setMinimumHeight(dp(48));

		leftLayout = new LinearLayout(context);
		leftLayout.setGravity(Gravity.CENTER_VERTICAL);
		leftLayout.setPadding(pad, 0, pad, 0);
		leftIv = new ImageView(context);
		leftIv.setImageResource(R.drawable.ic_back);
		leftTv = new TextView(context);
		leftTv.setTextColor(Color.WHITE);
		leftTv.setVisibility(View.GONE);
		leftLayout.addView(leftIv);
		leftLayout.addView(leftTv);
		leftLayout.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.addRule(CENTER_VERTICAL);
		addView(leftLayout, lp);

		rightLayout = new LinearLayout(context);
		rightLayout.setGravity(Gravity.CENTER_VERTICAL);
		rightLayout.setPadding(pad, 0, pad, 0);
		rightIv = new ImageView(context);
		// the right button's usual action (add) until a screen sets its own image
		rightIv.setImageResource(R.drawable.w_common_title_add);
		rightTv = new TextView(context);
		rightTv.setTextColor(Color.WHITE);
		rightTv.setVisibility(View.GONE);
		rightLayout.addView(rightIv);
		rightLayout.addView(rightTv);
		rightLayout.setVisibility(View.GONE);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rp.addRule(ALIGN_PARENT_RIGHT);
		rp.addRule(CENTER_VERTICAL);
		addView(rightLayout, rp);

		titleTv = new TextView(context);
		titleTv.setTextColor(Color.WHITE);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleTv.setSingleLine(true);
		titleTv.setEllipsize(TextUtils.TruncateAt.END);
		titleTv.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams tp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tp.addRule(CENTER_IN_PARENT);
		addView(titleTv, tp);

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
			CharSequence text = a.getText(0);
			a.recycle();
			if (text != null) {
				titleTv.setText(text);
			}
			a = context.obtainStyledAttributes(attrs, R.styleable.TitleViewAttrs);
			leftValue = a.getString(R.styleable.TitleViewAttrs_leftValue);
			rightValue = a.getString(R.styleable.TitleViewAttrs_rightValue);
			a.recycle();
		}
		setSideWords(context.getString(R.string.back), context.getString(R.string.pa_add));
	}

	/**
	 * Shows each side's word beside its image and as the image's description (which the start's
	 * click "TEXT" finds too); a word the layout gives wins, null keeps a side's word.
	 */
	protected void setSideWords(String left, String right) {
		showWord(leftIv, leftTv, leftValue != null ? leftValue : left);
		showWord(rightIv, rightTv, rightValue != null ? rightValue : right);
		// a side the layout names stands as its word, without the widget's image for that side
		leftIv.setVisibility(leftValue != null ? View.GONE : View.VISIBLE);
		rightIv.setVisibility(rightValue != null ? View.GONE : View.VISIBLE);
	}

	private static void showWord(ImageView iv, TextView tv, String word) {
		if (word != null) {
			iv.setContentDescription(word);
			tv.setText(word);
			tv.setVisibility(View.VISIBLE);
		}
	}

	protected int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setTitle(String title) {
		titleTv.setText(title);
	}

	public void setLeftImageOnClickListener(View.OnClickListener listener) {
		leftLayout.setOnClickListener(listener);
		leftLayout.setVisibility(listener == null ? View.GONE : View.VISIBLE);
	}

	public void setLeftImageSrc(int resId) {
		leftIv.setImageResource(resId);
		leftLayout.setVisibility(View.VISIBLE);
	}

	public void setLeftImageText(String text) {
		leftTv.setText(text);
		leftTv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		leftLayout.setVisibility(View.VISIBLE);
	}

	public void setRightImageOnClickListener(View.OnClickListener listener) {
		rightLayout.setOnClickListener(listener);
		rightLayout.setVisibility(listener == null ? View.GONE : View.VISIBLE);
	}

	public void setRightImageSrc(int resId) {
		rightIv.setImageResource(resId);
		rightIv.setVisibility(View.VISIBLE);
		rightLayout.setVisibility(View.VISIBLE);
	}

	public void setRightImageText(String text) {
		rightTv.setText(text);
		rightTv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		rightLayout.setVisibility(View.VISIBLE);
	}

	public ImageView getRightIv() {
		return rightIv;
	}
}
