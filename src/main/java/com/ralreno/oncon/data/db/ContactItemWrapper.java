/*
 * Holds the child views of one contact list row together with the contact id, phone number and
 * roster id that the caller stores alongside them. Each view getter looks its view up inside the
 * row's base view on the first call and caches it, so later calls skip findViewById. The id and
 * number fields are plain values that are set and read back unchanged.
 */
package com.ralreno.oncon.data.db;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.EllipsizeTextView;

public class ContactItemWrapper {
    /**
     * The row view given to the constructor: every lookup searches only inside it, and the cached
     * child views belong to it, so a wrapper stays tied to that one row view.
     */
    private final View base;
    private TextView name;
    private EllipsizeTextView signature;
    private ImageView contactBadge;
    private ImageView callButton;
    private View callView;
    private View header;
    private TextView headerText;
    private long contactId;
    private String phoneNumber;
    private String rosterid;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getRosterId() {
        return rosterid;
    }

    public void setRosterId(String rosterId) {
        this.rosterid = rosterId;
    }

    public ContactItemWrapper(View base) {
        this.base = base;
    }

    /**
     * The cast assumes the view with id call_button is an ImageView. A null result is not cached,
     * so if the id is absent the lookup repeats on every call.
     */
    public ImageView getCallButton() {
        if (callButton == null) {
            callButton = (ImageView) base.findViewById(R.id.call_button);
        }

        return callButton;
    }

    public View getCallView() {
        if (callView == null) {
            callView = base.findViewById(R.id.call_view);
        }

        return callView;
    }

    public ImageView getContactBadge() {
        if (contactBadge == null) {
            contactBadge = (ImageView) base.findViewById(R.id.icon);
        }

        return contactBadge;
    }

    public long getContactId() {
        return contactId;
    }

    public View getHeader() {
        if (header == null) {
            header = base.findViewById(R.id.header);
        }

        return header;
    }

    public TextView getHeaderText() {
        if (headerText == null) {
            headerText = (TextView) base.findViewById(R.id.header_text);
        }

        return headerText;
    }

    public TextView getName() {
        if (name == null) {
            name = (TextView) base.findViewById(R.id.name);
        }

        return name;
    }

    /**
     * As with the other getters, a view of another type under signatureTV makes this cast throw
     * ClassCastException.
     */
    public EllipsizeTextView getSignature() {
        if (signature == null) {
            signature = (EllipsizeTextView) base.findViewById(R.id.signatureTV);
        }

        return signature;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }
}
