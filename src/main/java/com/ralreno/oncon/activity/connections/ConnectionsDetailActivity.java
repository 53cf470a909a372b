/*
 * Shows one connection's detail page: a header drawn from the intent's ConnectionsInfo (or the
 * rmid and relationship extras), a contact card, shared friends, work and education history, and
 * action buttons filled in from server calls. onStart starts up to three worker threads: person
 * detail, background history and follow relation. Each posts its result to DetailHandler as a
 * what-code, and the handler updates the views on the main thread. The threads share the
 * connectionInfo object, the requesting flag that stops onStart from reloading, and the
 * contactsLoaded and cardLoaded flags that decide when updateButtons may run. The follow button's
 * own label is the follow state that toggleFollow reads, and a title-bar popup offers card sharing
 * and reporting.
 */
package com.ralreno.oncon.activity.connections;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.SMSInviteActivity;
import com.ralreno.oncon.activity.friendcircle.UI_MyDomainActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.ConnectionsBgInfo;
import com.ralreno.oncon.data.ConnectionsInfo;
import com.ralreno.oncon.data.EducationInfo;
import com.ralreno.oncon.data.JobInfo;
import com.ralreno.oncon.data.db.FaceHelper;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

import unnamed.AlertCallback;
import unnamed.ApiCallbackHolder;
import unnamed.AppConfig;
import unnamed.AppUtil;
import unnamed.ShareMenuManager;
import unnamed.FriendCircleApi;
import unnamed.JsonUtils;
import unnamed.MenuBar;
import unnamed.PopMenuItem;
import unnamed.NetworkInfoHelper;
import unnamed.OnconServiceClient;
import unnamed.PopMenuAdapter;
import unnamed.ServiceResult;
import unnamed.StringUtils;
import unnamed.TipDialog;

/**
 * Implements both click interfaces so that a single onClick and a single onLongClick switch on the
 * view id for the buttons, card rows, form items and avatar wired in initViews, fillHeader and
 * fillCardTexts.
 */
public class ConnectionsDetailActivity extends BaseActivity  implements View.OnClickListener, View.OnLongClickListener{
    /**
     * True once loadDetail has started its request or found no network, not when the result
     * arrives; DetailHandler case 5 calls updateButtons only when it is set.
     */
    private boolean contactsLoaded=false;
    /**
     * Counterpart of contactsLoaded for the follow-state request. loadFollowState sets it when its
     * thread starts, when there is no network, or when isoncon is "0". DetailHandler case 1 calls
     * updateButtons only when it is set.
     */
    private boolean cardLoaded=false;
    /**
     * Follow state from the relation request (case 5), turned into the follow button's label by
     * updateButtons. toggleFollow never changes it and reads the label instead.
     */
    private boolean following=false;
    //防止重复提交网络请求
    private volatile boolean requesting=false;
    /**
     * Loading text; showEmptyText shows the progress bar only when given this exact string.
     */
    private String listInitText;
    private String listEmptyText;
    private String networkErrorEmptyText;
    private String networkErrorRefreshText;
    private String networkErrorRetryText;
    private  MenuBar titleBar;
    private ProgressBar progressBar;
    private TextView emptyTextView;
    private ImageView emptyIcon;
    private View emptyLayout;
    private View headerView;
    private ImageView headerImage;
    private TextView headerInitial;//无头像时显示的文字
    private ImageView relationIcon;
    private TextView headerTopTxt;
    private  TextView headerMiddleTxt;
    private TextView headerBottomTxt;

    private  View bgSection;
    private LinearLayout bgFormList;
    private LayoutInflater inflater;

    private LinearLayout zoneItem;
    private LinearLayout friendsItem;
    private TextView zoneContent;
    private TextView friendsContent;

    private TextView contactBtn;
    private TextView followBtn;
    private TextView saveToLocalBtn;
    private TextView inviteBtn;
    private View bottomBtnLayout;
    /**
     * Value cells of the contact card: index 0 mobile, 1 email, 2 WeChat, 3 QQ, as filled by
     * fillCardTexts.
     */
    private TextView[] textViews;
    private TextView[] iconViews;
    /**
     * Called off the main thread by loadFollowState and toggleFollow for the relation, follow and
     * unfollow requests.
     */
    private FriendCircleApi connectionsApi;


    /**
     * Identifier sent to getPersonInfo and passed on to ConnectionsListActivity from the friends
     * item.
     */
    private String rmId;
    /**
     * Connection distance, 1 when the extra is absent. Level 1 shows the contact details, and
     * level 2 replaces them with the friends-only text.
     */
    private int level;
    /**
     * Relationship as read in onCreate. updateButtons reads this field, not
     * connectionInfo.relationship, which mergeInfo refreshes.
     */
    private String relationship;
    /**
     * Person being shown. It is created in onCreate and updated in place by mergeInfo, so every
     * view reads this one object.
     */
    private ConnectionsInfo connectionInfo;
    /**
     * Mobile number used as the key for the background, follow, chat, invite, report, zone and
     * share actions; it is set only when the intent carries a ConnectionsInfo.
     */
    private String interMobile;

    /**
     * Built together with the activity on the main thread, so its messages are handled there while
     * the worker threads post into it.
     */
    private DetailHandler handler=new DetailHandler(this);
    /**
     * Reads the person from the intent, binds the views and draws the header; the network loads
     * wait for onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        Intent intent=this.getIntent();
        if(intent!=null) {
            rmId = intent.getStringExtra("rmid");
            level = intent.getIntExtra("level", 1);
            relationship = intent.getStringExtra("relationship");
            // A parcelled ConnectionsInfo overrides the rmid and relationship extras read just
            // above.
            connectionInfo=intent.getParcelableExtra("connection_info");
            if(connectionInfo!=null){
                rmId=connectionInfo.rmid;
                relationship=connectionInfo.relationship;
                interMobile=connectionInfo.intermobile;
                // finish() only schedules the close, so the rest of onCreate still runs and builds
                // the views.
                if(TextUtils.isEmpty(interMobile)){
                    finish();
                }
            }else {
                // Without one, the person is the rmid and relationship extras; the detail request
                // fills in the rest.
                connectionInfo=new ConnectionsInfo();
                connectionInfo.rmid=rmId;
                connectionInfo.relationship=relationship;
            }
        }
        // Starts clear so that the first onStart loads data.
        requesting=false;
        // Inflater built on the application context, used for the background rows in showBgInfo.
        inflater=LayoutInflater.from(getApplicationContext());
        listInitText = this.getResources().getString(R.string.list_init_text);
        listEmptyText = this.getResources().getString(R.string.list_empty_text);
        networkErrorEmptyText = this.getResources().getString(R.string.network_error_empty_list);
        networkErrorRefreshText = this.getResources().getString(R.string.network_error_refresh);
        networkErrorRetryText = this.getResources().getString(R.string.network_error_retry_on_touch);
        initApi();
        // initViews must run before fillHeader, which writes to the header views it binds.
        initViews();
        fillHeader();
    }

    public void initApi(){
          // The listener is an empty anonymous ApiConfigListener, so no callbacks are overridden
          // here.
          connectionsApi=new FriendCircleApi(this,new ApiCallbackHolder.ApiConfigListener(){});
    }

    /**
     * Binds each view once and wires the click listeners. The zone and friends items reuse a
     * shared form layout, so their label, arrow and content are found inside each item rather than
     * in the activity.
     */
    private void initViews(){
        titleBar=MenuBar.bind(this);
        headerView=findViewById(R.id.contact_detail_header);
        headerImage=(ImageView)findViewById(R.id.detail_header_image);
        headerInitial=(TextView)findViewById(R.id.detail_header_tv);
        relationIcon=(ImageView)findViewById(R.id.detail_header_relation);
        headerTopTxt=(TextView)findViewById(R.id.detail_header_top_txt);
        headerTopTxt.setTextColor(getResources().getColor(R.color.font_content));
        headerMiddleTxt=(TextView)findViewById(R.id.detail_header_middle_txt);
        headerMiddleTxt.setTextColor(getResources().getColor(R.color.font_gray));
        headerBottomTxt=(TextView)findViewById(R.id.detail_header_bottom_txt);
        headerBottomTxt.setTextColor(getResources().getColor(R.color.font_gray));

        iconViews=new TextView[4];
        iconViews[0]=(TextView)findViewById(R.id.contact_card_icon_1);
        iconViews[1]=(TextView)findViewById(R.id.contact_card_icon_2);
        iconViews[2]=(TextView)findViewById(R.id.contact_card_icon_3);
        iconViews[3]=(TextView)findViewById(R.id.contact_card_icon_4);

        textViews=new TextView[4];
        textViews[0]=(TextView)findViewById(R.id.contact_card_txt_1);
        textViews[1]=(TextView)findViewById(R.id.contact_card_txt_2);
        textViews[2]=(TextView)findViewById(R.id.contact_card_txt_3);
        textViews[3]=(TextView)findViewById(R.id.contact_card_txt_4);

        emptyLayout = findViewById(R.id.pull_to_refresh_list_empty);
        emptyTextView = (TextView) findViewById(R.id.emptyText);
        emptyIcon= (ImageView) findViewById(R.id.emptyIcon);
        progressBar=(ProgressBar)findViewById(R.id.progressbar);
        // Starts in the loading state. listInitText makes showEmptyText show the spinner until a
        // detail result hides the layout (case 1) or swaps in the retry text (case 2).
        showEmptyText(listInitText);

        zoneItem=(LinearLayout)findViewById(R.id.zone_item);
        zoneItem.setOnClickListener(this);
        ((TextView)zoneItem.findViewById(R.id.form_item_view_label)).setText(R.string.ta_zone);
        ((ImageView)zoneItem.findViewById(R.id.form_item_view_arrow)).setVisibility(View.VISIBLE);
        zoneContent=(TextView)zoneItem.findViewById(R.id.form_item_view_content);
        // The content text is disabled and not clickable, so taps fall through to the item's own
        // click listener.
        zoneContent.setEnabled(false);
        zoneContent.setClickable(false);

        friendsItem=(LinearLayout)findViewById(R.id.friends_item);
        friendsItem.setOnClickListener(this);
        ((TextView)friendsItem.findViewById(R.id.form_item_view_label)).setText(R.string.comm_friends);
        ((ImageView)friendsItem.findViewById(R.id.form_item_view_arrow)).setVisibility(View.VISIBLE);
        friendsContent=(TextView)friendsItem.findViewById(R.id.form_item_view_content);
        friendsContent.setEnabled(false);
        friendsContent.setClickable(false);

        bgSection=findViewById(R.id.bg_form_section);
        ((TextView)bgSection.findViewById(R.id.section_flag_txt)).setText(R.string.background);
        // Container that showBgInfo fills with one row per job entry and per education entry.
        bgFormList=(LinearLayout)findViewById(R.id.bg_form_list_view);

        bottomBtnLayout=findViewById(R.id.contact_detail_bottom_btn_layout);
        contactBtn=(TextView)findViewById(R.id.contact_btn);
        contactBtn.setOnClickListener(this);
        followBtn=(TextView)findViewById(R.id.follow_btn);
        followBtn.setOnClickListener(this);
        saveToLocalBtn=(TextView)findViewById(R.id.save_to_local_btn);
        saveToLocalBtn.setOnClickListener(this);
        inviteBtn=(TextView)findViewById(R.id.invite_btn);
        inviteBtn.setOnClickListener(this);
        headerView.setVisibility(View.VISIBLE);

    }

    /**
     * Draws the header from the intent data alone. mergeInfo never touches name, image or
     * workinfo, and this runs only from onCreate.
     */
    private void fillHeader(){
        if(connectionInfo!=null){
            // Without an image, the header shows a text initial: the last character of
            // StringUtils.toPinyin's result. If that is empty, it falls back to the loading
            // placeholder image. With an empty name neither branch runs, and the initial view
            // keeps its layout text.
            if(TextUtils.isEmpty(connectionInfo.image)){
                headerImage.setVisibility(View.GONE);
                headerInitial.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(connectionInfo.name)){
                    String pinyin=StringUtils.toPinyin(connectionInfo.name);
                    if(!TextUtils.isEmpty(pinyin)){
                        headerInitial.setText(pinyin.substring(pinyin.length()-1));
                    }else {
                        headerImage.setVisibility(View.VISIBLE);
                        headerInitial.setVisibility(View.GONE);
                        headerImage.setImageResource(R.drawable.avatar_img_loading);
                    }
                }
            }else {
                headerImage.setVisibility(View.VISIBLE);
                headerInitial.setVisibility(View.GONE);
                // With an image, FaceHelper loads it with the placeholder shown meanwhile, and
                // only in this branch does the avatar become clickable to open
                // AvatarViewerActivity.
                FaceHelper.loadPicByGlide(this,connectionInfo.image,"",R.drawable.avatar_img_loading,headerImage);
                headerImage.setOnClickListener(this);
            }
            headerTopTxt.setText(connectionInfo.name);
            headerMiddleTxt.setText(connectionInfo.workinfo);
            // At level 1, relationship is a code: "1" shows the friend text, "2" the
            // in-their-contacts text, and any other value leaves the bottom line as laid out. At
            // other levels the value is shown as plain text.
            if(level==1){
                if("1".equals(connectionInfo.relationship)){
                    headerBottomTxt.setText(R.string.connections_friend);
                }else if("2".equals(connectionInfo.relationship)){
                    headerBottomTxt.setText(R.string.connections_you_in_his_contact);
                }
            }else {
                headerBottomTxt.setText(connectionInfo.relationship);
            }
            // Only levels 1 and 2 have a distance icon; other levels keep the layout's image.
            if(level==1){
                relationIcon.setImageResource(R.drawable.relation_dist1);
            }else if(level==2){
                relationIcon.setImageResource(R.drawable.relation_dist2);
            }
        }
    }

    /**
     * Runs each time the activity becomes visible, so the title bar is set up again and the data
     * is reloaded unless requesting is set.
     */
    @Override
    public void onStart() {
        super.onStart();
        titleBar.setLeftButton(null, R.drawable.ic_back,new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ConnectionsDetailActivity.this.finish();
            }
        });
        titleBar.setTitle(getString(R.string.connections_detail));
        titleBar.setRightButton(null,R.drawable.ic_scan,new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The menu is rebuilt on every tap, so it follows isoncon at that moment. Sharing
                // is offered only when isoncon is "1"; reporting is always offered.
                final LinkedList<PopMenuItem> list = new LinkedList<PopMenuItem>();
                if("1".equals(connectionInfo.isoncon)) {
                    list.add(new PopMenuItem(getString(R.string.share_connections_card), new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            shareCard(connectionInfo.name,connectionInfo.workinfo,connectionInfo.mobile,
                                    AppConfig.interpersonShareUrl+interMobile,connectionInfo.image);
                        }
                    }));
                }
                list.add(new PopMenuItem(getString(R.string.report), new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(ConnectionsDetailActivity.this,ComplainActivity.class);
                        intent.putExtra("mobile", interMobile);
                        startActivity(intent);
                    }
                }));
                showPopupMenu(ConnectionsDetailActivity.this, v, list);
            }
        });
        // When isoncon is "1", the background and follow state are fetched alongside the detail.
        // Otherwise the zone item and background section are hidden and the invite button is
        // shown.
        if(!requesting) {
            loadDetail();
            if("1".equals(connectionInfo.isoncon)){
                loadBgInfo( interMobile);
                loadFollowState(interMobile);
            }else {
                zoneItem.setVisibility(View.GONE);
                bgSection.setVisibility(View.GONE);
                inviteBtn.setVisibility(View.VISIBLE);
                inviteBtn.setText(R.string.btn_invite);
            }
        }
    }



    /**
     * Copies the ten server-side fields of a fetched detail into connectionInfo. Name, image,
     * workinfo, isoncon and the mobile numbers from the intent stay unchanged.
     */
    private void mergeInfo(ConnectionsInfo info){
        connectionInfo.bmobile=info.bmobile;
        connectionInfo.dp=info.dp;
        connectionInfo.friends=info.friends;
        connectionInfo.relationship=info.relationship;
        connectionInfo.email=info.email;
        connectionInfo.wechat=info.wechat;
        connectionInfo.qq=info.qq;
        connectionInfo.sdp=info.sdp;
        connectionInfo.sfriend=info.sfriend;
        connectionInfo.smessage=info.smessage;
    }


    /**
     * A null result, or one where both lists are null or empty, hides the whole background
     * section. Otherwise job rows are added first, then education rows. Rows left from an earlier
     * load are removed first.
     */
    private void showBgInfo(ConnectionsBgInfo info){
        bgFormList.removeAllViews();
        if(info==null){
            bgSection.setVisibility(View.GONE);
            return;
        }
        if((info.jobBgInfoList==null||info.jobBgInfoList.isEmpty())&&
                (info.eduBgInfoList==null||info.eduBgInfoList.isEmpty())){
            bgSection.setVisibility(View.GONE);
            return;
        }
        if(info.jobBgInfoList!=null&&!info.jobBgInfoList.isEmpty()){
            for(final JobInfo job:info.jobBgInfoList){
                // Each job becomes a freshly inflated row. Tapping it opens JobDetailActivity with
                // that row's JobInfo as the experience extra.
                LinearLayout item=(LinearLayout)inflater.inflate(R.layout.experience_item_view,null);
                ((TextView)item.findViewById(R.id.form_item_view_label)).setText(job.company);
                ((TextView)item.findViewById(R.id.form_item_view_content)).setText(job.time);
                ((TextView)item.findViewById(R.id.form_item_view_label_detail_position)).
                        setText(String.format(getString(R.string.text_form_experience), job.jobtitle));
                item.findViewById(R.id.form_item_view_bottom_line).setVisibility(View.VISIBLE);
                item.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(ConnectionsDetailActivity.this,JobDetailActivity.class);
                        intent.putExtra("experience",job);
                        startActivity(intent);
                    }
                });
                bgFormList.addView(item);
            }
        }
        if(info.eduBgInfoList!=null&&!info.eduBgInfoList.isEmpty()){
            String[] educations=getResources().getStringArray(R.array.school_record);
            for(final EducationInfo education:info.eduBgInfoList){
                LinearLayout item=(LinearLayout)inflater.inflate(R.layout.experience_item_view,null);
                ((TextView)item.findViewById(R.id.form_item_view_label)).setText(education.school);
                ((TextView)item.findViewById(R.id.form_item_view_content)).setText(education.edutime);
                // degree is a decimal index into the school_record array, so "2" shows its third
                // entry. An empty degree leaves the text empty, and a non-numeric or out-of-range
                // value makes parseInt or the array lookup throw.
                String edu="";
                if(!TextUtils.isEmpty(education.degree)){
                    edu=educations[Integer.parseInt(education.degree)];
                }
                ((TextView)item.findViewById(R.id.form_item_view_label_detail_position)).setText(
                        String.format(getString(R.string.text_form_education), education.major, edu));
                item.findViewById(R.id.form_item_view_bottom_line).setVisibility(View.VISIBLE);
                item.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(ConnectionsDetailActivity.this,EducationDetailActivity.class);
                        intent.putExtra("education",education);
                        startActivity(intent);
                    }
                });
                bgFormList.addView(item);
            }
        }
    }


    /**
     * Fetches the detail on a new thread and posts 1 for result code "0", otherwise 2. Without
     * network it only sets contactsLoaded and posts nothing, so the empty layout stays in its
     * loading state. Case 2's retry also calls it.
     */
    private void loadDetail(){
        if(NetworkInfoHelper.isNetworkAvailable(getApplicationContext())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Both flags are set before the request returns, so a follow result arriving
                    // first still calls updateButtons on the intent data, and case 1 calls it
                    // again after merging.
                    requesting = true;
                    contactsLoaded = true;
                    // The level is sent as a string, so level 2 goes out as "2".
                    ServiceResult result = new OnconServiceClient(ConnectionsDetailActivity.this).getPersonInfo(rmId, String.valueOf(level));
                    if ("0".equals(result.getCode())) {
                        Message msg = Message.obtain();
                        msg.obj = result;
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }else {
                        Message msg = Message.obtain();
                        msg.obj = result;
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                }
            }).start();
        }else {
            contactsLoaded=true;
        }
    }

    /**
     * Returns early when isoncon is "0". Without network nothing is posted. A failure is posted as
     * 4, which falls to DetailHandler's default branch and leaves the background section as laid
     * out.
     */
    private void loadBgInfo(final String mobile){
        if("0".equals(connectionInfo.isoncon)){
            return;
        }
        if(NetworkInfoHelper.isNetworkAvailable(getApplicationContext())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    requesting = true;
                    ServiceResult result = new OnconServiceClient(ConnectionsDetailActivity.this).getPersonBackground(mobile);
                    if ("0".equals(result.getCode())) {
                        Message msg = Message.obtain();
                        msg.obj = result;
                        msg.what = 3;
                        handler.sendMessage(msg);
                    }else {
                        Message msg = Message.obtain();
                        msg.obj = result;
                        msg.what = 4;
                        handler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }


    /**
     * Asks for the relation between the signed-in account's bound phone number and this person,
     * posting 5 with the result or 6 on failure. Without network it still posts 6 with a null
     * object, which DetailHandler's default branch ignores.
     */
    private void loadFollowState(final String mobile){
        if("0".equals(connectionInfo.isoncon)){
            cardLoaded=true;
            return;
        }
        if(NetworkInfoHelper.isNetworkAvailable(getApplicationContext())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    requesting = true;
                    cardLoaded = true;
                    ServiceResult result = connectionsApi.getRelation(AccountData.getInstance().getBindphonenumber(),mobile);
                    if ("0".equals(result.getCode())) {
                        Message msg = Message.obtain();
                        msg.obj = result;
                        msg.what = 5;
                        handler.sendMessage(msg);
                    }else {
                        Message msg = Message.obtain();
                        msg.obj = result;
                        msg.what = 6;
                        handler.sendMessage(msg);
                    }
                }
            }).start();
        }else {
            cardLoaded=true;
            Message msg = Message.obtain();
            msg.obj = null;
            msg.what = 6;
            handler.sendMessage(msg);
        }
    }


    /**
     * Returns the popup it showed, or null when menu is null.
     */
    private PopupWindow showPopupMenu(Context context, View view, final List<PopMenuItem> menu) {
        PopupWindow pw=null;
        if (menu != null) {
            LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.connections_pop_menu, null);
            ListView listView = (ListView) layout.findViewById(R.id.pop_menu_list_view);
            pw = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            float dimension = context.getResources().getDimension(R.dimen.height_pop_menu_item);
            float content = menu.size() * dimension;
            // Height is the item rows plus (items + 21) dp, rounded up. For example, two items of
            // 48 px at a density of 2 give 96 + 23 × 2 = 142 px.
            pw.setHeight((int) Math.ceil(content + (menu.size() + 21)
                    * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics())));
            // 设置点击menu以外其他地方以及返回键退出
            pw.setOutsideTouchable(true);
            pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pw.setFocusable(true);// 获取焦点，menu弹出框上的Listview才接受事件
            pw.showAsDropDown(view);
            // The adapter is attached after the popup is showing and receives the PopupWindow
            // together with the items.
            PopMenuAdapter adapter = new PopMenuAdapter(context, menu,pw);
            listView.setAdapter(adapter);
        }
        return pw;
    }

    /**
     * Called from case 1 after mergeInfo, so it always reads the merged fields.
     */
    private void fillContactInfo(){
        fillCardTexts();
        // This reduces to sdp being "0". For sdp "0" the inner AND is false, its negation is true
        // and the right-hand test is true, so the zone hides. For sdp "1" or null the right-hand
        // test fails. isoncon therefore never changes the outcome.
        if(!("1".equals(connectionInfo.isoncon)&&"1".equals(connectionInfo.sdp))&&"0".equals(connectionInfo.sdp)){
            zoneItem.setVisibility(View.GONE);
        }
        // A null friends value shows as empty text.
        friendsContent.setText(connectionInfo.friends);
    }

    /**
     * Levels other than 1 and 2 leave the four cells as laid out.
     */
    private void fillCardTexts(){
        if(level==1){
            textViews[0].setText(connectionInfo.bmobile);
            // Only a valid mobile or email gets the highlight colour and the tap and long-press
            // listeners; WeChat and QQ stay display-only.
            if(StringUtils.isMobileNumber(connectionInfo.bmobile)){
                textViews[0].setTextColor(getResources().getColor(R.color.font_button_normal));
                textViews[0].setOnClickListener(this);
                textViews[0].setOnLongClickListener(this);
            }
            textViews[1].setText(connectionInfo.email);
            if(StringUtils.isEmail(connectionInfo.email)){
                textViews[1].setTextColor(getResources().getColor(R.color.font_button_normal));
                textViews[1].setOnClickListener(this);
                textViews[1].setOnLongClickListener(this);
            }
            textViews[2].setText(connectionInfo.wechat);
            textViews[3].setText(connectionInfo.qq);
        }else if(level==2){
            // Level 2 shows the friends-only text in all four cells, and no listeners are
            // attached.
            textViews[0].setText(R.string.only_friends_to_see);
            textViews[1].setText(R.string.only_friends_to_see);
            textViews[2].setText(R.string.only_friends_to_see);
            textViews[3].setText(R.string.only_friends_to_see);
        }
    }

    /**
     * Both levels show the contact button when smessage is "1" and the follow button when sfriend
     * is "1", labelled from following. Level 1 also counts these to decide whether
     * save-to-contacts or invite fills a free slot. For example, level 1 with smessage "1",
     * sfriend "0" and relationship "2" gives one button, so save shows too. With two buttons,
     * neither save nor invite is touched.
     */
    private void updateButtons(){
        int buttonNum=0;
        if(level==2){
            if("1".equals(connectionInfo.smessage)){
                contactBtn.setVisibility(View.VISIBLE);
                contactBtn.setText(R.string.btn_contact);
            }else {
                contactBtn.setVisibility(View.GONE);
            }
            if("1".equals(connectionInfo.sfriend)){
                followBtn.setVisibility(View.VISIBLE);
                if(following){
                    followBtn.setText(R.string.btn_unfollow);
                }else {
                    followBtn.setText(R.string.btn_follow);
                }
            }else {
                followBtn.setVisibility(View.GONE);
            }
        }else if(level==1){
            if("1".equals(connectionInfo.smessage)){
                buttonNum+=1;
                contactBtn.setVisibility(View.VISIBLE);
                contactBtn.setText(R.string.btn_contact);
            }else {
                contactBtn.setVisibility(View.GONE);
            }
            if("1".equals(connectionInfo.sfriend)){
                buttonNum+=1;
                followBtn.setVisibility(View.VISIBLE);
                if(following){
                    followBtn.setText(R.string.btn_unfollow);
                }else {
                    followBtn.setText(R.string.btn_follow);
                }
            }else {
                followBtn.setVisibility(View.GONE);
            }
            switch (buttonNum){
                case 0:
                    if(!TextUtils.isEmpty(relationship)&&"2".equals(relationship)){
                        saveToLocalBtn.setVisibility(View.VISIBLE);
                        saveToLocalBtn.setText(R.string.btn_save_to_contact);
                     }else {
                        saveToLocalBtn.setVisibility(View.GONE);
                    }
                    // Both inner branches show the invite button with the same text, so the save
                    // button's visibility does not change this outcome.
                    if("0".equals(connectionInfo.isoncon)){
                        if(saveToLocalBtn.getVisibility()==View.GONE){
                            inviteBtn.setVisibility(View.VISIBLE);
                            inviteBtn.setText(R.string.btn_invite);
                        }else {
                            inviteBtn.setVisibility(View.VISIBLE);
                            inviteBtn.setText(R.string.btn_invite);
                        }
                    }
                    break;
                case 1:
                    if(!TextUtils.isEmpty(relationship)&&"2".equals(relationship)){
                        saveToLocalBtn.setVisibility(View.VISIBLE);
                        saveToLocalBtn.setText(R.string.btn_save_to_contact);
                    }else {
                        if("0".equals(connectionInfo.isoncon)){
                            inviteBtn.setVisibility(View.VISIBLE);
                            inviteBtn.setText(R.string.btn_invite);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Uses the android.text ClipboardManager's setText and confirms with a toast.
     */
    private void copyToClipboard(String text){
        ClipboardManager manager=(ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setText(text);
        Toast.makeText(getApplicationContext(), R.string.copy_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    /**
     * 分享人脉名片
     */
    private void shareCard(String name,String workinfo,String mobile,String link,String image) {
        // Shares the card through the shared ShareMenuManager instance, anchored on the title bar
        // layout. The link is the share URL followed by this person's mobile number.
        ShareMenuManager.getInstance(this).setShowLastItem(false);
        ShareMenuManager.getInstance(this).show(
                ConnectionsDetailActivity.this.titleBar.wholeLayout,
                "",
                name,
                workinfo,
                mobile,
                "",
                link,
                image,
                false,
                13
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared ShareMenuManager that shareCard may have created for this activity.
        ShareMenuManager.release();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Does nothing until initViews has bound emptyTextView. Empty text becomes listEmptyText. The
     * progress bar shows only for listInitText, so the retry text from case 2 hides it. The icon
     * is always made visible.
     */
    public void showEmptyText(String text) {
        if (emptyTextView != null) {
            if (TextUtils.isEmpty(text)) {
                text = listEmptyText;
            }
            emptyTextView.setText(text);

            if (text.equals(listInitText)&&progressBar!=null) {
                progressBar.setVisibility(View.VISIBLE);
            }else if(progressBar!=null){
                progressBar.setVisibility(View.GONE);
            }
            emptyTextView.setVisibility(View.VISIBLE);
            if(emptyIcon!=null){
                emptyIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Opens the chat list keyed by interMobile, passing the display name along.
            case R.id.contact_btn:
                Intent ii = new Intent(this,
                        IMMessageListActivity.class);
                ii.putExtra("data",
                        interMobile);
                ii.putExtra("key_contactinfo_name",connectionInfo.name);
                startActivity(ii);
                break;
            case R.id.follow_btn:
                toggleFollow();
                break;
            case R.id.save_to_local_btn:
                // Opens the system insert-contact screen prefilled with interMobile and the name;
                // any exception, such as no app taking the intent, is swallowed. Request code 1234
                // is not handled beyond super in onActivityResult.
                try {
                    Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, interMobile);
                    intent.putExtra(ContactsContract.Intents.Insert.NAME,connectionInfo.name);
                    startActivityForResult(intent, 1234);
                } catch (Exception ee) {
                }
                break;
            case R.id.invite_btn:
                Intent intent = new Intent(this, SMSInviteActivity.class);
                intent.putExtra("mobile", interMobile);
                startActivity(intent);
                break;
            // Card rows 1 and 2 only get this listener when fillCardTexts found a valid mobile or
            // email at level 1.
            case R.id.contact_card_txt_1:
                callPhone();
                break;
            case R.id.contact_card_txt_2:
                sendEmail();
                break;
            case R.id.zone_item:
                Intent zone=new Intent(this,UI_MyDomainActivity.class);
                zone.putExtra("domain_mobile",interMobile);
                startActivity(zone);
                break;
            case R.id.friends_item:
                Intent friends=new Intent(this,ConnectionsListActivity.class);
                friends.putExtra("rmid",rmId);
                friends.putExtra("level",level);
                friends.putExtra("from",3);
                startActivity(friends);
                break;
            case R.id.detail_header_image:
                Intent show2 = new Intent(this, AvatarViewerActivity.class);
                show2.putExtra("avatar", connectionInfo.image);
                startActivity(show2);
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation with the number in the message. On confirm, ACTION_DIAL opens the
     * dialer with tel:number and leaves placing the call to the user; cancel does nothing.
     */
    private void callPhone(){
        TipDialog.showTipDialogWithText(this,
                getString(R.string.call_to, connectionInfo.bmobile),
                R.string.fc_confirm,
                R.string.fc_cancel,
                true, new AlertCallback() {
                    @Override
                    public void onSuccess() {
                        Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:".concat(connectionInfo.bmobile)));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    @Override
                    public void onError() {
                    }
                });
    }

    /**
     * After confirmation, opens a mailto: intent. If no app can take it, the
     * ActivityNotFoundException becomes a failure toast.
     */
    private void sendEmail(){
        TipDialog.showTipDialog(this,
                R.string.send_email,
                R.string.fc_confirm,
                R.string.fc_cancel,
                true,new AlertCallback() {
                    @Override
                    public void onSuccess() {
                        try{
                            Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:".concat(connectionInfo.email)));
                            startActivity(email);
                        }catch(ActivityNotFoundException e){
                            Toast.makeText(getApplicationContext(), R.string.open_email_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onError() {
                    }
                });
    }

    /**
     * The button label is the state. Its text is read on the main thread before the thread starts
     * and compared with the follow and unfollow strings to choose the request; any other text does
     * nothing.
     */
    private void toggleFollow(){
        final String buttonText=followBtn.getText().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(getString(R.string.btn_follow).equals(buttonText)){
                        JSONObject json=connectionsApi.followUser(AccountData.getInstance().getBindphonenumber(), interMobile);
                        // Result "0" sends a local ONCON_MYATTENTION_CHANGEED broadcast and posts
                        // 7, which relabels the button to unfollow. "14001" also posts 7 but sends
                        // no broadcast. Other codes post 8 carrying the code, and a null reply
                        // posts a bare 8; case 8 only shows a toast.
                        if(json != null) {
                            JSONObject response = JsonUtils.getJsonObject(json, "response");
                            String result = response.getString("result");
                            if ("0".equals(result)) {
                                Intent intent = new Intent("ONCON_MYATTENTION_CHANGEED");
                                AppUtil.sendLocalBroadcastWithContext(MyApplication.getInstance(), intent);
                                handler.sendEmptyMessage(7);
                            }else if("14001".equals(result)){
                                handler.sendEmptyMessage(7);
                            }else {
                                Message msg = new Message();
                                msg.what = 8;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        }else {
                            handler.sendEmptyMessage(8);
                        }
                    }else if(getString(R.string.btn_unfollow).equals(buttonText)){
                        // Same pattern for unfollowing: "0" broadcasts and posts 9, which relabels
                        // the button to follow; any other code or a null reply posts 10 for a
                        // failure toast.
                        JSONObject json=connectionsApi.cancelFollow(AccountData.getInstance().getBindphonenumber(), interMobile);
                        if(json != null) {
                            JSONObject response = JsonUtils.getJsonObject(json, "response");
                            String result = response.getString("result");
                            if ("0".equals(result)) {
                                Intent intent = new Intent("ONCON_MYATTENTION_CHANGEED");
                                AppUtil.sendLocalBroadcastWithContext(MyApplication.getInstance(), intent);
                                handler.sendEmptyMessage(9);
                            }else {
                                Message msg = new Message();
                                msg.what = 10;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        }else {
                            handler.sendEmptyMessage(10);
                        }
                    }
                }catch (Exception e){
                    // Any exception, such as a missing response object or result key, is only
                    // logged. No message is posted, so the label stays as it was and no toast
                    // appears.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns true for every view, so the long press is consumed even for ids outside the switch;
     * only the mobile and email rows copy their value.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()){
            case R.id.contact_card_txt_1:
                copyToClipboard(connectionInfo.bmobile);
                break;
            case R.id.contact_card_txt_2:
                copyToClipboard(connectionInfo.email);
                break;
        }
        return true;
    }

    /**
     * Holds the activity weakly so queued messages do not keep a closed activity in memory, and a
     * collected activity turns each message into a no-op. Every message first clears requesting.
     */
    static class DetailHandler extends Handler{
        WeakReference<ConnectionsDetailActivity> activityRef;
        DetailHandler(ConnectionsDetailActivity activity){
            activityRef=new  WeakReference<ConnectionsDetailActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            final ConnectionsDetailActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.requesting=false;
            switch (msg.what){
                case 1://获取详情成功
                    ServiceResult detailRs=(ServiceResult)msg.obj;
                    // Set again right after the clear, so a later onStart does not reload a detail
                    // that has already arrived, until another message clears it.
                    activity.requesting=true;
                    activity.emptyLayout.setVisibility(View.GONE);
                    activity.mergeInfo((ConnectionsInfo)detailRs.getData());
                    activity.fillContactInfo();
                    // updateButtons runs once both requests have started: here it needs
                    // cardLoaded, and in case 5 it needs contactsLoaded.
                    if(activity.cardLoaded&&"1".equals(activity.connectionInfo.isoncon)){
                        activity.updateButtons();
                    }
                    break;
                case 2://获取详情失败
                    activity.emptyLayout.setVisibility(View.VISIBLE);
                    activity.showEmptyText(activity.networkErrorRetryText);
                    // Tapping the retry text runs loadDetail again. The listener stays on the
                    // layout, which case 1 hides on success.
                    activity.emptyLayout.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            activity.loadDetail();
                        }
                    });
                    break;
                case 3://获取背景信息成功
                    ServiceResult bgRs= (ServiceResult)msg.obj;
                    activity.showBgInfo((ConnectionsBgInfo)bgRs.getData());
                    break;
                case 5://获取关注状态
                    ServiceResult rs=(ServiceResult)msg.obj;
                    // Data "0" means not following; any other value, including null, counts as
                    // following.
                    if("0".equals((String)rs.getData())){
                        activity.following=false;
                    }else {
                        activity.following=true;
                    }
                    if(activity.contactsLoaded&&"1".equals(activity.connectionInfo.isoncon)){
                        activity.updateButtons();
                    }
                    break;
                // Cases 7 and 9 only relabel the follow button. following is left unchanged, and
                // the new label is what toggleFollow reads on the next tap.
                case 7:
                    activity.followBtn.setText(R.string.btn_unfollow);
                    break;
                case 8:
                    Toast.makeText(activity, R.string.add_follow_fail, Toast.LENGTH_SHORT).show();
                    break;
                case 9:
                    activity.followBtn.setText(R.string.btn_follow);
                    break;
                case 10:
                    Toast.makeText(activity, R.string.cancel_follow_fail, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }
}
