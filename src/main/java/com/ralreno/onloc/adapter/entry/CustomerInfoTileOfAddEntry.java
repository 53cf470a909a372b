/*
 * Builds the editable header for adding or updating a customer: a photo, a name field and a mobile
 * field, prefilled from the constructor values. getView inflates the row, caps each field's length
 * with an input filter and attaches watchers that show an error on the field when the input is too
 * long or malformed. The stored name and mobile strings are only the initial values; typed text is
 * read through getNameEv and getPhoneEv. Call getView before those getters or
 * setPhotoOnClickListener, because the views are created there.
 */
package com.ralreno.onloc.adapter.entry;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.entry.CustomerInfo;

public class CustomerInfoTileOfAddEntry extends BaseSelfControlInfoEntry {
	private String name;
	private String mobilePhone;
	
	private Bitmap bitmap;
	
	private ImageView photoIv;
	private EditText nameEv;
	private EditText phoneEv;
	private TextView nameTv;
	private TextView mobileTv;
	
	public CustomerInfoTileOfAddEntry(String name, String mobilePhone, Bitmap bitmap, Context context){
		this.name = name;
		this.mobilePhone = mobilePhone;
		this.bitmap = bitmap;
		this.mContext = context;
	}
	
	@Override
	public View getView() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.w_cust_info_title_addupdate, null);
		photoIv = (ImageView) v.findViewById(R.id.cita_photo_iv);
		nameEv = (EditText) v.findViewById(R.id.cita_name_et);
		phoneEv = (EditText) v.findViewById(R.id.cita_mobile_et);
		nameTv = (TextView) v.findViewById(R.id.cita_name_tv);
		mobileTv = (TextView) v.findViewById(R.id.cita_mobile_tv);
		
		// A null bitmap shows the add-photo placeholder, which invites the user to supply a
		// picture.
		if(bitmap != null){
			photoIv.setImageBitmap(bitmap);
		}else{
			photoIv.setImageResource(R.drawable.w_common_add_photo);
		}
		
		nameEv.setText(name);
		// The filter caps the character count at NAME_LENGTH. The watcher below checks the same
		// limit using StringUtil.length and shows a message on the field when it is exceeded.
		nameEv.setFilters(new InputFilter[] { new InputFilter.LengthFilter(CustomerInfo.NAME_LENGTH) });
		nameEv.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int length_name = StringUtil.length(s.toString());
				if(length_name > CustomerInfo.NAME_LENGTH){
					// The limit is formatted into the message as a string, which is why the empty
					// string is appended.
					nameEv.setError(mContext.getString(R.string.w_str_length_not_more_than, CustomerInfo.NAME_LENGTH + ""));
				}
			}});
		
		phoneEv.setText(mobilePhone);
		phoneEv.setFilters(new InputFilter[] { new InputFilter.LengthFilter(CustomerInfo.MOBILE_LENGTH) });
		// Only the ten digits can be typed, and the phone keypad is shown.
		phoneEv.setKeyListener(mobileKeyListener);
		phoneEv.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// This runs after every edit, so the error is set while the number is still being
				// typed and is not yet valid.
				boolean isMobilePhone = StringUtil.isMobilePhone(s.toString());
				if(!isMobilePhone){
					phoneEv.setError(mContext.getString(R.string.input_error));
				}
				
				int length_phone =  StringUtil.length(s.toString());
				// This check runs after the format check. When both fail, the length message
				// replaces the format message, because setError keeps only the last text.
				if(length_phone > CustomerInfo.MOBILE_LENGTH){
					phoneEv.setError(mContext.getString(R.string.w_str_length_not_more_than, CustomerInfo.MOBILE_LENGTH + ""));
				}
			}});
		
		nameTv.getPaint().setFakeBoldText(true);
		mobileTv.getPaint().setFakeBoldText(true);
		
		return v;
	}
	
	/**
	 * Static and stateless, so one listener serves every instance. Because it accepts only 0-9,
	 * characters such as '+', spaces or dashes cannot be entered.
	 */
	private static NumberKeyListener mobileKeyListener = new NumberKeyListener() {
		protected char[] getAcceptedChars() {
			return new char[] {          
					'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'  };}      
		public int getInputType() {
			return android.text.InputType.TYPE_CLASS_PHONE; 
		}   };

	public String getName() {
		return name;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public ImageView getPhotoIv() {
		return photoIv;
	}

	public void setPhotoIv(ImageView photoIv) {
		this.photoIv = photoIv;
	}

	public EditText getNameEv() {
		return nameEv;
	}

	public void setNameEv(EditText nameEv) {
		this.nameEv = nameEv;
	}

	public EditText getPhoneEv() {
		return phoneEv;
	}

	public void setPhoneEv(EditText phoneEv) {
		this.phoneEv = phoneEv;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
	
	/**
	 * photoIv is assigned only in getView; calling this earlier would dereference a null view.
	 */
	public void setPhotoOnClickListener(View.OnClickListener l){
		photoIv.setClickable(true);
		photoIv.setOnClickListener(l);
	}
	 
}
