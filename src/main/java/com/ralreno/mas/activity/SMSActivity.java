/*
 * Edits and sends one SMS to several receivers through AccountSmsSender. receiverGroup holds the
 * receivers as child views: a label first, the number input last, and one CancleableTextView per
 * receiver in between, so receiver counts are child count minus two. A receiver is added either by
 * typing a number, whose name NameLookupHandler then fills in, or by restoreSelection in onResume
 * after ContactMsgCenterActivity returns through SelectionManager. Focus switches the area between
 * the editable chips and a one-line summary. Sending asks for confirmation, joins the chip tags
 * with commas and reports the result by toast.
 */
package com.ralreno.mas.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.widget.CancleableTextView;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.db.ContactManager;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.widget.AutoWrapViewGroup;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountSmsSender;
import unnamed.AppCenterBase;
import unnamed.DensityUtil;
import unnamed.SelectionManager;
import unnamed.SmsApiClient;
import unnamed.StringUtils;

public class SMSActivity extends BaseActivity {
	private TitleView titleView;
	private AutoWrapViewGroup receiverGroup;
	private EditText contentEdit;
	/**
	 * Made visible in initViews whatever the layout sets.
	 */
	RelativeLayout editorLayout;
	private MemberHelper memberHelper;
	private String currentNumber;
	private TextView phoneNumsText;
	private RelativeLayout sendZone;
	/**
	 * Receives message 90001 after a typed number is added and replaces that chip's text with a
	 * matching name.
	 */
	private NameLookupHandler resultHandler = new NameLookupHandler();
	private AccountData account;
	private String selectedTitle;
	private EditText receiverInput;
	private ScrollView acceptorScroll;
	private Handler uiHandler = new Handler();
	private TextView receiverHint;
	/**
	 * Posted instead of run at once, so it runs after the current focus change has been handled
	 * and reads the group's height then; it scrolls only when the height is above zero.
	 */
	private Runnable scrollToBottom = new Runnable() {
		@Override
		public void run() {
			int scrollBy = receiverGroup.getHeight();
			if (scrollBy > 0) {
				acceptorScroll.smoothScrollBy(0, scrollBy);
			}
		}		
	};
	private AppCenterBase smsSender;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the sender and helper exist before listeners use them, and the layout is
		// set before views are looked up.
		initModules();
		initLayout();
		initViews();
		readExtras();
		bindListeners();		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void initLayout() {
		setContentView(R.layout.activity_mas_sms_editor);
	}

	public void initViews() {
		titleView = (TitleView) findViewById(R.id.message_sms_editor_title);
		
		receiverGroup = (AutoWrapViewGroup)findViewById(R.id.message_editor_AWVG_mobile);
		contentEdit = (EditText)findViewById(R.id.content);
		editorLayout = (RelativeLayout)findViewById(R.id.mas_RL_message_editor);
		editorLayout.setVisibility(View.VISIBLE);
		phoneNumsText = (TextView)findViewById(R.id.sms_phonenums);
		
		receiverInput = new EditText(this);
		receiverInput.setSingleLine();
		receiverInput.setWidth(DensityUtil.dipToPx(SMSActivity.this, 150));
		receiverInput.setHeight(DensityUtil.dipToPx(SMSActivity.this, 60));
		InputFilter [] filters = new InputFilter[1];  
		// Caps a typed number at 11 characters, the length the lookup pattern in NameLookupHandler
		// accepts.
		filters[0] = new InputFilter.LengthFilter(11);
		receiverInput.setFilters(filters);
		receiverInput.setBackgroundDrawable(null);
		receiverInput.setGravity(Gravity.CENTER_VERTICAL);
		receiverInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		receiverInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		receiverHint = new TextView(this);
		receiverHint.setText(getString(R.string.sms_receiver));
		receiverHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		receiverHint.setTextColor(Color.BLACK);
		ViewGroup.LayoutParams tvParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		receiverHint.setLayoutParams(tvParams);
		// The label stays at index 0 of receiverGroup, the slot every chip loop skips.
		receiverHint.setPadding(0, 25, 0, 0);
		receiverHint.setBackgroundDrawable(null);
		receiverHint.setGravity(Gravity.BOTTOM);
		
		sendZone = (RelativeLayout)findViewById(R.id.mas_sms_send_zone);
		acceptorScroll = (ScrollView)findViewById(R.id.acceptor);
	}
	
	public void initModules() {
		smsSender = new AccountSmsSender(this);
		memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
	}
	
	// restore the selection come from last selecting page
	private void restoreSelection()
	{
		// The label and input are added only on the first resume; later resumes keep the chips
		// already shown.
		if (receiverGroup.getChildCount() == 0) {
			receiverGroup.addView(receiverHint);
			receiverGroup.addView(receiverInput);
		}
		Bundle extras = getIntent().getExtras();
		if (extras == null) {	
			return;
		}
    	// launch 3 is the extra this activity sets when it opens ContactMsgCenterActivity, so only
    	// a return from that picker merges selections.
    	if (extras.containsKey("launch")
						&& extras.getInt("launch") == 3) {
			
    		// append existing selections
    		HashMap<String,String> map = SelectionManager.getInstance().toSelectionResult().getSelectedMap();
    		Iterator<String> keys = map.keySet().iterator();
    		
    		if (map != null && map.size() > 0) {
    			while (keys.hasNext()) {
    				String tag = keys.next().toString();
    				String name = map.get(tag);
    				
    				// remove existing member in the list
    				removeReceiver(tag);
    				
    				// add selection
    				final CancleableTextView cancelView = new CancleableTextView(SMSActivity.this);
    				cancelView.setValue(name);
    				cancelView.setTag(tag);
    				cancelView.setOnDispearListener(new CancleableTextView.OnDispearListener() {
    					@Override
    					public void onDispear() {
    						receiverGroup.removeView(cancelView);
    						// Title count after removal: with the label, two chips and the input
    						// there are 4 children, so the title shows 2.
    						selectedTitle = getString(R.string.mas_message_selected) + (receiverGroup.getChildCount() - 2)
        							+ getString(R.string.mas_message_wei);
    						if (receiverGroup.getChildCount() - 2 > 0) {
    							titleView.setTitle(selectedTitle);
    	    				} else {
    	    					titleView.setTitle(getString(R.string.mas_sms_editor_title));
    	    				}
    						titleView.invalidate();
    					}
    				});
    				cancelView.setAfterTVClickListener(new CancleableTextView.AfterTVClickListener() {
						@Override
						public void onAfterTVClick() {	
							// do nothing
						}
						
					});
    				
    				// Inserting at child count minus one keeps the input last and every chip
    				// between label and input.
    				receiverGroup.addView(cancelView, receiverGroup.getChildCount() - 1);
    				
    				// let receiver input have focus
    				contentEdit.clearFocus();
    				receiverInput.requestFocus();
    				receiverGroup.setVisibility(View.VISIBLE);
    				phoneNumsText.setVisibility(View.GONE);
    			}
    		}
    		
    		// With no chips left the plain editor title is shown instead of a zero count.
    		String title = getString(R.string.mas_message_selected) + (receiverGroup.getChildCount() - 2)
					+ getString(R.string.mas_message_wei);
    		if (receiverGroup.getChildCount() - 2 > 0) {
				titleView.setTitle(title);
			} else {
				titleView.setTitle(getString(R.string.mas_sms_editor_title));
			}
			
    	}
    	// The shared selection is reset on every resume, so the same selections are not merged
    	// twice.
    	SelectionManager.getInstance().reset();
    	return;
    }

	@Override
	protected void onResume() {
		super.onResume();
		restoreSelection();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent lets the following onResume read the picker's fresh extras.
		setIntent(intent);
	}

	public void bindListeners() {
		//receiver input get focus
		receiverInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.hasFocus()) {	
					phoneNumsText.setVisibility(View.GONE);
					receiverGroup.setVisibility(View.VISIBLE);
					// Scrolling to the bottom keeps the input visible when many chips wrap onto
					// several rows.
					uiHandler.post(scrollToBottom);
				}
			}
		});
		
		// receiver input 'done' clicked
		receiverInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {	
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String inputContent = receiverInput.getText().toString();	
				// The input is emptied before the check, so a blank entry just consumes the action
				// and adds nothing.
				receiverInput.setText("");
				
				if (StringUtils.isEmpty(inputContent))
					return true;
				
				currentNumber = inputContent;
				
				// remove existing member in the list
				removeReceiver(currentNumber);
				
				// add selection
				final CancleableTextView cancelView = new CancleableTextView(SMSActivity.this);
				cancelView.setValue(currentNumber);
				cancelView.setTag(currentNumber);
				// Typed numbers are marked fill-in, unlike chips restored from the picker.
				cancelView.setFillIn(true);
				cancelView.setOnDispearListener(new CancleableTextView.OnDispearListener() {
    				@Override
    				public void onDispear() {
    					receiverGroup.removeView(cancelView);
    					selectedTitle = getString(R.string.mas_message_selected) + (receiverGroup.getChildCount() - 2)
        						+ getString(R.string.mas_message_wei);
    					if (receiverGroup.getChildCount() - 2 > 0) {
    						titleView.setTitle(selectedTitle);
    	    			} else {
    	    				titleView.setTitle(getString(R.string.mas_sms_editor_title));
    	    			}
    					titleView.invalidate();
    				}
    			});
				
				
				cancelView.setAfterTVClickListener(new CancleableTextView.AfterTVClickListener() {
					
					@Override
					public void onAfterTVClick() {
						// do nothing
					}
				});
				
				receiverGroup.addView(cancelView, receiverGroup.getChildCount() - 1);
				// The count includes the chip just added: label, one chip and input give 3
				// children and a count of 1.
				selectedTitle = getString(R.string.mas_message_selected) + (receiverGroup.getChildCount() - 2)
						+ getString(R.string.mas_message_wei);
				titleView.setTitle(selectedTitle);
				titleView.invalidate();
				
				// look up the name linked to the mobile number through the handler
				// and update the receiver view
				Message aMessage = new Message();
				aMessage.what = 90001;
				// The handler gets the child count after the insert; the new chip sits just before
				// the input, at that count minus two.
				aMessage.obj = receiverGroup.getChildCount();
				resultHandler.sendMessage(aMessage);		
				return true;
			}	
		});
		
		//contentText get focus
		contentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {	
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.hasFocus()) {
					String mobiles = "";
					// Fewer than 3 children means no chips, so the summary starts with the
					// receiver label.
					if (receiverGroup.getChildCount() < 3) {
						mobiles = getString(R.string.sms_receiver);
					}
					// Indexes 1 to child count minus two cover exactly the chips; each text gets a
					// trailing comma.
					for (int i = 1; i < receiverGroup.getChildCount() - 1; i++) {
						CancleableTextView aTextView = (CancleableTextView) receiverGroup.getChildAt(i);
						mobiles += aTextView.getCancleable_textview_TV().getText().toString() + ",";
					}
					phoneNumsText.setText(mobiles);
					receiverInput.clearFocus();
					phoneNumsText.setVisibility(View.VISIBLE);
					receiverGroup.setVisibility(View.GONE);
				}
			}
		});
		
		/**
		 * 实时监听内容行数
		 */
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				// The send zone grows with the content: 45, 62 and 82 dp for one, two and three
				// lines; beyond three it stays at 82.
				if (contentEdit.getLineCount() == 1) {
					ViewGroup.LayoutParams params = sendZone.getLayoutParams();
					params.width = LayoutParams.MATCH_PARENT;
					params.height = DensityUtil.dipToPx(SMSActivity.this, 45);
					sendZone.setLayoutParams(params);
				} else if (contentEdit.getLineCount() == 2) {
					ViewGroup.LayoutParams params = sendZone.getLayoutParams();
					params.width = LayoutParams.MATCH_PARENT;
					params.height = DensityUtil.dipToPx(SMSActivity.this, 62);
					sendZone.setLayoutParams(params);
				} else if (contentEdit.getLineCount() == 3) {
					ViewGroup.LayoutParams params = sendZone.getLayoutParams();
					params.width = LayoutParams.MATCH_PARENT;
					params.height = DensityUtil.dipToPx(SMSActivity.this, 82);
					sendZone.setLayoutParams(params);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}				
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
		});
		
		((AccountSmsSender)smsSender).setCallback(new AccountSmsSender.Callback() {
			@Override
			public void onAccountResult(String status, AccountData accountData) {
				// Status "0" clears the shared selection and closes the editor; status "1" only
				// shows the failure toast, leaving the draft in place.
				if ("0".equals(status)) {
					Toast.makeText(SMSActivity.this, getString(R.string.mas_sms_send_success), Toast.LENGTH_SHORT).show();
					SelectionManager.getInstance().clear();
					finish();
				}
				if ("1".equals(status)) {
					Toast.makeText(SMSActivity.this, getString(R.string.mas_sms_send_fail), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		if (id == R.id.common_title_TV_right) {
			startActivity(new Intent(this, HistoryActivity.class));
		} else if (id == R.id.mas_sms_send_button) {
			hideKeyboard(receiverInput);
			hideKeyboard(contentEdit);
			
			//check the number selected and the send context
			if (receiverGroup.getChildCount() < 3
					|| StringUtils.isEmpty(StringUtils.trim(contentEdit.getText().toString()))) {
				toastToMessage(R.string.sms_not_null);
				return;
			}
			
			AlertDialog.Builder m_Diago = new AlertDialog.Builder(this);
			m_Diago.setTitle(getString(R.string.mas_message_selected) + (receiverGroup.getChildCount() - 2)
					+ getString(R.string.mas_message_wei));
			m_Diago.setMessage(getString(R.string.mas_message_validate_send));
			m_Diago.setPositiveButton(getString(R.string.mas_message_ok), new DialogInterface.OnClickListener() { 
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	account = AccountData.getInstance();
					String mobile = "";
					
					// The receiver list is built from chip tags, the number or selection key, not
					// from the shown names, so two chips give "a,b," with a trailing comma.
					for (int i = 1; i < receiverGroup.getChildCount() - 1; i++) {
						View aView = receiverGroup.getChildAt(i);
						if (aView != null) {
							String aMobile = aView.getTag().toString();
							if (aMobile != null) {
								mobile += aMobile + ",";
							}	
						}
					}
					//post to smsplatform
					((AccountSmsSender)smsSender).sendToBindPhone(mobile, contentEdit.getText().toString(), 
							account, true);
	            }
			});
			m_Diago.setNegativeButton(getString(R.string.mas_message_cancel),new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	dialog.cancel();
	            }
			});
			m_Diago.create().show();	
		} else if (id == R.id.common_title_TV_left) {
			exitEditor();
		} else if (id == R.id.sms_choose_contacts) {
			hideKeyboard(receiverInput);
			hideKeyboard(contentEdit);
			// Opened with launch 3 so restoreSelection merges the picked contacts when this
			// activity resumes.
			Intent intent = new Intent(this, ContactMsgCenterActivity.class);
			intent.putExtra("launch", 3);
			startActivity(intent);
		} else if (id == R.id.sms_touch_zone) {
			contentEdit.clearFocus();
			receiverInput.requestFocus();
			phoneNumsText.setVisibility(View.GONE);
			receiverGroup.setVisibility(View.VISIBLE);
			showKeyboard(receiverInput);
		} else if (id == R.id.mas_sms_add_model) {
			// The result comes back in onActivityResult as the "model" extra.
			startActivityForResult(new Intent(this, MasAddTextModelActivity.class), 9001);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned intent replaces the content, whatever the request code; a missing or empty
		// model clears the field.
		if (data != null) {
			String text = data.getStringExtra("model");
			if (StringUtils.isEmpty(text)) {
				text = "";
			}
			contentEdit.setText(text);
			// Three or more lines set the send zone to its largest height.
			if (contentEdit.getLineCount() >= 3) {
				ViewGroup.LayoutParams params = sendZone.getLayoutParams();
				params.width = LayoutParams.MATCH_PARENT;
				params.height = DensityUtil.dipToPx(SMSActivity.this, 82);
				sendZone.setLayoutParams(params);
			}
		}
	}

	public void readExtras() {
		// The default title is set before extras are read, so it is shown even without extras.
		titleView.setTitle(getString(R.string.mas_sms_editor_title));	
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			return;
		}
		
		if (extras.containsKey("myapp_info")) {
			String myapp_info = (String) extras.get("myapp_info");
			try {
				JSONObject json = new JSONObject(myapp_info);
				// Both values are static on SmsApiClient, so they apply to every later request in
				// the process; a JSON error is printed and the earlier base URL kept.
				SmsApiClient.baseUrl = json.getString("cust_param");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (extras.containsKey("enter_code")) {
			String code = extras.getString("enter_code");
			// An empty or missing code keeps the earlier enterCode.
			if (code != null && code.length()>0) {
				SmsApiClient.enterCode = code;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through exitEditor, so the keyboards are hidden before the editor closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitEditor();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void exitEditor() {
		hideKeyboard(receiverInput);
		hideKeyboard(contentEdit);
		finish();	
	}
	
	// remove the receiver that has the same tag
	private void removeReceiver(String tag) {
		// Scans only the chips between label and input and removes each one whose tag equals the
		// given one.
		for (int i = 1; i < receiverGroup.getChildCount() - 1; i++) {
			View aView = receiverGroup.getChildAt(i);
			String aTag = aView.getTag().toString();
			if (!StringUtils.isEmpty(aTag)) {
				if (tag.equals(aTag)) {
					receiverGroup.removeViewAt(i);
				}
			}
		}	
	}
	
	/**
	 * 显示键盘
	 * @param v
	 */
	private void showKeyboard(final View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, 0);
	}

	/**
	 * 隐藏键盘
	 * @param view
	 */
	private void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	// Handler that looks up the name of a typed mobile number and shows it in the receiver view
	class NameLookupHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 90001) {
				String aNumber = currentNumber;
				// Eleven digits: a three-digit prefix from the listed ranges followed by eight
				// more digits; anything else shows the format error toast.
				Pattern mobilePattern = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
				Matcher mobileMatcher = mobilePattern.matcher(currentNumber);
				if (mobileMatcher.matches()) {
					// The chip added for this number is at count minus two, the slot just before
					// the input.
					int count = (Integer)msg.obj;
					
					ArrayList<MemberData> memberList = memberHelper.mobileFindName(aNumber);
					// Members from the account's own list are tried first; only a null result
					// falls back to the device contacts through ContactManager.
					if (memberList != null) {
						String name = memberList.get(0).name;
						// With no name found the chip keeps showing the number.
						if (! StringUtils.isEmpty(name)) {
							((CancleableTextView)receiverGroup.getChildAt(count - 2)).setValue(name);
							((CancleableTextView)receiverGroup.getChildAt(count - 2)).invalidate();
						}
					} else {
						String name = ContactManager.instance(SMSActivity.this).mobileSearchName(currentNumber);
						if (! StringUtils.isEmpty(name)) {
							((CancleableTextView)receiverGroup.getChildAt(count - 2)).setValue(name);
							((CancleableTextView)receiverGroup.getChildAt(count - 2)).invalidate();
						}	
					}	
				} else {		
					toastToMessage(getString(R.string.phonenum_format_error));
				}	
			}
		}
	}
}
