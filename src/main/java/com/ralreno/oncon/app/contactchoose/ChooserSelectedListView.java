package com.ralreno.oncon.app.contactchoose;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The picked-contacts bar of the contact chooser screen. Unlike the message center's bar it keeps
 * its own picks (number to picked object), which the screen hands back as its result.
 */
public class ChooserSelectedListView extends com.ralreno.oncon.app.im.contact.ChooserSelectedListView {

    private LinkedHashMap<String, Object> members;

    public ChooserSelectedListView(Context context) {
        super(context);
    }

    public ChooserSelectedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Map<String, Object> picks() {
        // Called from the parent constructor too, before the field initialisers run.
        if (members == null) {
            members = new LinkedHashMap<String, Object>();
        }
        return members;
    }

    @Override
    protected void store(String id, Object value) {
        if (id != null && !picks().containsKey(id)) {
            picks().put(id, value);
        }
    }

    @Override
    protected void unstore(String id) {
        picks().remove(id);
    }

    public void addMember(String number, Object value, BaseAdapter adapter) {
        addContact(number, value, adapter);
    }

    public void removeMember(String number, BaseAdapter adapter) {
        removeContact(number, adapter);
    }

    public LinkedHashMap<String, Object> getMembers() {
        picks();
        return members;
    }

    public ArrayList<String> getMemberNumber() {
        return new ArrayList<String>(picks().keySet());
    }

    public int getMemberCount() {
        return picks().size();
    }
}
