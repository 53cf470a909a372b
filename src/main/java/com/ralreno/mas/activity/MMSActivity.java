/*
 * Runs a screen that composes a multimedia message: a wrapping row of recipient chips, title and
 * content editors, and an optional image shown in an ImageView. An image can come from the camera
 * (request 1), a picked gallery item (1002), a returned intent (2002) or a template asset chosen
 * through a dialog that posts to MessageHandler. Each image path stores its bitmap in the static
 * sharedBitmap, which the send button later compresses to JPEG, Base64-encodes and hands to
 * AccountSmsSender together with a comma-terminated list of chip tags. The resultPending flag ties
 * onActivityResult to onResume so that returning from a result keeps the chips instead of
 * rebuilding them from the launch extras.
 */
package com.ralreno.mas.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralreno.mas.widget.AddMobileTextView;
import com.ralreno.oncon.widget.CancleableTextView;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.widget.AutoWrapViewGroup;
import com.ralreno.oncon.widget.TitleView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountSmsSender;
import unnamed.AppCenterBase;
import unnamed.CameraPathHelper;
import unnamed.DensityUtil;
import unnamed.FestivalMessage;
import unnamed.FestivalMessages;
import unnamed.LogTags;
import unnamed.SelectionManager;
import unnamed.SmsApiClient;
import unnamed.SmsMaterialDialog;
import unnamed.SmsTemplateDialog;
import unnamed.StringUtils;

public class MMSActivity extends BaseActivity {

	
	public static String selectCountKey = "selectcount";
	public static String mmsTitleKey = "mmstitle";
	public static String mmsContentKey = "mmscontent";
	public static String mmsImageNameKey = "mmsimagename";
	
	private TitleView titleView;
	private TextView sendButton;
	private TextView attachButton;
	private TextView previewButton;
	private TextView templetButton;
	private ImageView imageView;
	private EditText titleEditor;
	private EditText contentEditor;
	private Bitmap imageBitmap;
	
	private AddMobileTextView addMobileView;
	
	/**
	 * Static, so it outlives this activity instance and can be read elsewhere through
	 * getSharedBitmap; every image path writes it, the text-only template clears it, and the send
	 * confirmation reads it.
	 */
	public static Bitmap sharedBitmap;
	/**
	 * Static container of recipient chips, assigned in findViews; each chip's tag holds the phone
	 * number that preview and send collect.
	 */
	public static AutoWrapViewGroup mobileContainer;
	
	/**
	 * Title text built as the "selected" string, a chip count and the "wei" suffix; rebuilt
	 * wherever the chip count changes.
	 */
	private String selectedText = "";
	
	SmsMaterialDialog attachmentMenu;
	FestivalMessages templateStore;
	private AssetManager assets;
	private String templateImageName;
	private String templateTitle;
	private String templateContent;
	/**
	 * Created in initData as an AccountSmsSender and cast back to that type in setListeners and on
	 * send, so assigning any other AppCenterBase here would make those casts throw.
	 */
	public AppCenterBase presenter;
	private Bitmap selectedBitmap;
	private EditText phoneInput;
	private MemberHelper memberHelper;
	/**
	 * Last number typed into phoneInput; MessageHandler reads it for case 90001 after the editor
	 * listener has already cleared the field.
	 */
	public String inputPhone;
	private RelativeLayout phoneInputLayout;
	private ScrollView acceptorScroll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: initData creates presenter before setListeners casts it,
		// setContentView must precede findViewById, and initFromIntent needs titleView, imageView
		// and the handler to exist.
		super.onCreate(savedInstanceState);
		initData();
		setupContentView();
		findViews();
		initFromIntent();
		setListeners();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	AccountData account;
	SmsTemplateDialog templetMenu;
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Set before handling so the onResume that follows this callback skips restoreMobiles and
		// keeps chips added here.
		resultPending = true;
		switch (requestCode) {
		case 1:
			try {
				// An empty or null capture path leaves the current image untouched.
				String photoPath = CameraPathHelper.getCapturePath();
				if(photoPath == null || photoPath.equals("")) {
					break;
				}
				// The previous bitmap is recycled before the new decode so two full images are not
				// held at once.
				if (imageBitmap != null) {
					imageBitmap.recycle();
					imageBitmap = null;
				}
				BitmapFactory.Options opts = new BitmapFactory.Options();
		        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so
		        // a sample size can be chosen before the real decode.
		        opts.inJustDecodeBounds = true;
		        BitmapFactory.decodeFile(photoPath, opts);
		        opts.inSampleSize = DensityUtil.calculateInSampleSize(opts, -1, 480*480);
		        opts.inJustDecodeBounds = false;
		        try {
		        	// An OutOfMemoryError here leaves imageBitmap null; the compress call below
		        	// then throws and the outer catch logs it.
		        	imageBitmap = BitmapFactory.decodeFile(photoPath, opts);
				}catch (OutOfMemoryError out) {
					out.printStackTrace();
				}
		        // Round-tripping through JPEG makes the displayed bitmap match the reduced-quality
		        // data that will be sent.
		        byte[] compressedData = compressToJpegBytes(imageBitmap);
		        imageBitmap = BitmapFactory.decodeByteArray(compressedData, 0, compressedData.length);
		        imageView.setVisibility(View.VISIBLE);
		        imageView.setImageBitmap(imageBitmap); 
		        // Without this, send would still use the previous image or none.
		        setSharedBitmap(imageBitmap);
		        Log.d(MMSActivity.class.getName(), photoPath);
			}catch (Exception e) {
				Log.d(MMSActivity.class.getName(), e.toString());
			}
			break;
		case 1002:
			try {
				// The old bitmap is recycled only when a URI actually came back and the bitmap is
				// still live.
				if (data != null && data.getData() != null && imageBitmap != null && !imageBitmap.isRecycled()) {
					imageBitmap.recycle();
				}
						Uri uri = data.getData();
						String selectedImagePath = uri.toString().replace("file:///" , "/");
						// A content URI is resolved through MediaStore's DATA column, which
						// replaces the fallback path whenever a cursor is returned.
						Cursor cursor = getContentResolver().query(uri, null, null, null, null);    
						if (cursor != null) {
							cursor.moveToFirst();
							int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);        
							selectedImagePath  = cursor.getString(column_index);
							cursor.close();    
						}
				        BitmapFactory.Options opts = new BitmapFactory.Options();
				        opts.inJustDecodeBounds = true;
				        BitmapFactory.decodeFile(selectedImagePath, opts);
				        opts.inSampleSize = DensityUtil.calculateInSampleSize(opts, -1, 480*480);
				        opts.inJustDecodeBounds = false;
				        try {
				        	imageBitmap = BitmapFactory.decodeFile(selectedImagePath, opts);
						}catch (OutOfMemoryError out) {
							out.printStackTrace();
						}
				        int rotation = 0;

						// EXIF orientation is read from the file so a photo stored sideways is
						// shown upright; values other than 90, 180 or 270 leave rotation at 0.
						ExifInterface exifInterface = new ExifInterface(selectedImagePath);
						int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);
						
						if (ori == ExifInterface.ORIENTATION_ROTATE_90) {
							rotation = 90;
						} else if (ori == ExifInterface.ORIENTATION_ROTATE_180) {
							rotation = 180;
						} else if (ori == ExifInterface.ORIENTATION_ROTATE_270) {
							rotation = 270;
						}
				        
						if (rotation != 0 && data != null) {
							Matrix matrix = new Matrix(); 
							// Rotates about the bitmap centre; createBitmap returns a new bitmap,
							// and the filtered copy replaces the field.
							matrix.setRotate(rotation , imageBitmap.getWidth()/2.0f , imageBitmap.getHeight()/2.0f);
							imageBitmap = Bitmap.createBitmap(imageBitmap , 0 , 0 , imageBitmap.getWidth() , imageBitmap.getHeight() ,matrix , true);
						}
				        byte[] compressedData = compressToJpegBytes(imageBitmap);
				        imageBitmap = BitmapFactory.decodeByteArray(compressedData, 0, compressedData.length);
				        imageView.setVisibility(View.VISIBLE);
					    imageView.setImageBitmap(imageBitmap); 
					    
				        setSharedBitmap(imageBitmap);
			}catch (Exception e) {
				Log.d(MMSActivity.class.getName(), e.toString());
			}
			break;
		case 3:
			try {
				// Result from AddMobileActivity: the number arrives in the MOBILE_NO extra,
				// becomes both the chip text and its tag, and the chip is marked filled-in.
				String num = data.getStringExtra("MOBILE_NO");
				final CancleableTextView mobileView = new CancleableTextView(this);
				mobileView.setValue(num);
				mobileView.setTag(num);
				mobileView.setFillIn(true);
				mobileView.setOnDispearListener(new CancleableTextView.OnDispearListener() {
					
					@Override
					public void onDispear() {
						mobileContainer.removeView(mobileView);
					}
				});
				mobileView.setAfterTVClickListener(new CancleableTextView.AfterTVClickListener(){

					@Override
					public void onAfterTVClick() {
						selectedText = getString(R.string.mas_message_selected) + (mobileContainer.getChildCount() - 1) + getString(R.string.mas_message_wei);
						titleView.setTitle(selectedText);
						titleView.invalidate();
					}
				});
				// Inserted at index count-1, before the current last child, and the shown count
				// leaves one child out.
				mobileContainer.addView(mobileView , mobileContainer.getChildCount()-1);
				
				selectedText = getString(R.string.mas_message_selected) + (mobileContainer.getChildCount() - 1) + getString(R.string.mas_message_wei);
				titleView.setTitle(selectedText);
			}catch (Exception e) {
				Log.d(MMSActivity.class.getName(), e.toString());
			}
			break;
		case 2002:
			try {
				// loadImageFromIntent also updates sharedBitmap, so only the ImageView needs
				// setting here.
				selectedBitmap = loadImageFromIntent(data);
				imageView.setImageBitmap(selectedBitmap);
				imageView.setVisibility(View.VISIBLE);
				
			} catch (Exception e) {
				Log.d(MMSActivity.class.getName(), e.toString());
			}
			break;
		default:
			break;
		}
		
	}
	
	private MessageHandler handler = new MessageHandler();
	private boolean resultPending = false;
	
	/**
	 * Created as a field during construction, so it handles messages on the main thread; the
	 * editor listener posts 90001, and both dialogs receive it through setHandler in
	 * initFromIntent.
	 */
	class MessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A number was typed in: show the contact name for it if one is known
			case 90001:
				String phoneNumber = inputPhone;
				if (Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$").matcher(inputPhone).matches()) {
					// msg.obj carries the chip count at send time, so index count-1 is the chip
					// just appended by the editor listener; only its shown value changes, while
					// its tag keeps the number.
					int childCount = (Integer)msg.obj;
					ArrayList<MemberData> mobileFindName = memberHelper.mobileFindName(phoneNumber);
					if (mobileFindName!=null) {
						// When several members match, the first entry's name is used.
						String personName = mobileFindName.get(0).name;
						
						if (!StringUtils.isBlank(personName)) {
							((CancleableTextView)mobileContainer.getChildAt(childCount-1)).setValue(personName);
							((CancleableTextView)mobileContainer.getChildAt(childCount-1)).invalidate();
						}
					}
				} else {
					toastToMessage(getString(R.string.phonenum_format_error));
				}
				break;
				
			// Template chosen together with its image from the assets
			case 10086:
				// arg1 is the template index passed to FestivalMessages.getMessage.
				int selectedId = msg.arg1;
				FestivalMessage tmp = templateStore.getMessage(selectedId);
				templateTitle = tmp.title;
				titleEditor.setText(templateTitle);
				templateContent = tmp.text;
				contentEditor.setText(templateContent);
				
				Bitmap tmpBitmap = null;
				try {
					templateImageName = tmp.imgName;
					// The image name is looked up under the "mms/" asset folder; on IOException
					// tmpBitmap stays null and sharedBitmap keeps its previous value.
					tmpBitmap = BitmapFactory.decodeStream(assets.open("mms/" + templateImageName));
					setSharedBitmap(tmpBitmap);
				}catch(IOException e) {
					Log.d(MMSActivity.class.getName(), e.toString());
				}
				
				
				imageView.setImageBitmap(tmpBitmap);
				imageView.setVisibility(View.VISIBLE);
				
				break;
			// Template chosen as text only
			case 10087:
				int selectedId1 = msg.arg1;
				FestivalMessage tmp1 = templateStore.getMessage(selectedId1);
				templateTitle = tmp1.title;
				titleEditor.setText(templateTitle);
				templateContent = tmp1.text;
				contentEditor.setText(templateContent);
				
				// Clearing the shared bitmap makes send go out with an empty image string.
				setSharedBitmap(null);
				imageView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}
	
	public void setupContentView() {
		setContentView(R.layout.activity_mas_mms_editor);
	}
	
	
	/**
	 * Rebuilds recipients on resume: filled-in chips stay, other chips are dropped, and for launch
	 * 4 the current SelectionManager result is added back.
	 */
	private void restoreMobiles() {
	
		
		Bundle extras = getIntent().getExtras();
		int childCount = mobileContainer.getChildCount();
		int j = 0;
		
		// Keep the filled-in recipients and drop the others before the selection is added again
		for (int i = 0; i < childCount; i++) {
			
			View tempV = mobileContainer.getChildAt(j);
			if (tempV instanceof CancleableTextView) {
				CancleableTextView tmp = (CancleableTextView)tempV;
				if(tmp != null) {
					if(tmp.isFillIn()) {
						j++;
					}else {
						mobileContainer.removeView(tmp);
					}
				}
			}else if (tempV instanceof AddMobileTextView) {
				mobileContainer.removeView(addMobileView);
			}
		}
		if (extras!=null && extras.containsKey("launch")){
			int launch = extras.getInt("launch");
			switch (launch) {
			case 4:
					// Map keys are phone numbers, stored as chip tags; values are the names shown
					// on the chips.
					HashMap<String , String> names = SelectionManager.getInstance().toSelectionResult().getSelectedMap();
					Iterator<String> iterator = names.keySet().iterator();
					if (names != null && names.size() > 0) {
						while (iterator.hasNext()) {
							final CancleableTextView mobileView = new CancleableTextView(this);
							String tempMobile = iterator.next().toString();
							mobileView.setValue(names.get(tempMobile));
							mobileView.setTag(tempMobile);
							mobileView.setOnDispearListener(new CancleableTextView.OnDispearListener() {
								
								@Override
								public void onDispear() {
									mobileContainer.removeView(mobileView);
									String countText = getString(R.string.mas_message_selected) + mobileContainer.getChildCount() + getString(R.string.mas_message_wei);
									if (mobileContainer.getChildCount() > 0) {
										titleView.setTitle(countText);
									}else {
										titleView.setTitle(getString(R.string.mas_mms_editor_title));
									}
									titleView.invalidate();
								}
							});
							mobileView.setAfterTVClickListener(new CancleableTextView.AfterTVClickListener(){

								@Override
								public void onAfterTVClick() {
								}
							});
							mobileContainer.addView(mobileView);
							
						}
					}
					// Here the count includes every child, unlike the count-1 used for result code
					// 3.
					String countText = getString(R.string.mas_message_selected) + mobileContainer.getChildCount() + getString(R.string.mas_message_wei);
					titleView.setTitle(countText);
				break;
			}
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Returning from an activity result keeps the current recipients
		if (!resultPending) {
			restoreMobiles();
		}
		// Cleared so the next ordinary resume rebuilds the recipients again.
		resultPending = false;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent makes the next restoreMobiles read the new launch extras.
		setIntent(intent);
		
	}

	public void findViews() {
		
		titleView = (TitleView)findViewById(R.id.mas_mms_editor_title);
		sendButton = (TextView)findViewById(R.id.mas_mms_send_button);
		attachButton = (TextView)findViewById(R.id.mas_add_attachment_button);
		previewButton = (TextView)findViewById(R.id.mas_preview_button);
		templetButton = (TextView)findViewById(R.id.mas_add_templet_button);
		
		mobileContainer = (AutoWrapViewGroup)findViewById(R.id.mms_editor_AWVG_mobile);
		
		addMobileView = new AddMobileTextView(this);
		
		imageView = (ImageView)findViewById(R.id.mas_mms_image);
		titleEditor = (EditText)findViewById(R.id.mas_mms_title_editor);
		contentEditor = (EditText)findViewById(R.id.mas_mms_content_editor);
		phoneInput = (EditText)findViewById(R.id.mss_phone_num);
		// IME_ACTION_DONE makes the keyboard's action key fire the editor listener set up in
		// setListeners.
		phoneInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		phoneInputLayout = (RelativeLayout)findViewById(R.id.input_phonenum);
		acceptorScroll = (ScrollView)findViewById(R.id.mas_mms_acceptor);
		
		// setAlpha takes 0 to 255, so 100 leaves both backgrounds partly transparent.
		phoneInputLayout.getBackground().setAlpha(100);
		acceptorScroll.getBackground().setAlpha(100);
	}
	
	
	public void initData() {
		
		presenter = new AccountSmsSender(this);
		
		// Member lookups are scoped to the current account's username.
		memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
	}
	
	
	public void setListeners() {
		// The listener consumes every editor action; blank text adds nothing.
		phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String text = phoneInput.getText().toString();
				
				if (!StringUtils.isBlank(text)) {
					inputPhone = text;
					phoneInput.setText("");
					final CancleableTextView mobileView = new CancleableTextView(MMSActivity.this);
					mobileView.setValue(inputPhone);
					mobileView.setTag(inputPhone);
					mobileView.setFillIn(true);
					mobileView.setOnDispearListener(new CancleableTextView.OnDispearListener() {
						
						@Override
						public void onDispear() {
							mobileContainer.removeView(mobileView);
							selectedText = getString(R.string.mas_message_selected) + mobileContainer.getChildCount() + getString(R.string.mas_message_wei);
							if (mobileContainer.getChildCount() > 0) {
								titleView.setTitle(selectedText);
							}else {
								titleView.setTitle(getString(R.string.mas_mms_editor_title));
							}
							titleView.invalidate();
						}
					});
					mobileView.setAfterTVClickListener(new CancleableTextView.AfterTVClickListener(){

						@Override
						public void onAfterTVClick() {
						}
					});
					// Appended at the end, so in the handler the new chip sits at index count-1.
					mobileContainer.addView(mobileView , mobileContainer.getChildCount());
					
					selectedText = getString(R.string.mas_message_selected) + mobileContainer.getChildCount() + getString(R.string.mas_message_wei);
					titleView.setTitle(selectedText);
					titleView.invalidate();
					
					// Posting through the handler runs the format check and name lookup after this
					// callback returns.
					Message message = new Message();
					message.what = 90001;
					message.obj = mobileContainer.getChildCount();
					handler.sendMessage(message);
				}
				return true;
			}
		});
		
		titleView.setLeftImageOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		titleView.setRightImageOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Started without a request code, so on return resultPending is still false and
				// onResume rebuilds the chips.
				Intent intent = new Intent(MMSActivity.this , ContactMsgCenterActivity.class);
				intent.putExtra("launch", 4);
				startActivity(intent);				
			}
		});
		addMobileView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The returned number is handled by case 3 of onActivityResult.
				Intent intent = new Intent(MMSActivity.this , AddMobileActivity.class);
				startActivityForResult(intent, 3);
			}
		});
		attachButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both dialogs already exist from initFromIntent; this branch only covers a null
				// field.
				if(attachmentMenu == null) {
					attachmentMenu = new SmsMaterialDialog(MMSActivity.this);
				}
				if(!attachmentMenu.isOwnerActivityFinishing()) {
					attachmentMenu.showDialog();
				}
			}
		});
		
		templetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(templetMenu == null) {
					templetMenu = new SmsTemplateDialog(MMSActivity.this);
				}
				if(!templetMenu.isOwnerActivityFinishing()) {
					templetMenu.showDialog();;
				}
			}
		});
				
		previewButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				

				// Only empty fields are rejected here, while send also strips whitespace before
				// checking.
				if (titleEditor.getText().length() < 1 || contentEditor.getText().length() < 1) {
					toastToMessage(getString(R.string.mas_title_content_cant_null));
					return;
				}
				
				Intent intent = new Intent(MMSActivity.this , MMSPreviewActivity.class);
				
				// Builds a comma-terminated list from chip tags, e.g. tags "a" and "b" give
				// "a,b,".
				String tempMobileString = "";
				for (int i = 0; i < mobileContainer.getChildCount(); i++) {
					View childAt = mobileContainer.getChildAt(i);
					if(childAt != null) {
						
						String tempMobileNO = childAt.getTag().toString();
						
						if (tempMobileNO != null) {
							
							tempMobileString += tempMobileNO + ",";
						}
					}
				}
				int mobileNum = mobileContainer.getChildCount();
				Bundle bundle = new Bundle() ;
				bundle.putString("TITLE", titleEditor.getText().toString());
				bundle.putString("CONTENT" , contentEditor.getText().toString());
				bundle.putString("MOBILES" , tempMobileString);
				bundle.putInt("MOBILE_NUM" , mobileNum);
				bundle.putBoolean("FLAG", false);
				// FLAG tells the preview whether an image is shown.
				if (imageView.getVisibility() == View.VISIBLE) {
					bundle.putBoolean("FLAG", true);
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Sending needs at least one chip, plus a title and content that are not blank
				// after whitespace is stripped.
				if(mobileContainer.getChildCount() < 1 || StringUtils.isBlank(StringUtils.stripWhitespace(titleEditor.getText().toString())) 
						|| StringUtils.isBlank(StringUtils.stripWhitespace(contentEditor.getText().toString()))) {
					toastToMessage(getString(R.string.mas_acceptor_content_cant_null));
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(MMSActivity.this);
				selectedText = getString(R.string.mas_message_selected) + mobileContainer.getChildCount() + getString(R.string.mas_message_wei);
				builder.setTitle(selectedText);
				builder.setMessage(getString(R.string.mas_message_validate_send));
				builder.setPositiveButton(getString(R.string.mas_message_ok), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
						// baseUrl is filled from the myapp_info extra in initFromIntent; while it
						// is blank nothing is sent.
						if (StringUtils.isBlank(SmsApiClient.baseUrl)) {
							
							toastToMessage(getString(R.string.mas_no_register_tip));
							return;
						}

						account = AccountData.getInstance();
						
						String tempMobileString = "";
						for (int i = 0; i < mobileContainer.getChildCount(); i++) {
							View childAt = mobileContainer.getChildAt(i);
							if(childAt != null) {
								String tempMobileNO = childAt.getTag().toString();
								if (tempMobileNO != null) {
									tempMobileString += tempMobileNO + ",";
								}
							}
						}

						String subject = titleEditor.getText().toString();
						String content = contentEditor.getText().toString();
						
						// The image goes through the same 50 KB JPEG loop before Base64 encoding;
						// Base64.DEFAULT inserts line breaks into the encoded text.
						if (MMSActivity.getSharedBitmap() != null) {

							byte[] byteArray = compressToJpegBytes(getSharedBitmap());
							byte[] encodeBitmap_base64 = Base64.encode(byteArray, Base64.DEFAULT);
							
							((AccountSmsSender) presenter).sendToLastBindPhone(account, tempMobileString, subject, content, new String(encodeBitmap_base64),true);
						}else {
							((AccountSmsSender) presenter).sendToLastBindPhone(account, tempMobileString, subject, content, "",true);
						}
					}
				});
				builder.setNegativeButton(getString(R.string.mas_message_cancel), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.create().show();;
			}
		});
		((AccountSmsSender) presenter).setCallback(new AccountSmsSender.Callback() {

			@Override
			public void onAccountResult(String resultCode, AccountData accountData) {
				if("0".equals(resultCode)){
					toastToMessage(getString(R.string.mas_sms_send_success));

					SelectionManager.getInstance().clear();
					
					finish();
				}
				if("1".equals(resultCode)){
					toastToMessage(getString(R.string.mas_sms_send_fail));
				}
				
			}


		});
	}
	
	public void initFromIntent() {
		// Hides the image view, wires both dialogs to the handler, and copies server parameters
		// from the launch extras into SmsApiClient's static fields.
		titleView.setTitle(getString(R.string.mas_mms_editor_title));
		
		templateStore = FestivalMessages.getInstance();
		attachmentMenu = new SmsMaterialDialog(this);
		attachmentMenu.setHandler(handler);
		templetMenu = new SmsTemplateDialog(this);
		templetMenu.setHandler(handler);
		assets = getAssets();
		
		imageView.setVisibility(View.GONE);
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			if(extras.containsKey("myapp_info")) {
				// The extra is parsed as JSON and its cust_param value becomes the base URL; on
				// JSONException the old value remains.
				String baseUrl = (String)extras.get("myapp_info");
				try {
					JSONObject jsonObject = new JSONObject(baseUrl);
					SmsApiClient.baseUrl = jsonObject.getString("cust_param");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(extras.containsKey("enter_code")) {
				String tmpCode = extras.getString("enter_code");
				// An empty or missing enter_code leaves the previous static value in place.
				if(tmpCode != null && tmpCode.length() > 0) {
					SmsApiClient.enterCode = tmpCode;
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The back key closes through goBack, and the event is still passed on to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void goBack() {
		finish();
	}
	
	/**
	 * With no URI the bitmap comes from the "data" extra; otherwise the stream is decoded at full
	 * size with no sampling, then reduced by compressBitmap and stored as the shared bitmap. On an
	 * exception it logs and returns whatever imageBitmap then holds.
	 */
	public Bitmap loadImageFromIntent(Intent data) {
		try {
			if (imageBitmap != null && !imageBitmap.isRecycled()) {
				imageBitmap.recycle();
			}
			Uri imageUri = data.getData();
			if (imageUri == null) {
				imageBitmap = (Bitmap) data.getExtras().get("data");
			}else {
				ContentResolver cr = this.getContentResolver();
				BitmapFactory.Options opts = new BitmapFactory.Options();
		        opts.inJustDecodeBounds = false;
				imageBitmap = BitmapFactory.decodeStream(cr.openInputStream(imageUri) , null, opts);
			}
			imageBitmap = compressBitmap(imageBitmap);
			setSharedBitmap(imageBitmap);
		} catch (Exception e) {
			Log.e(LogTags.logTag, e.getMessage(), e);
		}
		return imageBitmap;
	}
	
	public static void setSharedBitmap(Bitmap bitmap) {
		sharedBitmap = bitmap;
	}
	
	public static Bitmap getSharedBitmap() {
		return sharedBitmap;
	}
	
	// Lowers the JPEG quality step by step until the data is at most 50 KB
	public static Bitmap compressBitmap(Bitmap bitmapSource) {
		// Tries quality 100, then again at 100 inside the loop, then 90, 80 and on down to 0,
		// stopping at the first result within the limit.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		bitmapSource.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Integer division means up to 52223 bytes passes, since 52223 / 1024 is 50, which is not
		// above 50.
		while ( baos.toByteArray().length / 1024>50 && options >= 0) {
			baos.reset();
			bitmapSource.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}
		// Decodes the last JPEG into a new bitmap; bitmapSource is not recycled here.
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
	}
	
	/**
	 * Uses the same quality loop as compressBitmap but returns the JPEG bytes, which the image
	 * paths decode back and send encodes to Base64.
	 */
	public static final byte[] compressToJpegBytes(Bitmap sourceBitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// If even quality 0 stays above the limit, the loop ends after that pass and returns the
		// larger data anyway.
		while ( baos.toByteArray().length / 1024>50 && options >= 0) {
			baos.reset();
			sourceBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}
		return baos.toByteArray();
	}
}
