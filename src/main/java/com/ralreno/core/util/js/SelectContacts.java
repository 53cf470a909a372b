/*
 * Opens the contact picker screen and later returns the chosen contacts to the page as JSON
 * through a listener. A single static instance keeps the context and listener from the first
 * getInstance call until clear() is called, so returnSelectContacts reaches that first listener.
 */
package com.ralreno.core.util.js;

import android.content.Context;
import android.content.Intent;

import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectContacts implements Serializable {
    private static final long serialVersionUID = 1L;
    private static SelectContacts instance;
    private Context ctx;
    private SelectContacts.SelectContactsListener mSelectContactsListener;

    public static SelectContacts getInstance(Context context, SelectContacts.SelectContactsListener listener) {
            if (instance == null) {
                    instance = new SelectContacts(context, listener);
            }

            return instance;
    }

    public static void clear() {
            instance = null;
    }

    private SelectContacts(Context context, SelectContacts.SelectContactsListener listener) {
            this.ctx = context;
            this.mSelectContactsListener = listener;
    }

    /**
     * 选择联系人
     */
    public void selectContacts() {
	    Intent intent = new Intent(ctx, ContactMsgCenterActivity.class);
	    // The picker is started with the launch extra set to 0x11, which is 17 in decimal.
	    intent.putExtra("launch", 0x11);
	    ctx.startActivity(intent);
	
	
    }

    public void returnSelectContacts(JSONArray jsonArray) {
            JSONObject jsonObject = new JSONObject();
            
            try {
            	// On success the reply is {"status":"1","data":[...]}. If a put fails, status "0"
            	// is set instead. The finally block sends the reply whenever a listener exists.
            	jsonObject.put("status", "1");
				jsonObject.put("data", jsonArray);
            } catch (Exception e) {
                try {
                	jsonObject.put("status", "0");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
            }finally{
	            if (mSelectContactsListener != null) {
	                    mSelectContactsListener.selectContacts(jsonObject.toString());
	            }
            }
    }

    public interface SelectContactsListener {
            void selectContacts(String result);
    }
}
