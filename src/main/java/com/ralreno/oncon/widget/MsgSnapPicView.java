/*
 * Shows a fixed icon for a snap-picture message: one drawable when the message's image file exists
 * on disk, another when it does not.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;

import unnamed.FileUtils;

public class MsgSnapPicView extends ImageView {
	
	public MsgSnapPicView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MsgSnapPicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MsgSnapPicView(Context context) {
		super(context);
	}

    /**
     * Only the file's presence is checked; the picture itself is never loaded into this view.
     */
    public void setMessage(SIXmppMessage message) {
        if(FileUtils.fileExists(message.imagePath)) {
        	setImageResource(R.drawable.snap_display);
        }else{
        	setImageResource(R.drawable.snap_hide);
        }
    }

}
