/*
 * Shows the content of a location chat message. It inflates a layout with one text label, parses
 * the message text into location fields and shows the first field in white. If parsing gives
 * nothing usable, a localized error string is shown. A separate address string can be stored and
 * read through its getter and setter, and setMessage does not touch it.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;

import unnamed.ChatMessageUtils;

public class LocationView extends LinearLayout {
    public TextView locationText;
    /**
     * Set and read only through the accessors below. setMessage neither fills nor uses it.
     */
    private String locationAddress;

    public String getMessage_location_attr() {
        return locationAddress;
    }

    public void setMessage_location_attr(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    @TargetApi(21)
    public LocationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public LocationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public LocationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LocationView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Inflating with this as the root attaches the layout's children here, so the lookup below
        // finds the label.
        LayoutInflater.from(getContext()).inflate(R.layout.message_location, this);
        locationText = (TextView) findViewById(R.id.message_location_attr);
    }

    public void setMessage(SIXmppMessage sixmppMessage) {
        // Gravity and text colour are set again on every bind, so a reused view always gets the
        // same look.
        setGravity(Gravity.CENTER_VERTICAL);
        locationText.setTextColor(Color.WHITE);
        // The first element of the parsed array is the text that gets shown.
        String[] info = ChatMessageUtils.parseLocationInfo(sixmppMessage.textContent);
        // A null result or a null first field falls back to the error string instead of showing
        // nothing.
        if (info != null && info[0] != null) {
            if (sixmppMessage.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
                locationText.setText(info[0]);
            } else {
                locationText.setText(info[0]);
            }
        } else {
            locationText.setText(R.string.im_loc_error);
        }
    }
}
