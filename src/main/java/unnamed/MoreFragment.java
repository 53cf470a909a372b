/*
 * Builds the "me" tab: it shows the avatar, bound phone number and nickname, plus a sectioned list
 * of app entries, and it opens the matching screen when a row is tapped. Background threads do the
 * network and badge work and post numbered messages to MoreHandler, which updates the views. Codes
 * 1 and 2 update the nickname, 3 reloads the avatar, 4 falls back to the file cache, 5 handles a
 * fresh app list, and 6 shows a list. The nickname is fetched again when its stored sync time is
 * blank or more than 24 hours old. The app list is fetched again when the bound phone changed or
 * the last refresh is older than AppConfig.dayMillis, and it is cached under CACHE_KEY.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.ConsummationInfoActivity;
import com.ralreno.oncon.activity.MyCollectionsActivity;
import com.ralreno.oncon.activity.SelfInfoActivity;
import com.ralreno.oncon.activity.SettingActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.appcenter.WebAppActivity;
import com.ralreno.oncon.app.luckypacket.MyPacketActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.MoreCustomBean;
import com.ralreno.oncon.data.MoreFragmentAppGroupData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.db.NickNameHelper;
import com.ralreno.oncon.widget.CustomWebTitleView;
import com.ralreno.oncon.widget.RoundAngleImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 我的fragment
 *
 */
public class MoreFragment extends SkinnedTitleFragment implements AdapterView.OnItemClickListener, PhotoUploadListener {

    /**
     * Key under which SerializableFileStore keeps the MoreCustomBean. Case 5 writes it and
     * loadCachedGroups reads it back.
     */
    public static String CACHE_KEY = "oncon_me_data";

    private View rootView;
    private ListView listView; // 显示应用的Listview
    private RoundAngleImageView headPicView;// 头像Logo
    /**
     * Static, so MoreHandler's cases 1 and 2 write straight to it. The view bound by the latest
     * bindViews call is the one updated.
     */
    private static TextView nicknameView; // 昵称
    private TextView telView; // 电信号
    private ImageView qrCodeView; // 二维码
    private Activity hostActivity;
    /**
     * Static and rebuilt in onCreateView for the current username. It is read in refreshNickname
     * and in cases 1 and 2.
     */
    private static NickNameHelper nickNameHelper; // 更新昵称
    /**
     * Created in dismissPopup. onItemClick needs it for any row whose app_type is not "onconme".
     */
    private AppCenterManager appLauncher;

    /**
     * Built with the no-argument Handler constructor, so its messages run on the looper of the
     * thread that constructs the fragment.
     */
    private MoreHandler handler = new MoreHandler(this);

    /**
     * Scratch state for attachSubApps: the chosen entry's sub-apps and their ids. Both are reset
     * on every call and kept consistent only because that method is synchronized.
     */
    ArrayList<PersonAppData> subApps;
    ArrayList<String> appIds = new ArrayList<String>();

    /**
     * Holds the most recently decoded avatar so it stays referenced while headPicView shows it.
     */
    private Bitmap headBitmap;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is built only once per fragment instance. On later calls it is detached
        // from its old parent so it can be returned again, which would otherwise fail because a
        // view can have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }

        } else {
            // Order matters: bindViews must run before registerListeners, which uses listView, and
            // before dismissPopup, which writes to telView and headPicView.
            rootView = inflater.inflate(R.layout.activity_more, container, false);
            nickNameHelper = new NickNameHelper(AccountData.getInstance().getUsername());
            bindViews(rootView);
            registerListeners();
            dismissPopup();
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any share menu opened from the tell-friends row when the fragment leaves the
        // foreground.
        ShareMenuManager.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the addListener call in registerListeners. After this, onPhotoUploaded is no longer
        // called for photo uploads.
        MyApplication.getInstance().removeListener("LISTENER_CONTACT_PHOTO_UPLOAD", this);
    }

    /**
     * Builds the header rows between app sections. The caption only decides visibility:
     * "nostyletitle" hides the header text, and any other caption shows it with whatever text the
     * layout holds.
     */
    private SectionAdapter sectionAdapter = new SectionAdapter() {

        @Override
        protected View getSectionView(String caption, int section, View convertView,
                                      ViewGroup parent) {
            SectionHeaderHolder titleHolder;
            // Standard view recycling: a new header is inflated only when the list gives no
            // convertView, and the holder is kept in the view's tag for reuse.
            if (convertView == null) {
                titleHolder = new SectionHeaderHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.category_me_title, null);
                titleHolder.titleView = (TextView) convertView.findViewById(R.id.bigCategory);
                convertView.setTag(titleHolder);

            } else {
                titleHolder = (SectionHeaderHolder) convertView.getTag();
            }

            if (caption.equals("nostyletitle")) {
                titleHolder.titleView.setVisibility(View.GONE);
            } else {
                titleHolder.titleView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        class SectionHeaderHolder {
            TextView titleView;
        }
    };

    /**
     * Runs from message 4. With no cache, or a cache without groups, the defaults are shown at
     * once. Otherwise badges are attached on a worker thread, because attachSubApps makes a
     * blocking network call, and the list is handed back as message 6.
     */
    private void loadCachedGroups() {
        MoreCustomBean cache = (MoreCustomBean) SerializableFileStore.loadObject(CACHE_KEY,
                MyApplication.getInstance());
        if (cache == null || cache.moreFragmentAppGroupDatas == null) {
            showDefaultGroups();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < cache.moreFragmentAppGroupDatas.size(); i++) {
                        MoreFragmentAppGroupData groupData = cache.moreFragmentAppGroupDatas
                                .get(i);
                        if (groupData != null && groupData.groupDatas != null) {
                            attachSubApps(groupData.groupDatas);
                        }

                    }
                    // Message 6 carries the same list objects, now carrying the badge data, to
                    // showGroups on the handler's thread.
                    handler.obtainMessage(6, cache.moreFragmentAppGroupDatas)
                            .sendToTarget();
                }
            }).start();

        }

    }


    /**
     * titleView is declared in SkinnedTitleFragment. applyTitleSkin runs after it is bound, so the
     * skin is applied to this layout's title bar.
     */
    public void bindViews(View v) {
        titleView = (CustomWebTitleView) v.findViewById(R.id.more_title);
        headPicView = (RoundAngleImageView) v.findViewById(R.id.mng_selfinfo_IV_headpic);
        nicknameView = (TextView) v.findViewById(R.id.nickname_v);
        telView = (TextView) v.findViewById(R.id.tel_v);
        listView = (ListView) v.findViewById(R.id.more_listview);

        qrCodeView = (ImageView) v.findViewById(R.id.more_qrcode_logo);
        // The QR code logo is shown only when AppConfig.showQrCodeLogo is set. Otherwise it is
        // GONE and takes no space.
        if (AppConfig.showQrCodeLogo) {
            qrCodeView.setVisibility(View.VISIBLE);
        } else {
            qrCodeView.setVisibility(View.GONE);
        }
        applyTitleSkin();


    }

    private void registerListeners() {

        rootView.findViewById(R.id.more_personInfo).setOnClickListener(this);
        listView.setOnItemClickListener(this);
        rootView.findViewById(R.id.more_Consummation_Info).setOnClickListener(this);

        // Subscribes this fragment to avatar upload events so onPhotoUploaded can reload the
        // picture. onDestroy removes it again.
        MyApplication.getInstance().addListener("LISTENER_CONTACT_PHOTO_UPLOAD", this);

    }

    /**
     * Besides the avatar and the normalized bound phone number, this creates appLauncher, which
     * onItemClick needs for non-"onconme" rows.
     */
    public void dismissPopup() {
        loadAvatar();
        telView.setText(StringUtils.normalize(AccountData.getInstance().getBindphonenumber()));
        appLauncher = new AppCenterManager(getActivity());
    }

    @SuppressLint("SimpleDateFormat")
    public void refreshNickname() {
        // pair[0] is the stored nickname and pair[1] its last sync time as "yyyy-MM-dd HH:mm:ss".
        // A blank time means no sync has been recorded yet.
        String[] pair = nickNameHelper.find(StringUtils.normalize(AccountData.getInstance().getBindphonenumber()));
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            if (StringUtils.isBlank(pair[1])) {
                nicknameView.setText(""); // 确保首次进入时，昵称有一个loading的过程。
                fetchNickname();
            } else {
                nicknameView.setText(pair[0]);
                Date refreshTime = fmt.parse(pair[1]);
                // 86400000 ms is 24 hours. For example, a time stored 25 hours ago gives
                // 90,000,000 > 86,400,000, so a new fetch starts, while the cached name stays on
                // screen meanwhile.
                if ((System.currentTimeMillis() - refreshTime.getTime()) > 86400000L) {
                    fetchNickname();
                }
            }
        } catch (ParseException e) {
            // An unparseable time is only logged. The cached name stays shown and no fetch starts.
            Log.e(AppConfig.logTag, e.getMessage(), e);
        }
    }

    /**
     * Does nothing unless AppConfig.nicknameSyncEnabled. A null query result posts nothing more,
     * so whatever message 2 displayed stays on screen.
     */
    private void fetchNickname() {
        if (AppConfig.nicknameSyncEnabled) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 确保进入我的界面时，昵称会有一个loading效果
                    Message msgStart = handler.obtainMessage();
                    // Message 2 is sent before the query so the view shows the cached name, or the
                    // loading text, while the network call runs.
                    msgStart.what = 2;
                    handler.sendMessage(msgStart);

                    OnconServiceClient client = new OnconServiceClient(MyApplication.getInstance());
                    ServiceResult result = client.queryNickname(StringUtils.normalize(AccountData
                            .getInstance().getBindphonenumber()));
                    if (result != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    /**
     * Inner class, so it also reaches the fragment's fields directly. The WeakReference is used
     * only for showToast and loadAvatar.
     */
    class MoreHandler extends Handler {
        WeakReference<MoreFragment> owner;

        MoreHandler(MoreFragment m) {
            owner = new WeakReference<>(m);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code "0" means success: the returned name is shown and saved for this phone
                // number. On failure a toast appears only when no name is shown yet, so a cached
                // name is not covered by an error.
                case 1: {
                    ServiceResult result = (ServiceResult) msg.obj;
                    if ("0".equalsIgnoreCase(result.getCode())) {
                        String nickname = (String) result.getData();
                        nicknameView.setText(nickname);
                        nickNameHelper.add(StringUtils.normalize(AccountData.getInstance().getBindphonenumber()),
                                nickname);
                    } else {
                        if (TextUtils.isEmpty(nicknameView.getText())) {
                            owner.get().showToast(R.string.loding_nickname_fail);
                        }

                    }
                    break;
                }
                // Shows the cached nickname if it is non-null and non-empty. Otherwise it shows
                // the "loading" string until message 1 arrives.
                case 2: {
                    String[] nick = nickNameHelper.find(StringUtils.normalize(AccountData.getInstance().getBindphonenumber()));
                    if (!(nick[0] == null) && !("").equals(nick[0])) {
                        nicknameView.setText(nick[0]);
                    } else {
                        nicknameView.setText(MyApplication.getInstance().getResources().getString(R.string.loading));
                    }
                    break;
                }
                case 3: { // 更新头像信息
                    owner.get().loadAvatar();
                    break;
                }
                // Fallback path: used when onResume finds an empty list, or when a fetched list is
                // missing or unsuccessful.
                case 4: {
                    loadCachedGroups();
                    break;
                }
                // On code "0" with a non-null list, it records the refresh time and bound phone,
                // which onResume compares to skip fetching within AppConfig.dayMillis. It then
                // saves the list under CACHE_KEY and attaches badges on a worker thread before
                // posting message 6. Any other outcome falls back to message 4.
                case 5: {
                    ServiceResult result = (ServiceResult) msg.obj;
                    if (result.getCode() != null && "0".equalsIgnoreCase(result.getCode())) {
                        final ArrayList<MoreFragmentAppGroupData> groups = (ArrayList<MoreFragmentAppGroupData>) result.getData();
                        if (groups != null) {
                            MyApplication.getInstance().appPreferences.setRefreshTime(System.currentTimeMillis());
                            MyApplication.getInstance().appPreferences.setBindPhoneNumber(AccountData
                                    .getInstance().getBindphonenumber());
                            MoreCustomBean cache = new MoreCustomBean();
                            cache.moreFragmentAppGroupDatas = groups;
                            SerializableFileStore.saveObject(cache, CACHE_KEY, MyApplication.getInstance());
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (groups != null) {
                                        for (int i = 0; i < groups.size(); i++) {
                                            MoreFragmentAppGroupData groupData = groups
                                                    .get(i);
                                            if (groupData != null && groupData.groupDatas != null) {
                                                attachSubApps(groupData.groupDatas);
                                            }

                                        }
                                        handler.obtainMessage(6, groups)
                                                .sendToTarget();
                                    }
                                }
                            }).start();

                        } else {
                            handler.sendEmptyMessage(4);
                        }
                    } else {
                        handler.sendEmptyMessage(4);
                    }
                    break;
                }
                // Final step of both the cache path and the network path. It rebuilds the list on
                // the handler's thread.
                case 6: {
                    final ArrayList<MoreFragmentAppGroupData> groups = (ArrayList<MoreFragmentAppGroupData>) msg.obj;
                    showGroups(groups);
                    break;
                }
            }
        }
    }

    /**
     * Only the first entry with a non-empty subApps list is used. Its app_ids replace the contents of the
     * appIds field, and the badge result replaces that same entry's subApps. This makes a blocking
     * network call, so callers run it off the main thread.
     */
    public synchronized void attachSubApps(ArrayList<PersonAppData> groupDatas) {
        // Resets the shared scratch state so ids from an earlier call are not sent again.
        appIds.clear();
        subApps = null;
        for (int i = 0; i < groupDatas.size(); i++) {
            if (groupDatas.get(i).subApps != null && groupDatas.get(i).subApps.size() > 0) {
                subApps = groupDatas.get(i).subApps;
                for (int j = 0; j < subApps.size(); j++) {
                    appIds.add(subApps.get(j).app_id);
                }
                break;
            }
        }
        // The badge call runs only when some entry has sub-apps. A null result, or one with null
        // data, leaves groupDatas untouched. For example, with entries [A with no sub-apps, B with
        // sub-apps x and y, C with z], appIds becomes [x.app_id, y.app_id] and only B's subApps is
        // replaced.
        if (subApps != null && subApps.size() > 0) {
            OnconServiceClient client = new OnconServiceClient(
                    MyApplication.getInstance());
            ServiceResult result = client.getAppBadges(appIds, subApps);
            if (result != null && result.getData() != null) {
                subApps = (ArrayList<PersonAppData>) result.getData();
                for (int i = 0; i < groupDatas.size(); i++) {
                    if (groupDatas.get(i).subApps != null && groupDatas.get(i).subApps.size() > 0) {
                        groupDatas.get(i).subApps = subApps;
                        break;
                    }
                }

            }
        }

    }

    /**
     * A null or empty list falls back to the defaults. Otherwise the lucky packet entry is added
     * or removed first, since that changes the lists the adapters wrap.
     */
    private void showGroups(final ArrayList<MoreFragmentAppGroupData> groups) {

        if (groups == null || groups.size() <= 0) {
            showDefaultGroups();
        } else {


            ensureLuckyPacketEntry(groups);
            sectionAdapter.clearSections();
            for (int i = 0; i < groups.size(); i++) {
                MoreFragmentAppGroupData groupData = groups.get(i);
                // Null groups are skipped but i still counts them. So if groups[0] is null, no
                // section gets the hidden "nostyletitle" header.
                if (groupData != null && groupData.groupDatas != null) {
                    AppGridAdapter appAdapter = new AppGridAdapter(getActivity(), groupData.groupDatas);
                    if (i == 0) {
                        sectionAdapter.addSection("nostyletitle", appAdapter);
                    } else {
                        sectionAdapter.addSection("", appAdapter);
                    }
                    if (appAdapter != null) {
                        appAdapter.notifyDataSetChanged();
                    }
                }
            }
            // The adapter is set again after its sections are rebuilt, so the list reads the new
            // content.
            listView.setAdapter(sectionAdapter);

        }

    }

    /**
     * Built-in layout used when no list is available. The first section holds favorites plus the
     * optional tell-friends, advice and lucky packet entries, and the second holds settings. With
     * all three flags on, that makes 4 entries and 1 entry.
     */
    private void showDefaultGroups() {

        sectionAdapter.clearSections();

        ArrayList<PersonAppData> groupData = new ArrayList<PersonAppData>();
        PersonAppData myCollections = new PersonAppData();
        // Only app_type and app_load_url are set. onItemClick matches these exact strings to pick
        // the target screen.
        myCollections.app_type = "onconme";
        myCollections.app_load_url = "oncon/me/myfavorites";
        groupData.add(myCollections);
        if (AppConfig.showTellFriends) {
            PersonAppData tellFriends = new PersonAppData();
            tellFriends.app_type = "onconme";
            tellFriends.app_load_url = "oncon/me/tellfriends";
            groupData.add(tellFriends);
        }
        if (AppConfig.showAdvice) {
            PersonAppData question = new PersonAppData();
            question.app_type = "onconme";
            question.app_load_url = "oncon/me/advice";
            groupData.add(question);
        }
        if (AppConfig.showLuckyPacket) {
            PersonAppData luckypacket = new PersonAppData();
            luckypacket.app_type = "onconme";
            luckypacket.app_load_url = "oncon/me/luckypacket";
            groupData.add(luckypacket);
        }
        AppGridAdapter appAdapter = new AppGridAdapter(getActivity(), groupData);
        sectionAdapter.addSection("nostyletitle", appAdapter);

        ArrayList<PersonAppData> groupData2 = new ArrayList<PersonAppData>();
        PersonAppData setting = new PersonAppData();
        setting.app_type = "onconme";
        setting.app_load_url = "oncon/me/settings";
        groupData2.add(setting);
        AppGridAdapter appAdapter2 = new AppGridAdapter(getActivity(), groupData2);
        sectionAdapter.addSection("", appAdapter2);
        if (appAdapter != null) {
            appAdapter.notifyDataSetChanged();
        }
        if (appAdapter2 != null) {
            appAdapter2.notifyDataSetChanged();
        }

        listView.setAdapter(sectionAdapter);

    }


    /**
     * Only runs when AppConfig.groupSyncEnabled. A null result posts nothing, so the list keeps
     * what message 4 loaded in onResume.
     */
    private void fetchGroups() {
        if (AppConfig.groupSyncEnabled) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    OnconServiceClient client = new OnconServiceClient(MyApplication.getInstance());
                    ServiceResult result = client.getAppList(StringUtils.normalize(AccountData
                            .getInstance().getBindphonenumber()));
                    if (result != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = 5;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }


                }
            }).start();
        }
    }

    @Override
    public void onResume() {

        // The nickname check runs on every resume. refreshNickname itself decides from the 24-hour
        // rule whether to fetch.
        refreshNickname();

        // The list is fetched when the bound phone differs from the one stored at the last
        // successful fetch, or when that fetch is older than AppConfig.dayMillis.
        if (MyApplication.getInstance().appPreferences.getBindPhoneNumber().equals(AccountData.getInstance().getBindphonenumber())) {
            // 是同一个手机号
            long refreshTime = MyApplication.getInstance().appPreferences.getRefreshTime();
            if ((System.currentTimeMillis() - refreshTime) > AppConfig.dayMillis) {
                fetchGroups();
            }
        } else {
            fetchGroups();
        }


        // An empty adapter means nothing is shown yet, so message 4 fills it from the cache or the
        // defaults. A network result arriving later replaces that list through messages 5 and 6.
        if (sectionAdapter.getCount() == 0) {
            handler.sendEmptyMessage(4);
        }

        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Only the personal-info and complete-profile rows do anything here. The other ids are
        // handled as list entries in onItemClick.
        if (id == R.id.more_personInfo) {
            // The analytics event is logged before the profile screen opens.
            AnalyticsAgent.logEventCode(getActivity().getApplicationContext(),
                    AppConstants.EVENT_PERSON_INFO, null, null);
            startActivity(new Intent(getActivity(), SelfInfoActivity.class));

        } else if (id == R.id.more_Consummation_Info) {
            // 完善资料
            startActivity(new Intent(getActivity(), ConsummationInfoActivity.class));
        } else if (id == R.id.tell_friend) {
        } else if (id == R.id.more_question) {
        } else if (id == R.id.more_setting) {
        } else if (id == R.id.more_mycoll) {
        } else {
        }
    }

    /**
     * The avatar is read from a per-username ".png" file. A missing file, or a decode that returns
     * null, shows the default drawable. An IOException is only logged and leaves the current image
     * in place.
     */
    private void loadAvatar() {
        File f = UserAccountManager.getAvatarFile(AccountData.getInstance().getUsername(), ".png");
        if (f.exists()) {
            try {
                headBitmap = BitmapLoader.getInstance().loadBitmap(
                        f.getAbsolutePath());
                if (headBitmap == null) {
                    headPicView.setImageResource(R.drawable.qmen);
                } else {
                    headPicView.setImageBitmap(headBitmap);
                }
            } catch (IOException e) {
                Log.e(AppConfig.logTag, e.getMessage(), e);
            }
        } else {
            headPicView.setImageResource(R.drawable.qmen);
        }

    }

    @Override
    public void onPhotoUploaded() {
        // Posts message 3 instead of reloading directly, so loadAvatar runs on the handler's
        // thread.
        handler.sendEmptyMessage(3);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Header rows, which are Sections, do nothing. Entries with a non-empty subApps list open
        // WebViewActivity with their url and name, whatever their type.
        if (parent.getId() == R.id.more_listview) {
            if (sectionAdapter.getItem(position) instanceof Section) {
                // 标题行
            } else if (sectionAdapter.getItem(position) instanceof PersonAppData) {
                PersonAppData appData = (PersonAppData) sectionAdapter.getItem(position);
                if (appData != null && appData.subApps != null && appData.subApps.size() > 0) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", appData.app_load_url);
                    intent.putExtra("title", appData.app_name);
                    getActivity().startActivity(intent);
                } else
                    if (appData != null && "onconme".equals(appData.app_type)) {
                        if ("oncon/me/advice".equals(appData.app_load_url)) {
                            AppUtil.openFeedbackMessages(getActivity());
                        } else if ("oncon/me/myfavorites".equals(appData.app_load_url)) {
                            AnalyticsAgent.logEventCode(getActivity().getApplicationContext(),
                                    AppConstants.EVENT_MY_FAVORITES, null, null);
                            startActivity(new Intent(getActivity(), MyCollectionsActivity.class));
                        } else if ("oncon/me/settings".equals(appData.app_load_url)) {
                            startActivity(new Intent(getActivity(), SettingActivity.class));
                        } else if ("oncon/me/tellfriends".equals(appData.app_load_url)) {
                            AnalyticsAgent.logEventCode(getActivity().getApplicationContext(),
                                    AppConstants.EVENT_TELL_FRIENDS, null, null);
                            // The share menu is opened with empty strings for all five fields.
                            showShareMenu("", "", "", "", "");
                        } else if ("oncon/me/luckypacket".equals(appData.app_load_url)) {
                            startActivity(new Intent(getActivity(), MyPacketActivity.class));
                        }
                    } else {
                        // Other apps get a MemberData built from the bound phone and the stored
                        // enterprise code and employee id, each normalized. Name and enterid are
                        // left empty.
                        String deptCode = StringUtils.normalize(MyApplication
                                .getInstance().appPreferences.getEnterCode());
                        String deptEmpId = StringUtils.normalize(MyApplication
                                .getInstance().appPreferences.getEmpId());
                        MemberData member = new MemberData();
                        member.name = "";
                        member.mobile = AccountData.getInstance().getBindphonenumber();
                        member.enter_code = deptCode;
                        member.empid = deptEmpId;
                        member.enterid = "";
                        if ("web".equals(appData.app_type)) {
                            // Rows of type "web" for which appLauncher reports no install path go
                            // to openApp. Those with one open WebAppActivity with the whole
                            // PersonAppData as an extra. All other types go to openApp.
                            if (!appLauncher.hasInstallPath(appData)) {
                                appLauncher.openApp(appData, member);
                            } else {
                                Intent intent = new Intent(getActivity(), WebAppActivity.class);
                                intent.putExtra("title", appData.app_name);
                                intent.putExtra("app", appData);
                                startActivity(intent);
                            }

                        } else {
                            appLauncher.openApp(appData, member);
                        }
                    }
            }
        }
    }

    /**
     * All strings are passed through unchanged. Style 2 with the final argument 18 is set on the
     * shared ShareMenuManager for this activity, and it is anchored on R.id.topLayout.
     */
    public void showShareMenu(String title, String userName, String qrcodeUrl,
                              String identifier, String enterCode) {
        // The ShareMenuManager is looked up from hostActivity, which is set in onCreate, so this
        // must not run before onCreate.
        ShareMenuManager.getInstance(hostActivity).setEnabled(false);
        ShareMenuManager.getInstance(hostActivity).setStyle(2);
        ShareMenuManager.getInstance(hostActivity).show(
                hostActivity.findViewById(R.id.topLayout), "", title,
                userName, qrcodeUrl, "", identifier, enterCode, false,
                18);
        ShareMenuManager.getInstance(hostActivity).hide();
    }


    // 根据配置添加或移除"我的红包"入口
    private void ensureLuckyPacketEntry(ArrayList<MoreFragmentAppGroupData> groups) {
        // Changes the given lists in place, before showGroups wraps them in adapters. Null or
        // empty input is left alone.
        if (groups == null || groups.size() == 0) return;

        // When enabled, the entry is appended to the end of the first group only if no group
        // already has it. For example, groups [[favorites], [settings]] become [[favorites,
        // luckypacket], [settings]].
        if (AppConfig.showLuckyPacket) {
            // 检查是否已经包含"我的红包"
            boolean contains = false;
            for (MoreFragmentAppGroupData group : groups) {
                if (group == null || group.groupDatas == null) continue;
                for (PersonAppData appData : group.groupDatas) {
                    if ("oncon/me/luckypacket".equals(appData.app_load_url)) {
                        contains = true;
                        break;
                    }
                }
            }

            if (!contains && groups.get(0) != null && groups.get(0).groupDatas != null) { // 构建一个"我的红包"
                PersonAppData redPacket = new PersonAppData();
                redPacket.app_type = "onconme";
                redPacket.app_load_url = "oncon/me/luckypacket";
                groups.get(0).groupDatas.add(redPacket);
            }

        } else {
            // When disabled, the first lucky packet entry in each non-null group is removed. A
            // second copy in the same group would stay.
            for (MoreFragmentAppGroupData group : groups) {
                if (group == null || group.groupDatas == null) continue;
                PersonAppData toBeRemove = null;
                for (PersonAppData appData : group.groupDatas) {
                    if ("oncon/me/luckypacket".equals(appData.app_load_url)) {
                        toBeRemove = appData;
                        break;
                    }
                }
                if (toBeRemove != null) {
                    group.groupDatas.remove(toBeRemove);
                }
            }
        }

    }

}
