/*
 * Holds the contacts picked in the chooser as one process-wide selection, keyed by id in insertion
 * order, and tells two groups of listeners about changes. OnContactChooserDataChangedListener
 * instances are called by addMember, removeMember and removeAllMembers when those change the map.
 * AfterSelectMemberChangeListener instances are called only when a caller invokes
 * afterSelectedMembersChange or clear. Views and activities share this one instance through
 * getInstance.
 */
package com.ralreno.onloc.locqry;

import com.ralreno.onloc.locqry.data.MemberData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ContactChooserData {

    /**
     * Created by the first getInstance call and then kept, as a static, for the life of the
     * process.
     */
    private static ContactChooserData instance;

    /**
     * LinkedHashMap keeps keys in the order they were added; removeMember's returned position and
     * getMemberNumber's order both rest on this.
     */
    private LinkedHashMap<String, Object> mSelectedMembers;

    private ArrayList<OnContactChooserDataChangedListener> mListeners;

    public ArrayList<AfterSelectMemberChangeListener> afterSelectMemberChangeListeners = new ArrayList<>();

    public static ContactChooserData getInstance() {
        if(instance == null) {
            instance = new ContactChooserData();
        }
        return instance;
    }

    private ContactChooserData() {
        mSelectedMembers = new LinkedHashMap<String, Object>();
        mListeners = new ArrayList<OnContactChooserDataChangedListener>();
    }

    /**
     * A null or already present id is ignored, and no listener is called.
     */
    public void addMember(String id, Object data) {
        if(id != null && !mSelectedMembers.containsKey(id)) {
            mSelectedMembers.put(id, data);
            for(OnContactChooserDataChangedListener l : mListeners) {
                l.onDataChanged();
            }
        }
    }

    /**
     * Returns the removed id's zero-based position in insertion order, or -1 when the id is null
     * or absent; for keys a, b, c, removing b returns 1. The loop breaks right after the removal,
     * so the key iterator is never advanced over the changed map.
     */
    public int removeMember(String id) {
        int index = -1;
        if(id != null && mSelectedMembers.containsKey(id)) {
            index = 0;
            for(Object key : mSelectedMembers.keySet()) {
                if(key.equals(id)) {
                    mSelectedMembers.remove(id);
                    break;
                }
                ++index;
            }

            for(OnContactChooserDataChangedListener l : mListeners) {
                l.onDataChanged();
            }
        }
        return index;
    }

    public void removeAllMembers() {
        mSelectedMembers.clear();
        for(OnContactChooserDataChangedListener l : mListeners) {
            l.onDataChanged();
        }
    }

    public int getMemberCount() {
        return mSelectedMembers.size();
    }

    /**
     * Hands out the internal map itself, so changes made through it reach no listener.
     */
    public HashMap<String, Object> getMembers() {
        return mSelectedMembers;
    }

    /**
     * Collects the mobile field of each value that is a MemberData, in selection order; other
     * values, null included, are skipped.
     */
    public ArrayList<String> getMemberNumber(){
        ArrayList<String> contacts=new ArrayList<>();
        for (Object object:mSelectedMembers.values()){
            if(object instanceof MemberData){
                contacts.add(((MemberData) object).mobile);
            }
        }
        return contacts;
    }

    public boolean isSelected(String id) {
        return id != null && mSelectedMembers.containsKey(id);

    }

    public void addOnContactChooserDataChangedListener(OnContactChooserDataChangedListener l) {
        mListeners.add(l);
    }

    public void removeOnContactChooserDataChangedListener(OnContactChooserDataChangedListener l) {
        mListeners.remove(l);
    }

    public void clearOnContactChooserDataChangedListener() {
        mListeners.clear();
    }

    /**
     * In this method and the two below, any Throwable from a listener is dropped and ends the
     * loop, so the listeners after it are not called.
     */
    public void afterSelectedMembersChange() {
        try {
            for(AfterSelectMemberChangeListener l : afterSelectMemberChangeListeners) {
                l.afterSelectMemberChange();
            }
        } catch (Throwable e) {
        }

    }

    public void afterSelectedMembersChange(MemberData m) {
        try {
            for(AfterSelectMemberChangeListener l : afterSelectMemberChangeListeners) {
                l.afterSelectMemberChange(m);
            }
        } catch (Throwable e) {
        }

    }


    /**
     * Only calls clearSelectMember on the listeners; the selection map itself is left unchanged.
     */
    public void clear() {
        try {
            for(AfterSelectMemberChangeListener l : afterSelectMemberChangeListeners) {
                l.clearSelectMember();
            }
        } catch (Throwable e) {
        }

    }

    public interface OnContactChooserDataChangedListener {
        void onDataChanged();
    }

    public interface AfterSelectMemberChangeListener {
        void afterSelectMemberChange();
        void afterSelectMemberChange(MemberData m);
        void clearSelectMember();
    }
}
