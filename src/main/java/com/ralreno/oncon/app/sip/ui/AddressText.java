package com.ralreno.oncon.app.sip.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import unnamed.CallManager;

/**
 * The number to call, as typed or set, with the name to show for it during the call.
 */
public class AddressText extends EditText implements CallManager.CallAddress {

    private String displayedName;

    public AddressText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayedName(String displayedName) {
        this.displayedName = displayedName;
    }

    @Override
    public String getDisplayedName() {
        return displayedName;
    }
}
