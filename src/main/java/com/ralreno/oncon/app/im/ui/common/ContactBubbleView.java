/*
 * Shows contacts as a row of text bubbles inside this LinearLayout. A bubble's background depends
 * on the contact's registration status from RosterRegistrationChecker, which is read once when the
 * bubble is added. When the checker later reports REGISTERED through onStatusChanged, a handler
 * finds the bubble by its username tag and updates it. A long press opens a popup whose delete
 * button passes that username to the DeleteItemListener.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;

import java.util.List;

import unnamed.ButtonPopupWindow;
import unnamed.DensityUtil;
import unnamed.RosterRegistrationChecker;
import unnamed.RosterRegistrationChecker.RegistrationListener;

public class ContactBubbleView extends LinearLayout implements View.OnLongClickListener, RegistrationListener {
    
    private TextView label;
    private Context context;
    /**
     * Five dip converted to pixels in setup; used both as each bubble's left and top margin and as
     * its inner padding.
     */
    private int bubbleMargin;
    
    /**
     * Created in setup with the current account's username; this view registers itself as its
     * listener, so status callbacks arrive here.
     */
    private RosterRegistrationChecker presenceHelper;

    public ContactBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setup();
    }
    
    public ContactBubbleView(Context context) {
        super(context);
        this.context = context;
        setup();
    }
    
    private void setup() {
    	presenceHelper = new RosterRegistrationChecker(context, AccountData.getInstance().getUsername());
    	presenceHelper.setListener(this);
    	bubbleMargin = DensityUtil.dipToPx(context, 5);
    }
    
    /**
     * Each call appends a new bubble and repoints label at it. The bubble's tag is its username,
     * by which a later status update finds it.
     */
    public void addBubble(String username, String name){
    	label = new TextView(context);
    	label.setText(name);
    	label.setTextColor(Color.BLACK);
    	label.setTextSize(20);
    	label.setTag(username);
    	label.setOnLongClickListener(this);
    	label.setGravity(Gravity.CENTER);
    	
    	LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	params.leftMargin = bubbleMargin;
    	params.topMargin = bubbleMargin;
    	label.setLayoutParams(params);
    	
    	// The status is read once, when the bubble is added: a registered contact gets the oncon
    	// background, and every other status gets the sms one.
    	if(presenceHelper.fetchRegisterStatus(username).equals(RosterRegistrationChecker.REGISTERED)){
    		label.setBackgroundResource(R.drawable.bg_contact_bubble_oncon);
    	} else {
    		label.setBackgroundResource(R.drawable.bg_contact_bubble_sms);
    	}
    	
    	// Padding is set after the background because a new background drawable can replace a
    	// view's padding.
    	label.setPadding(bubbleMargin, bubbleMargin, bubbleMargin, bubbleMargin);
    	addView(label);
    }
    
    /**
     * Holds the popup from the latest long press so the delete button's listener can dismiss it.
     */
    private ButtonPopupWindow deleteDialog;
    @Override
    public boolean onLongClick(View p1) {
        // The username is captured here from the pressed bubble's tag, so the delete button
        // reports the bubble that was long-pressed.
        final String tag = (String) p1.getTag();
        deleteDialog = new ButtonPopupWindow((Activity) context);
        deleteDialog.setTitle(R.string.delete_receiver);
        deleteDialog.addButton(R.string.delete, new OnClickListener(){
            @Override
            public void onClick(View p1) {
                if (deleteListener != null) {
                    deleteListener.onItemDelete(tag);
                    deleteDialog.dismiss();
                }
            }
        }, false);
        // The context must be an Activity that has a view with id root; the popup is anchored at
        // the bottom centre of that view.
        deleteDialog.showAtLocation((View) ((Activity)getContext()).findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        return true;
    }
    
    private DeleteItemListener deleteListener;
    public void setOnDeleteItemListener(DeleteItemListener listener){
        deleteListener = listener;
    }
    
    public static interface DeleteItemListener{
        public void onItemDelete(String username);
    }

	@Override
	public void onStatusChanged(final String userName, final String status) {
    	// Only REGISTERED leads to a change. The NOT_REGISTERED branch is empty, so a bubble never
    	// goes back to the sms look.
    	if(RosterRegistrationChecker.REGISTERED.equals(status)){
			// The change is posted as message 1 carrying the username. The handler runs it on the
			// thread that created this view, since the Handler was built without an explicit
			// Looper.
			refreshHandler.obtainMessage(1, userName).sendToTarget();
    	} else if(RosterRegistrationChecker.NOT_REGISTERED.equals(status)) {
    		
    	}
	}
    
    private Handler refreshHandler = new Handler(){
    	@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
            	// findViewWithTag compares tags with equals and returns the first match. If two
            	// bubbles share a username, only the first one is updated.
            	View bubble = findViewWithTag(msg.obj);
            	if (bubble != null) {
            		bubble.setBackgroundResource(R.drawable.bg_contact_bubble_oncon);
            		bubble.setPadding(bubbleMargin, bubbleMargin, bubbleMargin, bubbleMargin);
            	}
            	break;
            }
		}
    };

	@Override
	public void onStatusesChanged(List<String[]> userStatusList) {
		
	}
}
