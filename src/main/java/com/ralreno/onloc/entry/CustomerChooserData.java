/*
 * Keeps one shared, ordered set of chosen entries, keyed by a string and mapped to any object, and
 * tells the registered listeners whenever that set changes. getInstance creates the single
 * instance on first use, and every later caller sees the same map and listener list. Adding skips
 * null or already present keys, and removing reports the entry's position in insertion order.
 */
package com.ralreno.onloc.entry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 客户选择的数据存储
 */
public class CustomerChooserData {


	/** the selected members id */
	private LinkedHashMap<String, Object> mSelectedMembers = new LinkedHashMap<String, Object>();

	/** The listener list. */
	private ArrayList<OnContactChooserDataChangedListener> mListeners = new ArrayList<CustomerChooserData.OnContactChooserDataChangedListener>();

	/** the only instance for this class */
	private static CustomerChooserData instance;
	/** 由搜索跳转过来的标识 */
	public static final int SEARCH_CHOOSER_ADDMEMBER = 3009;
	/** 由搜索跳转过来的标识 */
	public static final int SEARCH_CHOOSER_SUBMEMBER = 3010;

	/**
	 * Return the unique instance for this class
	 */
	public static CustomerChooserData getInstance() {
		if (instance == null)
			instance = new CustomerChooserData();
		return instance;
	}

	/** do not allow create multiple instances of this class */
	private CustomerChooserData() {
	};

	/**
	 * Adds a member.
	 */
	public void addMember(String customerName, Object customerInfo) {
		// A null key, or one that is already present, is ignored: the existing value is kept and
		// the listeners are not told.
		if (customerName != null
				&& !mSelectedMembers.containsKey(customerName)) {
			mSelectedMembers.put(customerName, customerInfo);
			// Listeners run inside a for-each over the list, so a listener must not add or remove
			// listeners from within onDataChanged.
			for (CustomerChooserData.OnContactChooserDataChangedListener listener : mListeners)
				listener.onDataChanged();
		}
	}

	/**
	 * Adds each job plan of the list as a member, keyed by its customer
	 * telephone.
	 */
	public void addArrayList(ArrayList<JobPlanInfo> al) {
		if (al != null) {

			// Each plan is keyed by its customer telephone, so when two plans share a telephone
			// only the first one is kept.
			for (JobPlanInfo s : al)
				addMember(s.getCustomer_tel(), s);
		}
	}

	/**
	 * Removes a member.
	 * 
	 * @return the location of the removed member; returns -1 if failed to find
	 *         a member with the same id
	 */
	public int removeMember(String customerId) {
		if (customerId != null && mSelectedMembers.containsKey(customerId)) {
			int index = 0;
			// The LinkedHashMap iterates in insertion order, so counting keys gives the position;
			// with keys A, B and C, removing B returns 1.
			Iterator<String> it = mSelectedMembers.keySet().iterator();
			while (it.hasNext()) {
				if (it.next().equals(customerId)) {
					mSelectedMembers.remove(customerId);
					// Leaving the loop right after the removal stops the iterator from advancing
					// over a changed map, which would throw ConcurrentModificationException.
					break;
				} else
					index++;
			}
			for (CustomerChooserData.OnContactChooserDataChangedListener listener : mListeners)
				listener.onDataChanged();
			return index;
		}
		return -1;
	}

	/**
	 * Clears selected members.
	 */
	public void removeAllMembers() {
		mSelectedMembers.clear();
		for (CustomerChooserData.OnContactChooserDataChangedListener listener : mListeners)
			listener.onDataChanged();
	}

	/**
	 * Returns selected members count.
	 */
	public int getMemberCount() {
		return mSelectedMembers.size();
	}

	/**
	 * Returns selected members.
	 */
	public HashMap<String, Object> getMembers() {
		// Returns the live map, not a copy; changes made through it skip the listeners.
		return mSelectedMembers;
	}

	/**
	 * Returns true if a customer is select.
	 */
	public boolean isSelected(String customerId) {
		return (customerId != null && mSelectedMembers.containsKey(customerId));
	}

	/**
	 * Adds a listener.
	 */
	public void addOnIMContactChooserDataChangedListener(
			CustomerChooserData.OnContactChooserDataChangedListener listener) {
		mListeners.add(listener);
	}

	/**
	 * Removes a listener.
	 */
	public void removeOnIMContactChooserDataChangedListener(
			CustomerChooserData.OnContactChooserDataChangedListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Removes all listeners.
	 */
	public void clearOnIMContactChooserDataChangedListener() {
		mListeners.clear();
	}

	/**
	 * Members are cleared before the listeners are dropped, so the current listeners still hear
	 * that the set was emptied.
	 */
	public void clear() {
		removeAllMembers();
		clearOnIMContactChooserDataChangedListener();
	}

	/**
	 * Interface OnContactChooserDataChangedListener.
	 */
	public interface OnContactChooserDataChangedListener {

		public void onDataChanged();
	}
}
