/*
 * Builds a contact detail screen that shows the person's name, avatar, mobile number row, up to
 * three friend-circle thumbnails, sex and enterprise name, a top-contact toggle and a
 * chat-or-invite action. The public init methods read each other's fields, so initHelpers and
 * initViews must run before initData, and initListeners needs domainLayout from initViews.
 * Background threads, an AsyncTask and the registration and head-bitmap callbacks post numbered
 * messages to one UiHandler, which applies their results to the views. The fields mobile,
 * relationType, relationState and isTopContact are written along these paths and later read by the
 * handler and by onClick.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.friendcircle.UI_MyDomainActivity;
import com.ralreno.oncon.api.core.sip.http.NetworkGetManager;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonInfoData;
import com.ralreno.oncon.data.TopContactData;
import com.ralreno.oncon.data.db.FaceHelper;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.data.db.TopContactHelper;
import com.ralreno.oncon.widget.HeadImageView;
import com.ralreno.oncon.widget.TitleView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.HttpRequester;
import unnamed.HttpRequesterFactory;
import unnamed.AppConfig2;
import unnamed.ShareMenuManager;
import unnamed.StringUtils;
import unnamed.AdvertiseImage;
import unnamed.MobileListAdapter;
import unnamed.RosterRegistrationChecker;
import unnamed.CallHelperImpl;
import unnamed.AppUtil;
import unnamed.ContactNameResolver;
import unnamed.ImageViewLoader;
import unnamed.LogTags;
import unnamed.ApiCallbackHolder;
import unnamed.FriendCircleApi;
import unnamed.EnterpriseQueryApi;
import unnamed.OnconServiceClient;
import unnamed.ServiceResult;
import unnamed.AsyncRequester;
import unnamed.NetworkInfoHelper;

/**
 * The two implemented callbacks do little work themselves: headBitmapLoaded only posts a message,
 * and onStatusChanged posts a message and records relationState, so the handler applies the result
 * to the views.
 */
public class FriendDetailBaseActivity extends BaseActivity implements
        HeadBitmapData.LoadHeadBitmapCallback, RosterRegistrationChecker.RegistrationListener {
    private TitleView titleView;
    private HeadImageView headImage;
    private ImageView sexIcon;
    private ImageView enterNameIcon;
    private TextView nameText;
    private TextView labelText;
    private TextView networkText;
    private TextView enterNameText;
    private TextView chatOrInviteText;
    private TextView inviteText;

    private LinearLayout domainLayout;
    private ImageView addTopContactView;
    LinearLayout labelLayout;

    // 0 means the number is only known from the mobile address book
    private int relationType = 1;

    /**
     * 手机列表
     */
    private ListView mobileList;
    /**
     * Rebuilt in message 18 around a one-entry list holding personInfo.mobile, with the number
     * shown only when the visibility state is 0.
     */
    MobileListAdapter mobileAdapter;

    /**
     * Three thumbnail slots that message 13 fills in list order; list entries past index 2 are
     * never shown.
     */
    private ImageView fcItem1;
    private ImageView fcItem2;
    private ImageView fcItem3;
    private View driverView;

    /**
     * Key for every lookup on this screen: avatar, friend circle, network state, top-contact state
     * and enterprise info, plus the extras passed to the chat, domain and settings screens.
     */
    String mobile;
    /**
     * Taken from the local member record, or set to the fixed placeholder strings in initData when
     * the number has no member record.
     */
    String enterCode;
    String deptId;
    String empId;

    FriendCircleApi detailManager;

    /**
     * 是否添加为常用联系人
     */
    private boolean isTopContact;

    NetworkInfoHelper networkChecker;
    AlertDialog.Builder dialogBuilder;

    /**
     * Created in initHelpers with this activity as its context.
     */
    CallHelperImpl navigator;

    MemberHelper memberHelper;
    /**
     * Holds REGISTERED only when the roster check returned exactly that; every other status is
     * stored as NOT_REGISTERED, and the right title button opens settings only for REGISTERED.
     */
    String relationState;
    private ContactNameResolver statusQuery;
    private TopContactHelper topContactHelper;
    private PersonInfoData personInfo;

    private EnterpriseQueryApi friendDataLoader;
    /**
     * When true, the left title button starts the main intent instead of calling finish.
     */
    boolean returnToHome;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the service helpers that initData and the background threads use; memberHelper and
     * the top-contact helper are scoped to the logged-in username.
     */
    public void initHelpers() {

        navigator = new CallHelperImpl(this);
        networkChecker = new NetworkInfoHelper(this);
        memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
        // The listener passed here is an empty anonymous implementation, so detailManager receives
        // no extra configuration callbacks from this class.
        detailManager = new FriendCircleApi(this, new ApiCallbackHolder.ApiConfigListener() {
        });
        statusQuery = new ContactNameResolver(this);
        friendDataLoader = new EnterpriseQueryApi(this);
    }

    public void initViews() {
        titleView = (TitleView) findViewById(R.id.title);
        headImage = (HeadImageView) findViewById(R.id.detail_headpic);
        nameText = (TextView) findViewById(R.id.detail_name);
        labelText = (TextView) findViewById(R.id.labelDetail);
        chatOrInviteText = (TextView) findViewById(R.id.friend_detail_TV_ChatOrInvite);
        labelLayout = (LinearLayout) findViewById(R.id.labelLayout);
        inviteText = findViewById(R.id.InviteText_TV);
        // Sets the initial right title image visibility; message 1 later changes its icon under
        // the same flag.
        if (AppConfig2.contactSettingEnabled) {
            titleView.setRightImgVisible(true);
        } else {
            titleView.setRightImgVisible(false);
        }

        mobileList = (ListView) findViewById(R.id.friend_detail_LV_mobile);
        driverView = findViewById(R.id.drvier_view);

        domainLayout = (LinearLayout) findViewById(R.id.person_domain);
        // The domain row is shown only when friend circle is enabled and the current account's
        // enterprise code is not "9999"; in every other case it is hidden.
        if (AppConfig2.friendCircleEnabled) {
            if ("9999".equals(MyApplication.getInstance().appPreferences.getEnterCode())) {
                domainLayout.setVisibility(View.GONE);
            } else {
                domainLayout.setVisibility(View.VISIBLE);
            }
        } else {
            domainLayout.setVisibility(View.GONE);
        }
        fcItem1 = (ImageView) findViewById(R.id.fc_item_item1);
        fcItem2 = (ImageView) findViewById(R.id.fc_item_item2);
        fcItem3 = (ImageView) findViewById(R.id.fc_item_item3);

        addTopContactView = (ImageView) findViewById(R.id.friend_detail_add_Top_contact);
        // Only hides the button; message 17 still updates its image once the top-contact state
        // arrives.
        if (!AppConfig2.topContactEnabled) {
            addTopContactView.setVisibility(View.GONE);
        }
        // Prepared with a title and set to cancelable; this class never adds a message to it or
        // shows it.
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.sip_status_invalid);
        dialogBuilder.setCancelable(true);
        networkText = (TextView) findViewById(R.id.network);
        sexIcon = findViewById(R.id.detail_sex);
        enterNameIcon = findViewById(R.id.detail_entername_ic);
        enterNameText = findViewById(R.id.detail_entername);
    }

    /**
     * Picks the person from the "person" extra, otherwise from the "memberToDetail" extra (mobile
     * and name only), and otherwise uses an empty PersonInfoData.
     */
    public void initData() {
        topContactHelper = new TopContactHelper(AccountData.getInstance()
                .getUsername());
        if (getIntent().hasExtra("person")) {
            personInfo = (PersonInfoData) getIntent().getSerializableExtra("person");
        }else {
            personInfo = new PersonInfoData();
            if(getIntent().hasExtra("memberToDetail")){
                MemberData memberData = (MemberData) getIntent().getSerializableExtra("memberToDetail");
                personInfo.mobile = memberData.mobile;
                personInfo.name = memberData.name;
            }
        }

        // Friend-circle numbers are used as they arrive; all other numbers go through
        // StringUtils.formatMobile before use.
        if(personInfo.isFriendCircle){
            mobile = personInfo.mobile;
        }else {
            mobile = StringUtils.formatMobile(personInfo.mobile);
        }

        nameText.setText(personInfo.name);
        // Runs before the empty-mobile check below, so the friend-circle request starts for every
        // number; it returns early when no network is connected.
        loadFriendAvatars(mobile);

        // The visibility query and the avatar load happen only when the formatted mobile is
        // non-empty.
        if (!StringUtils.isEmpty(mobile)) {
            statusQuery.checkVisibilityByMobile(personInfo.mobile, new ContactNameResolver.VisibilityCallback() {

                @Override
                public void onVisibility(int state) {
                    // relationType is written before message 18 is sent. Message 18 triggers
                    // queryRelationState, whose messages 2 and 3 read relationType, so those
                    // messages see the new value.
                    relationType = state;
                    uiHandler.obtainMessage(18, state).sendToTarget();

                }
            });
            // An avatar URL loads through Glide with the qmen placeholder. Otherwise the shared
            // HeadBitmapData cache is asked by mobile, and its headBitmapLoaded callback posts
            // message 0.
            if(!TextUtils.isEmpty(personInfo.avatarUrl)){
                FaceHelper.loadPicByGlide(this,personInfo.avatarUrl,"",R.drawable.qmen,headImage);
            }else{
                headImage.setMobile(mobile);
                HeadBitmapData.getInstance().loadHeadBitmap(mobile, true, this);
            }

        }
        // The lookup uses the raw personInfo.mobile rather than the formatted mobile. A matching
        // member replaces personInfo.name after nameText was already set, so the new name reaches
        // only later uses such as the chat and domain intents.
        MemberData data = memberHelper.getMemberByMobile(personInfo.mobile);
        if (data != null) {
            enterCode = data.enter_code;
            deptId = data.deptid;
            empId = data.empid;
            personInfo.name = data.name;
        } else {
            enterCode = "phoneenterid";
            deptId = "phonegroupid";
            empId = "phoneempid";
        }
        // Started without parameters; its result only matters through message 10.
        new NetworkStatusTask().execute();


        loadTopContactState(mobile);

        // The result is posted as message 19 whether or not the request succeeded; the handler
        // checks the code.
        new Thread() {
            @Override
            public void run() {
                ServiceResult result = friendDataLoader.getPrimaryEnterInfo(mobile, "1");
                uiHandler.obtainMessage(19, result).sendToTarget();
            }
        }.start();

    }

    /**
     * Wires only the domain row; it forwards the contact's mobile, name and both avatar URLs to
     * the friend-circle domain screen.
     */
    public void initListeners() {

        domainLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent ui_mydomain = new Intent(FriendDetailBaseActivity.this, UI_MyDomainActivity.class);
                ui_mydomain.putExtra("domain_mobile", mobile);
                ui_mydomain.putExtra("domain_name", personInfo.name);
                ui_mydomain.putExtra("avatar_url", personInfo.avatarUrl);
                ui_mydomain.putExtra("large_avatar_url", personInfo.largeAvatarUrl);
                startActivity(ui_mydomain);
            }
        });

    }

    /**
     * 获取朋友圈中的朋友信息
     *
     * @param strMobile
     */
    private void loadFriendAvatars(final String strMobile) {
        // Requests the person's friend-circle images off the main thread. A null result or null
        // code is dropped silently, and only code "0" posts its data as message 13, where it is
        // cast to a list of AdvertiseImage.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (!networkChecker.isAnyNetworkConnected())
                    return;
                ServiceResult result = detailManager.getFriendsByPhone(strMobile);
                if(result== null || result.getCode() == null){
                    return;
                }
                if("0".equals(result.getCode())){
                    Message msg = new Message();
                    msg.what = 13;
                    msg.obj = result.getData();
                    uiHandler.sendMessage(msg);
                }
            }
        }).start();

    }

    /**
     * The remote URL and the local cache path both end with item.photoUrl: a photoUrl of "x.jpg"
     * loads circleMediaUrl + "x.jpg" and caches it at localImageDir + "x.jpg", with defaultpic
     * shown meanwhile.
     */
    private void loadAvatar(AdvertiseImage item, ImageView imageView) {
        String url = AppConfig2.circleMediaUrl + item.photoUrl;
        ImageViewLoader.loadImage(url, LogTags.localImageDir + item.photoUrl, R.drawable.defaultpic, imageView);
    }

    /**
     * Sends a one-entry list holding only contact_mobile together with isTop, which onClick sets
     * to "1" to add and "0" to remove. The result is posted as message 16, and the local state
     * changes only there.
     */
    private void setTopContact(final String isTop) {
        ArrayList<TopContactData> list = new ArrayList<TopContactData>( );
        TopContactData aData = new TopContactData();
        aData.contact_mobile = mobile;
        list.add(aData);
        AsyncRequester topContactManager = new AsyncRequester(this, new AsyncRequester.FinishCallback() {
            @Override
            public void finish(ServiceResult serviceResult) {
                uiHandler.obtainMessage(16, serviceResult).sendToTarget();
            }
        });
        topContactManager.saveTopContacts(list, isTop);
    }

    /**
     * The parameter shadows the field and receives the same value from initData. A null result
     * posts nothing, so the button keeps its initial image.
     */
    private void loadTopContactState(final String mobile) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                OnconServiceClient topContactManager = new OnconServiceClient(FriendDetailBaseActivity.this);
                ServiceResult serviceResult = topContactManager.checkFrequentContact(mobile);
                if (serviceResult != null) {
                    uiHandler.obtainMessage(17, serviceResult).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Keeps a weak reference to the activity for view access. As a non-static inner class it also
     * reaches the activity's fields directly, and cases 13 and 16 through 19 use them that way.
     */
    class UiHandler extends Handler {

        WeakReference<FriendDetailBaseActivity> value;

        UiHandler(FriendDetailBaseActivity activity) {
            value = new WeakReference<FriendDetailBaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FriendDetailBaseActivity activity = value.get();
            // Message codes: 0 avatar, 1 to 3 registration status, 5 invite, 6 to 12 attention
            // results, 10 network, 13 friend circle, 16 and 17 top contact, 18 visibility, 19
            // enterprise info.
            switch (msg.what) {
                case 5: {// invite result
                    ServiceResult result = (ServiceResult) msg.obj;
                    // Code "0" from the invite service counts as success, and every other code
                    // shows the failure toast.
                    if ("0".equals(result.getCode())) {
                        activity.toastToMessage(activity.getString(R.string.invite)
                                + activity.getString(R.string.success));
                    } else {
                        activity.toastToMessage(activity.getString(R.string.invite)
                                + activity.getString(R.string.fail));
                    }
                }
                break;
                // Re-applies mobile to headImage after HeadBitmapData reports a bitmap for it.
                case 0: {// head bitmap loaded
                    activity.headImage.setMobile(activity.mobile);
                    break;
                }
                // Cases 6 to 9, 11 and 12 all close the progress dialog before showing the
                // attention add or cancel result toast.
                case 6:
                    activity.hideProgressDialog();
                    activity.toastToMessage(R.string.attention_add_suc);
                    break;
                case 7:
                    activity.hideProgressDialog();
                    activity.toastToMessage(R.string.attention_add_fail);
                    break;
                case 8:
                    activity.hideProgressDialog();
                    activity.toastToMessage(R.string.attention_cancel_suc);
                    break;
                case 9:
                    activity.hideProgressDialog();
                    activity.toastToMessage(activity.getString(R.string.cancel_attention)
                            + activity.getString(R.string.fail));
                    break;
                // networkText is only ever made visible here; nothing in this class hides it
                // again.
                case 10: {// network reachable
                    activity.networkText.setVisibility(View.VISIBLE);
                    break;
                }
                case 11:
                    if (!StringUtils.isEmpty((String) msg.obj)) {
                        activity.hideProgressDialog();
                        activity.toastToMessage(R.string.attention_add_fail);
                    } else {
                        activity.hideProgressDialog();
                        activity.toastToMessage(R.string.attention_add_fail);
                    }
                    break;
                case 12:
                    String username2 = (String) msg.obj;
                    if (!StringUtils.isEmpty(username2)) {
                        activity.hideProgressDialog();
                        activity.toastToMessage(activity.getString(R.string.cancel_attention)
                                + activity.getString(R.string.fail));
                    } else {
                        activity.hideProgressDialog();
                        activity.toastToMessage(activity.getString(R.string.cancel_attention)
                                + activity.getString(R.string.fail));
                    }

                    break;
                // Rebuilds the adapter every time this message arrives. The number is visible only
                // when the state is 0, and the registration query runs only after the visibility
                // is known.
                case 18:// visibility of the mobile number
                    Integer stateInt = (Integer) msg.obj;

                    List<String> telList = new ArrayList<String>();
                    telList.add(personInfo.mobile);
                    mobileAdapter = new MobileListAdapter(
                            FriendDetailBaseActivity.this, telList, personInfo.name);
                    mobileAdapter.setShowMobile(stateInt.intValue() == 0);
                    mobileList.setAdapter(mobileAdapter);
                    queryRelationState();
                    break;
                // Invite is offered only when relationType is 0; for any other value both the
                // action text and the invite hint are hidden.
                case 2:// not registered
                    if (relationType == 0) {
                        activity.chatOrInviteText.setVisibility(View.VISIBLE);
                        activity.chatOrInviteText.setText(R.string.invite);
                        activity.chatOrInviteText.setClickable(true);
                        activity.inviteText.setVisibility(View.VISIBLE);
                    } else {
                        activity.chatOrInviteText.setVisibility(View.GONE);
                        activity.inviteText.setVisibility(View.GONE);
                    }

                    break;
                // Always offers chat. The right title icon becomes ic_scan only when this contact
                // is not the account's own bound phone and contact settings are enabled.
                case 1:// registered
                    activity.chatOrInviteText.setVisibility(View.VISIBLE);
                    activity.chatOrInviteText.setText(R.string.chat);
                    activity.chatOrInviteText.setClickable(true);
                    activity.inviteText.setVisibility(View.GONE);
                    if (!activity.mobile.equals(AccountData.getInstance().getBindphonenumber())) {
                        if (AppConfig2.contactSettingEnabled) {
                            activity.titleView.setRightImg(R.drawable.ic_scan);
                        }
                    }
                    break;
                // Handled exactly like the not-registered case, matching relationState, which also
                // stores NOT_REGISTERED for this status.
                case 3:// other status
                    if (relationType == 0) {
                        activity.chatOrInviteText.setVisibility(View.VISIBLE);
                        activity.chatOrInviteText.setText(R.string.invite);
                        activity.chatOrInviteText.setClickable(true);
                        activity.inviteText.setVisibility(View.VISIBLE);
                    } else {
                        activity.chatOrInviteText.setVisibility(View.GONE);
                        activity.inviteText.setVisibility(View.GONE);
                    }
                    break;
                //朋友圈数据
                case 13: {
                    ArrayList<AdvertiseImage> imageList = (ArrayList<AdvertiseImage>) msg.obj;
                    if (imageList != null) {
                        if(imageList.size() == 0){
                            fcItem1.setVisibility(View.GONE);
                            fcItem2.setVisibility(View.GONE);
                            fcItem3.setVisibility(View.GONE);

                        }else if (imageList.size() == 1) {
                            fcItem1.setVisibility(View.VISIBLE);
                            fcItem2.setVisibility(View.GONE);
                            fcItem3.setVisibility(View.GONE);

                        } else if (imageList.size() == 2) {
                            fcItem1.setVisibility(View.VISIBLE);
                            fcItem2.setVisibility(View.VISIBLE);
                            fcItem3.setVisibility(View.GONE);

                        } else if (imageList.size() == 3) {
                            fcItem1.setVisibility(View.VISIBLE);
                            fcItem2.setVisibility(View.VISIBLE);
                            fcItem3.setVisibility(View.VISIBLE);
                        }
                        for (int i = 0; i < imageList.size(); i++) {
                            AdvertiseImage item = imageList.get(i);
                            if (item != null) {
                                if (i == 0) {
                                    loadAvatar(item, fcItem1);
                                } else if (i == 1) {
                                    loadAvatar(item, fcItem2);
                                } else if (i == 2) {
                                    loadAvatar(item, fcItem3);
                                }
                            }
                        }
                    } else {
                        fcItem1.setVisibility(View.GONE);
                        fcItem2.setVisibility(View.GONE);
                        fcItem3.setVisibility(View.GONE);
                    }
                    break;
                }
                // On code "0" the outcome depends on the state before the request. A top contact
                // is removed locally. Otherwise the returned list must be non-empty to mark the
                // contact as top and store it, and an empty list leaves it not top with the
                // incomplete-info toast. The change broadcast goes out for every code "0" result;
                // codes other than 0 to 3 are ignored.
                case 16: {// 设置常用联系人
                    ServiceResult result = (ServiceResult) msg.obj;
                    if ("0".equals(result.getCode())) {
                        if (isTopContact) {
                            // 点击是设置为取消
                            addTopContactView.setImageResource(R.drawable.contact_add);
                            isTopContact = false;
                            topContactHelper.del(mobile);
                            activity.toastToMessage(R.string.cancel_top_contact_success);
                        } else {
                            ArrayList<TopContactData> topList = (ArrayList<TopContactData>) result.getData();
                            if(topList != null && topList.size() > 0){
                                addTopContactView.setImageResource(R.drawable.contact_cancel);
                                isTopContact = true;
                                topContactHelper.add(topList);
                                activity.toastToMessage(R.string.set_top_contact_success);
                            }else{
                                activity.toastToMessage(R.string.top_contact_info_not_full);
                            }

                        }
                        Intent intent = new Intent("ONCON_TOPCONTACT_CHANGEED");
                        AppUtil.sendLocalBroadcastWithContext(MyApplication.getInstance(), intent);
                    } else if ("1".equals(result.getCode())) {
                        activity.toastToMessage(R.string.fail);
                    } else if ("2".equals(result.getCode())) {
                        activity.toastToMessage(R.string.req_param_error);
                    } else if ("3".equals(result.getCode())) {
                        activity.toastToMessage(R.string.opt_type_error);
                    }
                    break;
                }
                // Any data other than the string "0", including null, marks the contact as top.
                // Code "1" is deliberately left without a toast.
                case 17: {// 常用联系人状态
                    ServiceResult result = (ServiceResult) msg.obj;
                    if ("0".equals(result.getCode())) {
                        String isTop = (String) result.getData();
                        isTopContact = !"0".equals(isTop);
                        if (isTopContact) {
                            addTopContactView.setImageResource(R.drawable.contact_cancel);
                        } else {
                            addTopContactView.setImageResource(R.drawable.contact_add);
                        }
                    } else if ("1".equals(result.getCode())) {
                    } else if ("2".equals(result.getCode())) {
                        activity.toastToMessage(R.string.req_param_error);
                    } else if ("3".equals(result.getCode())) {
                        activity.toastToMessage(R.string.opt_type_error);
                    }
                    break;
                }
                // Sex "0" shows the female icon and "1" the male icon; other values leave the icon
                // as it was. Any JSON or cast exception is swallowed, so the sex icon may already
                // be updated when reading enter_name fails.
                case 19:// enterprise info of the contact
                {
                    ServiceResult result = (ServiceResult) msg.obj;
                    if("0".equals(result.getCode())){
                        try {
                            JSONObject userInfoObj = (JSONObject) result.getData();
                            if(userInfoObj.has("sex")){
                                if("0".equals(userInfoObj.getString("sex"))){
                                    sexIcon.setVisibility(View.VISIBLE);
                                    sexIcon.setImageResource(R.drawable.ic_female);
                                }else if("1".equals(userInfoObj.getString("sex"))){
                                    sexIcon.setVisibility(View.VISIBLE);
                                    sexIcon.setImageResource(R.drawable.ic_male);
                                }
                            }
                            if(userInfoObj.has("enter_name")){
                                enterNameIcon.setVisibility(View.VISIBLE);
                                enterNameText.setVisibility(View.VISIBLE);
                                enterNameText.setText(userInfoObj.getString("enter_name"));
                            }
                        }catch (Exception e){

                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * The handler is created with the activity, so its messages run on the thread that constructed
     * the activity, and background threads can post view updates through it.
     */
    private UiHandler uiHandler = new UiHandler(this);

    /**
     * The base class handles the click first, then the view id selects one of the screen's
     * actions.
     */
    @Override
    public void onClick(View listItem) {
        super.onClick(listItem);
        int viewId = listItem.getId();
        if (viewId == R.id.common_title_TV_left) {
            if (!returnToHome)
                finish();
            else
                startActivity(AppUtil.createMainIntent(this));
        } else if (viewId == R.id.common_title_TV_right) {
            // The settings screen opens only after a REGISTERED status has been recorded; before
            // any status arrives, relationState is null and nothing happens.
            if (RosterRegistrationChecker.REGISTERED.equals(relationState)) {
                Intent intent = new Intent(FriendDetailBaseActivity.this,
                        ContactDetailRightSettingActivity.class);
                intent.putExtra("mobile", mobile);
                startActivity(intent);

            }

        } else if (viewId == R.id.friend_detail_TV_ChatOrInvite) {

            TextView chatOrInviteView = (TextView) listItem;
            // The action is chosen by comparing the displayed label with the string resources, so
            // whichever of messages 1, 2 or 3 ran last decides between chat and invite.
            if (chatOrInviteView.getText().equals(getString(R.string.chat))) {
                Intent intentChat = new Intent(this,
                        IMMessageListActivity.class);
                intentChat.putExtra("data", mobile);
                intentChat.putExtra("key_contactinfo_name",
                        personInfo.name);
                startActivity(intentChat);

            } else if (chatOrInviteView.getText().equals(getString(R.string.invite))) {
                ShareMenuManager.getInstance(this).invite(mobile);

            }
        } else if (viewId == R.id.detail_headpic) {
            // Opens the enlarged head picture with both the mobile and the full person object,
            // then applies a custom slide transition.
            Intent intent = new Intent(this, HeadBigActivity.class);
            intent.putExtra("data", mobile);
            intent.putExtra("person", personInfo);
            startActivity(intent);

            overridePendingTransition(R.anim.slide_in_left_top,
                    R.anim.slide_out_left);
        } else if (viewId == R.id.friend_detail_add_Top_contact) {
            // Requests the opposite of the current state; isTopContact itself flips only when
            // message 16 reports success.
            if (isTopContact) {
                setTopContact("0");
            } else {
                setTopContact("1");
            }
        }
    }

    @Override
    public void headBitmapLoaded(String resource, Bitmap headBitmap) {
        Message message = new Message();
        message.what = 0;
        uiHandler.sendMessage(message);

    }

    @Override
    public void onStatusChanged(String username, String status) {
        if (RosterRegistrationChecker.REGISTERED.equals(status)) {
            Message message = new Message();
            message.what = 1;
            uiHandler.sendMessage(message);
            relationState = RosterRegistrationChecker.REGISTERED;
        } else if (RosterRegistrationChecker.NOT_REGISTERED.equals(status)) {
            Message message = new Message();
            message.what = 2;
            uiHandler.sendMessage(message);
            relationState = RosterRegistrationChecker.NOT_REGISTERED;
        } else {
            Message message = new Message();
            message.what = 3;
            uiHandler.sendMessage(message);
            relationState = RosterRegistrationChecker.NOT_REGISTERED;
        }
    }

    @Override
    public void onStatusesChanged(List<String[]> statusList) {

    }

    /**
     * Called from message 18 on the handler's thread. It registers this activity for later status
     * changes and maps the status returned right away to messages 1, 2 or 3 and to relationState.
     */
    private void queryRelationState() {

        RosterRegistrationChecker rosterChecker = new RosterRegistrationChecker(
                this, AccountData.getInstance().getUsername());
        rosterChecker.setListener(this);

        String isValid = rosterChecker.fetchRegisterStatus(mobile);
        if (RosterRegistrationChecker.REGISTERED.equals(isValid)) {
            Message message = new Message();
            message.what = 1;
            uiHandler.sendMessage(message);
            relationState = RosterRegistrationChecker.REGISTERED;
        } else if (RosterRegistrationChecker.NOT_REGISTERED.equals(isValid)) {
            Message message = new Message();
            message.what = 2;
            uiHandler.sendMessage(message);
            relationState = RosterRegistrationChecker.NOT_REGISTERED;

        } else {
            Message message = new Message();
            message.what = 3;
            uiHandler.sendMessage(message);
            relationState = RosterRegistrationChecker.NOT_REGISTERED;
        }
    }

    /**
     * Releases the ShareMenuManager instance that the invite action obtained through getInstance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareMenuManager.release();
    }

    /**
     * runRequest always returns an empty string, and a caught exception is logged before also
     * returning an empty string, so onResult always receives "". onProgress and onResult are empty
     * hooks.
     */
    class NetworkStatusTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                return runRequest(params);
            } catch (Exception e) {
                Log.e(AppConfig2.logTag, e.getMessage(), e);
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onProgress(values);
        }

        @Override
        protected void onPostExecute(String result) {
            onResult(result);
        }

        private String runRequest(String... params) {
            fetchNetworkState();
            return "";
        }

        private void fetchNetworkState() {

            // Sends the request text built for this mobile with a 5000 ms timeout. A null
            // response, an empty status or any status other than "200" ends the check without
            // changing the UI.
            String targetUrl = AppConfig2.conferenceServiceUrl;
            NetworkGetManager getManager = new NetworkGetManager(mobile);

            HttpRequester httpRequest = HttpRequesterFactory.create(
                    targetUrl);
            httpRequest.setTimeout(5000);
            InputStream responseData = httpRequest.send(getManager.toString());

            if (responseData == null)
                return;

            getManager.response(responseData);

            String status = getManager.getStatus();
            if (TextUtils.isEmpty(status))
                return;

            if (!"200".equals(status))
                return;

            String network = getManager.getNetwork();

            // The match ignores case, so "WIFI" and "4G" both post message 10, while any other
            // network value such as "2g" leaves networkText hidden.
            if ("3g".equalsIgnoreCase(network) || "4g".equalsIgnoreCase(network) || "wifi".equalsIgnoreCase(network)) {
                uiHandler.obtainMessage(10).sendToTarget();

            }
        }

        /**
         * Receives the empty string produced by doInBackground; nothing is done with it here.
         */
        protected void onResult(String result) {

        }

        protected void onProgress(Integer... values) {

        }

    }
}
