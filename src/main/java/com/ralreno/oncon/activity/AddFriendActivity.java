/*
 * Shows the profile of a person passed in by intent extras (name, mobile, QR flag) and lets the
 * user save them as a phone contact and then open a chat with them. initData starts two worker
 * threads, one for the user's area and one for the nickname, and asks for the head image. Every
 * result comes back as a Message to FriendHandler, which updates the views on the main thread: 0
 * is head image, 1 is nickname result, 2 is cached nickname, 3 is user info success and 4 is user
 * info failure.
 */
package com.ralreno.oncon.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.UserInfoData;
import com.ralreno.oncon.data.db.NickNameHelper;
import com.ralreno.oncon.widget.HeadImageView;

import java.lang.ref.WeakReference;

import unnamed.AppConfig2;
import unnamed.UserAccountManager;
import unnamed.AppUtil;
import unnamed.OnconServiceClient;
import unnamed.ServiceResult;
import unnamed.StringUtils;

public class AddFriendActivity extends BaseActivity implements HeadBitmapData.LoadHeadBitmapCallback{
    
    /**
     * Handler() binds to the looper of the thread that builds it, which is the main thread for an
     * activity, so messages from the worker threads and the bitmap callback are handled there.
     */
    private FriendHandler handler = new FriendHandler(this);
    private HeadImageView headImageView;
    private TextView nicknameView;
    private TextView telView;
    private TextView areaView;
    private RelativeLayout areaLayout;
    private String qrcodeName;
    private String qrcodeMobile;
    /**
     * When true, the left title button opens the main screen instead of just finishing.
     */
    private boolean qrCodeFlag;
    private NickNameHelper nickNameHelper;
    private UserAccountManager presenter;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // The views and nickNameHelper must exist before initData starts the threads, because the
        // messages they send touch them.
        initLayout();
        initViews();
        initData();
    }
    
    private void initData() {
        qrcodeName = getIntent().getStringExtra("qrcode_name");
        qrcodeMobile = getIntent().getStringExtra("qrcode_mobile");
        qrCodeFlag = getIntent().getBooleanExtra("isQRCode", false);
        presenter = new UserAccountManager(this);
        // Both fetches run on their own threads, so messages 1, 2, 3 and 4 can arrive in any
        // order.
        fetchUserInfo();
        /* 呢称从后台拉取信息 */
        fetchNickname();
        HeadBitmapData.getInstance().loadHeadBitmap(StringUtils.toHeadMobile(qrcodeMobile), true, this);
    }
    
    private void initViews() {
        nickNameHelper = new NickNameHelper(AccountData.getInstance().getUsername());
        headImageView = (HeadImageView) findViewById(R.id.add_friend_headpic);
        nicknameView = (TextView) findViewById(R.id.add_friend_nickname_v);
        telView = (TextView) findViewById(R.id.add_friend_tel_v);
        areaView = (TextView) findViewById(R.id.area_value);
        areaLayout = (RelativeLayout) findViewById(R.id.add_friend_area);
    }
    
    public void initLayout() {
        setContentView(R.layout.activity_addfriend);
    }
    
    /**
     * 从服务器获取呢称
     */
    private void fetchNickname() {
        // When fetching is disabled, no nickname message is sent and the view keeps its layout
        // text.
        if (AppConfig2.fetchNicknameEnabled) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Message 2 goes first, so the stored nickname or a loading text is shown
                    // before the network call returns.
                    Message m = handler.obtainMessage();
                    m.what = 2;
                    handler.sendMessage(m);
                    /* 获取其呢称 */
                    OnconServiceClient serviceClient = new OnconServiceClient(
                            MyApplication.getInstance());
                    ServiceResult mServiceResult =
                            serviceClient.getNickname(qrcodeMobile);
                    // A null result sends nothing, and the view keeps whatever message 2 put
                    // there.
                    if (mServiceResult != null) {
                        // A fresh message is obtained because the first one is already in the
                        // queue and cannot be sent again.
                        m = handler.obtainMessage();
                        m.what = 1;
                        m.obj = mServiceResult;
                        handler.sendMessage(m);
                    }
                }
            }).start();
        }
    }
    //获取好友信息
    private void fetchUserInfo(){
        // The dialog is closed by message 3 or 4.
        showProgressDialog(R.string.wait, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                OnconServiceClient sc=new OnconServiceClient(AddFriendActivity.this);
                
                ServiceResult mResult=sc.getUserInfo(new String[]{qrcodeMobile});
                
                // Code "0" counts as success and goes to message 3. Any other code goes to message
                // 4, and both carry the result.
                if ("0".equals(mResult.getCode())) {
                    Message m = Message.obtain();
                    m.obj = mResult;
                    m.what = 3;
                    handler.sendMessage(m);
                } else {
                    Message m = Message.obtain();
                    m.obj = mResult;
                    m.what = 4;
                    handler.sendMessage(m);
                }
            }
        }).start();
    }
    
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            if (!qrCodeFlag)
                this.finish();
            else
                this.startActivity(AppUtil.createMainIntent(this));
        } else if (id == R.id.add_friend_button) {
            try {
                // Name and mobile are both required. Without them nothing is saved and only the
                // incomplete-info toast appears.
                if (!TextUtils.isEmpty(qrcodeName) && !TextUtils.isEmpty(qrcodeMobile)) {
                    // 添加联系人
                    if (!addContact(qrcodeName, qrcodeMobile)) {
                        toastToMessage(getResources().getString(R.string.toast_enter_add_branch_fail_1));
                        return;
                    }
                    // Syncing runs on its own thread after the local insert, so the screen moves
                    // on to the chat without waiting.
                    new Thread(presenter.new ContactSyncTask()).start();
                    toastToMessage(getResources().getString(R.string.toast_enter_add_branch_suc));
                    
                    Intent chatIntent=new Intent(AddFriendActivity.this, IMMessageListActivity.class);
                    chatIntent.putExtra("data", StringUtils.toChatAccount(qrcodeMobile));
                    chatIntent.putExtra("key_contactinfo_name", qrcodeName);
                    this.startActivity(chatIntent);
                    this.finish();
                } else {
                    toastToMessage(getResources().getString(R.string.user_info_flaw));
                }
            } catch (Exception e) {
                e.printStackTrace();
                toastToMessage(getResources().getString(R.string.toast_enter_add_branch_fail_1));
            }
        }
    }
    
    /**
     * Creates a raw contact, then adds a name row and a mobile-number row that point at it. For
     * example, name "" and phone "123" give a raw contact with only a phone row, and the result is
     * still true.
     */
    public boolean addContact(String name, String phone) {
        boolean flag = false;
        try {
            ContentValues values = new ContentValues();
            // Inserting empty values only creates the raw contact. Its id, taken from the returned
            // URI, links the data rows below.
            Uri rawContactUri = getContentResolver().insert(RawContacts.CONTENT_URI, values);
            long rawContactId = ContentUris.parseId(rawContactUri);
            if (!TextUtils.isEmpty(name)) {
                values.clear();
                values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
                values.put(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                values.put(StructuredName.GIVEN_NAME, name);
                getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
            }
            if (!TextUtils.isEmpty(phone)) {
                values.clear();
                values.put(Phone.RAW_CONTACT_ID, rawContactId);
                values.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                values.put(Phone.NUMBER, phone);
                // 设置联系人的数字类型
                values.put(Phone.TYPE, Phone.TYPE_MOBILE);
                getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
            }
            // The result is true whenever nothing threw. If an insert throws, the result is false
            // and rows inserted before it stay.
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
    
    @Override
    public void headBitmapLoaded(String arg0, Bitmap arg1) {
        Message m = new Message();
        m.what = 0;
        handler.sendMessage(m);
    }
    
    class FriendHandler extends Handler {
        WeakReference<AddFriendActivity> activityRef;
        
        FriendHandler(AddFriendActivity activity) {
            this.activityRef = new WeakReference<AddFriendActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message m) {
            final AddFriendActivity activity = activityRef.get();
            switch (m.what) {
                case 0:
                    headImageView.setMobile(qrcodeMobile);
                    break;
                
                case 1:
                    ServiceResult mServiceResult = (ServiceResult) m.obj;
                    // On success, the data is the nickname string.
                    if ("0".equalsIgnoreCase(mServiceResult.getCode())) {
                        String nickname = (String) mServiceResult.getData();
                        nicknameView.setText(nickname);
                    } else {
                        // The toast appears only when the view is empty, so text already set by
                        // message 2 suppresses it.
                        if (TextUtils.isEmpty(nicknameView.getText()))
                            activityRef.get().toastToMessage(R.string.loding_nickname_fail);
                    }
                    break;
                case 2:
                    String[] presets = nickNameHelper.find(StringUtils.toNicknameKey(qrcodeMobile));
                    // presets[0] holds the stored nickname. A null or empty value falls back to
                    // the loading text.
                    if (presets[0] != null && !"".equals(presets[0])) {
                        nicknameView.setText(presets[0]);
                    } else {
                        nicknameView.setText(MyApplication
                                .getInstance().getResources()
                                .getString(R.string.loading));
                    }
                    break;
                case 3:
                    activity.hideProgressDialog();
                    ServiceResult mResult = (ServiceResult) m.obj;
                    UserInfoData data = (UserInfoData) mResult.getData();
                    // Presence is judged by district, but the text shown is district_zh_cn. With
                    // no district, the row is cleared and hidden.
                    if(!TextUtils.isEmpty(data.district)){
                        areaView.setText(data.district_zh_cn);
                    }else{
                        areaView.setText("");
                        areaLayout.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    activity.hideProgressDialog();
                    // On failure, the area row is hidden and the toast shows the server message,
                    // or a no-response text when that message is empty.
                    activity.areaLayout.setVisibility(View.GONE);
                    ServiceResult mResult2 = (ServiceResult) m.obj;
                    if (TextUtils.isEmpty(mResult2.getMessage())) {
                        activity.toastToMessage(activity.getResources().getString(
                                R.string.enter_error_servernoresponse));
                    } else {
                        activity.toastToMessage(mResult2.getMessage());
                    }
                    break;
            }
        }
    }
}
