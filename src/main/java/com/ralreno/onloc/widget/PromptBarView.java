/*
 * A dismissible prompt bar that starts hidden. setText fills the label and shows the bar, or hides
 * it when StringUtil.isNull reports the text. The close icon hides the bar again, then forwards
 * the tap to any listener set with setRightImageOnClickListener.
 */
package com.ralreno.onloc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.common.util.StringUtil;

public class PromptBarView extends RelativeLayout {
	private TextView mTextView;
	private ImageView  closeIv;
	/**
	 * Starts as "", so the check in init never sets the label during construction.
	 */
	private String text="";
	private OnClickListener onClickListener;
	
	private OnClickListener mOnClickListener= new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Hides the bar first, then passes the close icon's view to the optional listener.
			setVisibility(View.GONE);
			if(onClickListener !=null)
				onClickListener.onClick(v);
		}
	};
	
	public PromptBarView(Context context) {
		super(context);
		init();
	}
	
	public PromptBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public PromptBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void setRightImageOnClickListener(OnClickListener listener){
		onClickListener=listener;
	}
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.w_prompt_bar,
				this);

		closeIv = (ImageView) findViewById(R.id.prompt_bar_iv);
		mTextView = (TextView) findViewById(R.id.prompt_bar_tv);
		if (!"".equals(text))
			mTextView.setText(text);
		
		closeIv.setOnClickListener(mOnClickListener);
		
		// The bar stays hidden until setText receives text that StringUtil.isNull does not flag.
		this.setVisibility(View.GONE);
	}
	public void setText(String text){
		this.text=text;
		mTextView.setText(text);
		if(StringUtil.isNull(text))
			this.setVisibility(View.GONE);
		else
			this.setVisibility(View.VISIBLE);
	}
	public String getText(){
		return text;
	}

}
