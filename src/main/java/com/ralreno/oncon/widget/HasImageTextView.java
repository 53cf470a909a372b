/*
 * A RelativeLayout that inflates an image, a title TextView and a content TextView into itself and
 * offers chained setters. The children start however the inflated layout leaves them. Each setter
 * makes its target child visible before setting it and returns this, so calls chain, as in
 * setImage(id).setTitle(text).
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class HasImageTextView extends RelativeLayout {

    protected TextView title; //标题
    protected TextView content;//内容
    protected ImageView image;

    public HasImageTextView(Context context) {
        super(context);
        initView();
    }

    public HasImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HasImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflating with this as the root attaches the layout's views directly, so findViewById on
     * this view finds them.
     */
    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.hasimage_textview, this);
        this.image = (ImageView) findViewById(R.id.itv_image);
        this.title = (TextView) findViewById(R.id.itv_title);
        this.content = (TextView) findViewById(R.id.itv_content);
    }

    public HasImageTextView setImage(int resId){
        image.setVisibility(View.VISIBLE);
        image.setImageResource(resId);
        return this;
    }

    public HasImageTextView setTitleResId(int titleResId){
        title.setVisibility(View.VISIBLE);
        title.setText(titleResId);
        return this;
    }
     public HasImageTextView setTitle(String title){
        this.title.setVisibility(View.VISIBLE);
        this.title.setText(title);
        return this;
     }

    public HasImageTextView setContent(String content){
        this.content.setVisibility(View.VISIBLE);
        this.content.setText(content);
        return this;
    }
    /**
     * Setting only the colour still makes the content visible, even if no text has been set.
     */
    public HasImageTextView setContentColor(int color){
        this.content.setVisibility(View.VISIBLE);
        this.content.setTextColor(color);
        return this;
    }

    
}
