/*
 * Opens the enterprise contact editing screen for a web page and passes a status reply back
 * through a listener. getInstance keeps one shared instance holding a Context and a listener until
 * clear() drops it. openEditContacts starts the activity, and returnOpenScan later sends
 * {"status":"1"} to that listener.
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.content.Intent;

import com.ralreno.oncon.activity.enterprise.EnterpriseEditTreeActivity;

import java.io.Serializable;

import org.json.JSONObject;

import unnamed.StringUtils;

/**
 * Describe:企业通讯录 选择联系人
 * 
 */
public class EditContacts implements Serializable {

	private static final long serialVersionUID = 1L;
	private static EditContacts instance;
	private Context ctx;
	private EditContactsListener mEditContactsListener;

	public interface EditContactsListener {

		public void editcontacts(String data);
	}

	/**
	 * Only the first call after clear() stores its context and listener; later calls get the
	 * existing instance and their arguments are ignored.
	 */
	public static EditContacts getInstance(Context ctx,
                                           EditContactsListener mEditContactsListener) {
		if (instance == null) {
			instance = new EditContacts(ctx, mEditContactsListener);
		}
		return instance;
	}

	public static void clear() {
		instance = null;
	}

	private EditContacts(Context ctx, EditContactsListener mEditContactsListener) {
		this.ctx = ctx;
		this.mEditContactsListener = mEditContactsListener;
	}

	public void openEditContacts(String enterNum) {
		Intent intent = new Intent(ctx, EnterpriseEditTreeActivity.class);
		// The activity receives dealCode=false, and a null enterprise number is sent as an empty
		// string.
		intent.putExtra("dealCode", false);
		intent.putExtra("enterNum", StringUtils.nullToEmpty(enterNum));
		ctx.startActivity(intent);
	}

	/**
	 * Always reports status "1" and carries no contact data. With no listener nothing is sent, and
	 * any exception is swallowed.
	 */
	public void returnOpenScan() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("status", "1");
			if (mEditContactsListener != null) {
				mEditContactsListener.editcontacts(jsonObject.toString());
			}
		} catch (Exception e) {

		}
	}
}
