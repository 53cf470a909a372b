/*
 * Builds the "more" panel under the chat input: a ViewPager of 4-column grids holding eight
 * entries per page, with a row of dots marking the current page. init runs from every constructor
 * and inflates the layout. setChatInfo then fills either the parallel iconResIds/labelResIds
 * arrays or bizFuncs (loaded through MsgMoreFuncHelper for groups with a known bizCode), sets
 * pageCount, and builds the pages. A tap hides the panel and then starts an activity for a result
 * on the host Activity, places a call through sipController, or opens a web app. setSIPController
 * and setInputBar must be called before the entries that use them are tapped. MoreBarHandler lets
 * other code post text into the input field or dismiss the loading dialog.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralreno.camera.CameraIMActivity;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.LocInfoActivity;
import com.ralreno.oncon.activity.SnapPicImageActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.appcenter.WebAppActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.app.im.ui.FileSelectActivity;
import com.ralreno.oncon.app.luckypacket.LuckyPacketGroupActivity;
import com.ralreno.oncon.app.luckypacket.LuckyPacketPersonActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.BizFuncData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.db.MsgMoreFuncHelper;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig2;
import unnamed.DeviceInfo;
import unnamed.HexCipherUtil;
import unnamed.Logger;
import unnamed.StringUtils;
import unnamed.CryptoUtils;
import unnamed.ImageSelection;
import unnamed.ImAddGridAdapter;
import unnamed.PageAdapter;
import unnamed.SelectionItem;
import unnamed.ChatSession;
import unnamed.ChatSessionManager;
import unnamed.CallHelperImpl;
import unnamed.AppCenterManager;
import unnamed.PermissionCallback;
import unnamed.PhotoPicker;
import unnamed.LoadingDialog;

public class IMMessageMoreBtnBar extends FrameLayout {

    /**
     * Set through setInputView; MoreBarHandler writes into it when it receives message 1000.
     */
    EditText inputEditText;

    /**
     * Used at tap time by the call and intercom entries, so it must be set through
     * setSIPController before they are tapped.
     */
    CallHelperImpl sipController;

    /**
     * Created in init with the context cast to BaseActivity, so the view must be hosted in a
     * BaseActivity or init throws a ClassCastException.
     */
    PhotoPicker shortcutHelper;

    /**
     * Set through setInputBar; only the btn_im_face entry reads it, to show its facePanel.
     */
    IMMessageInputBar inputBar;

    /**
     * Bound in init to the username current at that time; setNetGroupBtnIfExist loads bizFuncs
     * through it.
     */
    MsgMoreFuncHelper msgMoreFuncHelper;

    /**
     * Number of pager pages, the ceiling of the entry count over 8: for example 9 entries give 9 /
     * 8 + 1 = 2 pages.
     */
    int pageCount;

    /**
     * One GridView per page, in page order, handed to the PageAdapter in setChatInfo; the page
     * builders only ever append to it.
     */
    ArrayList<View> pageViews = new ArrayList<View>();

    /**
     * Icon resources, index for index with labelResIds; setChatInfo replaces both arrays before
     * any page is built.
     */
    Integer[] iconResIds = {R.drawable.btn_im_image, R.drawable.btn_im_photo, R.drawable.btn_im_sip, R.drawable.btn_im_location,
            R.drawable.btn_im_file, R.drawable.btn_im_intercom};

    Integer[] labelResIds = {R.string.im_photo, R.string.im_camera, R.string.im_telephone, R.string.location, R.string.file_msg,
            R.string.im_intercom};
    /**
     * Holds one ImageView per page; onPageSelected casts its children by page index, so its child
     * count must match pageCount.
     */
    LinearLayout pointerLayout;
    private AppCenterManager appCache;
    LoadingDialog loadingDialog;
    /**
     * Only page selection matters here; the scroll callbacks are left empty.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // For example, with 3 pages and page 1 selected, dot 1 gets the _s image and dots 0
            // and 2 get the _n image.
            for (int i = 0; i < pageCount; i++) {
                if (position == i) {
                    ((ImageView) pointerLayout.getChildAt(i)).setImageResource(R.drawable.ic_view_page_pointer_s);
                } else {
                    ((ImageView) pointerLayout.getChildAt(i)).setImageResource(R.drawable.ic_view_page_pointer_n);
                }
            }
        }

    };

    /**
     * Scratch field reused by both page builders; each loop pass assigns a fresh SelectionItem, so
     * every grid item is a distinct object.
     */
    SelectionItem funcItem;

    /**
     * Compared by ordinal against SIXmppThreadInfo.Type in setChatInfo and in the lucky packet
     * entries.
     */
    ChatSession.ChatType threadKind;
    ViewPager viewPager;
    /**
     * Holds the thread id from setChatInfo for every chat type; it is passed to calls, to the
     * lucky packet screens as "data", and to PersonAppData.groupId.
     */
    String groupId;
    String threadName;
    String bizCode;

    /**
     * When true, setChatInfo builds pages from bizFuncs with netItemClickListener; otherwise it
     * builds them from the resource arrays with barItemClickListener.
     */
    boolean netGroup = false;
    ArrayList<BizFuncData> bizFuncs;
    /**
     * Dispatches taps on the pages built by addNetPages by the tapped function's appid. Known
     * appids run built-in actions; any other appid opens as a web app.
     */
    private AdapterView.OnItemClickListener netItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            // The panel is hidden for every entry, including the ones that only start a call.
            IMMessageMoreBtnBar.this.setVisibility(View.GONE);
            // Relies on addNetPages putting exactly 8 functions on every page but the last: for
            // example, page 1 at position 2 maps to bizFuncs index 10.
            int item = viewPager.getCurrentItem() * 8 + position;
            BizFuncData bizfunc = bizFuncs.get(item);
            switch (bizfunc.appid) {
            case "yx_appid0729154701":
                // Resets the static ImageSelection state so the picker opens with nothing selected
                // and no stale image list.
                ImageSelection.clearSelected();
                ImageSelection.allImages.clear();
                ImageSelection.currentFolderName = "";
                // Opens the picker in im mode with the camera hidden and both images and videos
                // selectable; its result arrives with request code 200100.
                Intent its = new Intent(getContext(), FriendCicleSelectImageActivity.class);
                its.putExtra("channel", "im");
                its.putExtra("showCamera", false);
                its.putExtra("canSelectImageAndVideo", true);
                ((Activity) getContext()).startActivityForResult(its, 200100);
                break;

            case "yx_appid0729154702":
                // The camera screen opens only from onPermissionGranted, once both camera and
                // audio permission are granted; on denial nothing happens.
                DeviceInfo.requestPermissions(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(String[] per) {
                        Intent intent = new Intent(getContext(), CameraIMActivity.class);
                        ((Activity) getContext()).startActivityForResult(intent, 200102);
                    }

                    @Override
                    public void onDeined(String[] per) {
                    }
                }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
                break;
            case "yx_appid0729154703":
                // This path calls callWithDefault, while the sip entry on the fixed pages calls
                // callWithChoice.
                sipController.callWithDefault(threadName, groupId);
                break;
            case "yx_appid0729154704":
                Intent intentLoc = new Intent(getContext(), LocInfoActivity.class);
                ((Activity) getContext()).startActivityForResult(intentLoc, 10086);
                break;
            case "yx_appid0729154705":
                Intent intentFile = new Intent(getContext(), FileSelectActivity.class);
                ((Activity) getContext()).startActivityForResult(intentFile, 100200);
                break;
            case "yx_appid0729154706":
                sipController.callIntercom(threadName, groupId, threadKind);
                break;
            case "yx_appid0729154707":
                shortcutHelper.showPhotoDialog();
                break;
            case "yx_appid0729154708":
                Intent intentSnap = new Intent(getContext(), SnapPicImageActivity.class);
                ((Activity) getContext()).startActivityForResult(intentSnap, 100100);
                break;
            case "yx_appid07291547100":
                // Group chats open the group lucky packet screen with request code 200200; every
                // other chat type opens the person screen with 200300. Both receive the thread id
                // as "data".
                if (SIXmppThreadInfo.Type.GROUP.ordinal() == threadKind.ordinal()) {
                    Intent intent = new Intent(getContext(),
                            LuckyPacketGroupActivity.class);
                    intent.putExtra("data", groupId);
                    ((Activity) getContext()).startActivityForResult(intent, 200200);

                } else {
                    Intent intent = new Intent(getContext(),
                            LuckyPacketPersonActivity.class);
                    intent.putExtra("data", groupId);
                    ((Activity) getContext()).startActivityForResult(intent, 200300);
                }
                break;

            default:
                // Any appid not matched above is opened as a web app built from the same
                // BizFuncData.
                openBizApp(bizFuncs.get(item));
                break;
            }
        }
    };
    /**
     * Handler subclass created with no looper, so it binds to the looper of the thread that
     * constructs the view and runs handleMessage there.
     */
    public MoreBarHandler handler = new MoreBarHandler();
    /**
     * Handles taps on the pages built by addFixedPages. It dispatches on the icon resource rather
     * than the position, so entries dropped from a page by the camera or intercom flags do not
     * shift which action runs.
     */
    private AdapterView.OnItemClickListener barItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            IMMessageMoreBtnBar.this.setVisibility(View.GONE);

            // the adapter reports each item's icon resource as its id
            int idint = (int) id;
            if (idint == R.drawable.btn_im_image) {
                ImageSelection.clearSelected();
                ImageSelection.allImages.clear();
                ImageSelection.currentFolderName = "";
                Intent i = new Intent(getContext(), FriendCicleSelectImageActivity.class);
                i.putExtra("channel", "im");
                i.putExtra("showCamera", false);
                i.putExtra("canSelectImageAndVideo", true);
                ((Activity) getContext()).startActivityForResult(i, 200100);
            } else if (idint == R.drawable.btn_im_photo) {
                DeviceInfo.requestPermissions(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(String[] per) {
                        Intent intent = new Intent(getContext(), CameraIMActivity.class);
                        ((Activity) getContext()).startActivityForResult(intent, 200102);
                    }

                    @Override
                    public void onDeined(String[] per) {
                    }
                }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            } else if (idint == R.drawable.btn_im_location) {
                Intent i = new Intent(getContext(), LocInfoActivity.class);
                ((Activity) getContext()).startActivityForResult(i, 10086);
            } else if (idint == R.drawable.btn_im_face) {
                // Shows the input bar's face panel in place of this one and refreshes it; this
                // needs setInputBar to have been called.
                IMMessageMoreBtnBar.this.inputBar.facePanel.setVisibility(View.VISIBLE);
                IMMessageMoreBtnBar.this.setVisibility(View.GONE);
                IMMessageMoreBtnBar.this.inputBar.facePanel.refresh();
            } else if (idint == R.drawable.btn_im_intercom) {
                sipController.callIntercom(threadName, groupId, threadKind);
            } else if (idint == R.drawable.btn_im_video_conf) {
                sipController.callWithDefault(threadName, groupId);
            } else if (idint == R.drawable.btn_im_file) {
                Intent intentFile = new Intent(getContext(), FileSelectActivity.class);
                ((Activity) getContext()).startActivityForResult(intentFile, 100200);
            } else if (idint == R.drawable.btn_im_music) {
                ((Activity) getContext()).startActivityForResult(
                        new Intent(getContext(), com.ralreno.oncon.music.ChooseSongActivity.class), 100900);
            } else if (idint == R.drawable.btn_im_talkpic) {
                shortcutHelper.showPhotoDialog();
            } else if (idint == R.drawable.btn_im_snappic) {
                ((Activity) getContext()).startActivityForResult(
                        new Intent(getContext(), SnapPicImageActivity.class), 100100);
            } else if (idint == R.drawable.btn_im_sip) {
                // This path calls callWithChoice, while the net group path calls callWithDefault.
                sipController.callWithChoice(threadName, groupId);
            } else if (idint == R.drawable.btn_im_blog) {
                // Reads the group for this thread from ChatSessionManager; the space screen opens
                // only when its mspace_url is non-empty, and otherwise a toast is shown.
                SIXmppGroupInfo sixmppGroupInfo = ChatSessionManager.getInstance().getGroup(groupId);
                String appurl = sixmppGroupInfo.wspace_url;
                String webSpaceUrl = sixmppGroupInfo.mspace_url;
                String tempurl;
                if (!StringUtils.isEmpty(webSpaceUrl)) {
                    String no = StringUtils.normalize(AccountData.getInstance().getUsername());
                    String usename = AccountData.getInstance().getBindphonenumber();
                    String pwd_tmp = AccountData.getInstance().getPassword();
                    // A stored password that already starts with "{md5}" (case-insensitive) is
                    // encrypted as it is. Any other password is passed through
                    // CryptoUtils.hashToString and prefixed with "{MD5}" first, so both branches
                    // encrypt a value carrying that prefix.
                    if (pwd_tmp.toLowerCase().startsWith("{md5}")) {
                        byte[] s = CryptoUtils.encryptJoinedFields(no, usename,
                                pwd_tmp, AppConfig2.publicKey);
                        // The encrypted bytes of the username, bound phone number and password are
                        // hex-encoded and then appended to mspace_url below to form the page URL.
                        appurl = HexCipherUtil.toHexString(s);
                    } else {

                        byte[] s = CryptoUtils.encryptJoinedFields(no, usename,
                                "{MD5}" + CryptoUtils.hashToString(pwd_tmp),
                                AppConfig2.publicKey);
                        appurl = HexCipherUtil.toHexString(s);
                    }
                    tempurl = webSpaceUrl + appurl;
                    Intent i = new Intent(getContext(), WebViewActivity.class);
                    i.putExtra("title", getContext()
                            .getString(R.string.cicle_space));
                    i.putExtra("url", tempurl);
                    getContext().startActivity(i);
                }else{
                    Toast.makeText(getContext(), R.string.cicle_space_open_fail, Toast.LENGTH_LONG).show();
                }
            } else if (idint == R.drawable.btn_im_luckypacket) {
                if (SIXmppThreadInfo.Type.GROUP.ordinal() == threadKind.ordinal()) {
                    Intent intent = new Intent(getContext(),
                            LuckyPacketGroupActivity.class);
                    intent.putExtra("data", groupId);
                    ((Activity) getContext()).startActivityForResult(intent, 200200);

                } else {
                    Intent intent = new Intent(getContext(),LuckyPacketPersonActivity.class);
                    intent.putExtra("data", groupId);
                    ((Activity) getContext()).startActivityForResult(intent, 200300);
                }
            }
        }

    };

    /**
     * Every constructor calls init, so the layout and helpers exist before any setter runs.
     */
    public IMMessageMoreBtnBar(Context context) {
        super(context);

        init();
    }

    public IMMessageMoreBtnBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public IMMessageMoreBtnBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Inflates the panel layout into this FrameLayout and finds the pager and dot container. It
     * builds the photo picker, the function helper and the loading dialog, which are later used
     * from the click listeners and the handler.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.app_im_message_morebtnbar, this);
        viewPager = findViewById(R.id.vPager);
        pointerLayout = findViewById(R.id.vPager_pointer);
        loadingDialog = new LoadingDialog(getContext());

        shortcutHelper = new PhotoPicker((BaseActivity) getContext());

        msgMoreFuncHelper = new MsgMoreFuncHelper(AccountData
                .getInstance().getUsername());
        appCache = new AppCenterManager(MyApplication
                .getInstance());
    }

    public void setInputView(EditText et) {
        inputEditText = et;
    }

    public void setInputBar(IMMessageInputBar inputBar) {
        this.inputBar = inputBar;
    }

    /**
     * Must run before the panel is shown: it chooses the entry source for the chat type, sets
     * pageCount, builds the pages and dots, and installs the adapter on page 0.
     */
    public void setChatInfo(ChatSession.ChatType chatType, String threadId,
            String threadName, boolean needthreadBox, String bizCode) {
        this.threadKind = chatType;
        this.groupId = threadId;
        this.threadName = threadName;
        this.bizCode = bizCode;
        // For a group, bizCode picks the stored function list: roomType_1, roomType_2 and
        // roomType_3 load codes "100", "200" and "300". An empty or unknown code falls back to
        // setDefaultFuncs.
        if (SIXmppThreadInfo.Type.GROUP.ordinal() == chatType.ordinal()) {
            if (!TextUtils.isEmpty(bizCode)) {
                Logger.debug(AppConfig2.logTag, "bizCode==" + bizCode);
                // Set before loading; setNetGroupBtnIfExist resets it through setDefaultFuncs when
                // no functions are stored for the code.
                netGroup = true;
                if (bizCode.equals(SIXmppGroupInfo.roomType_1)) {
                    Logger.debug(AppConfig2.logTag, "roomtype==100");
                    setNetGroupBtnIfExist("100");
                } else if (bizCode.equals(SIXmppGroupInfo.roomType_2)) {
                    Logger.debug(AppConfig2.logTag, "roomtype==200");
                    setNetGroupBtnIfExist("200");
                } else if (bizCode.equals(SIXmppGroupInfo.roomType_3)) {
                    Logger.debug(AppConfig2.logTag, "roomtype==300");
                    setNetGroupBtnIfExist("300");
                } else {
                    Logger.debug(AppConfig2.logTag, "roomtype==其他");
                    setDefaultFuncs();
                }
            } else {
                Logger.debug(AppConfig2.logTag, "bizCode==null");
                setDefaultFuncs();
                
            }

        } else if (SIXmppThreadInfo.Type.BATCH.ordinal() == chatType.ordinal()) {
            // BATCH chats get only image, location, file and music entries, with no camera or call
            // entries.
            netGroup = false;
            List<Integer> iconResIdsList = new ArrayList<Integer>();
            List<Integer> labelResIdsList = new ArrayList<Integer>();
            iconResIdsList.add(R.drawable.btn_im_image);
            labelResIdsList.add(R.string.im_photo);
            iconResIdsList.add(R.drawable.btn_im_location);
            labelResIdsList.add(R.string.location);
            iconResIdsList.add(R.drawable.btn_im_file);
            labelResIdsList.add(R.string.file_msg);
            iconResIdsList.add(R.drawable.btn_im_music);
            labelResIdsList.add(R.string.im_music);

            iconResIds = new Integer[iconResIdsList.size()];
            iconResIdsList.toArray(iconResIds);
            labelResIds = new Integer[labelResIdsList.size()];
            labelResIdsList.toArray(labelResIds);

            // Four entries give 4 / 8 + 1 = 1 page.
            pageCount = iconResIds.length / 8
                    + (iconResIds.length % 8 > 0 ? 1 : 0);

        } else {
            // All other chat types get a list in which the sip and intercom entries depend on
            // sipEnabled and the lucky packet entry on luckyPacketEnabled.
            netGroup = false;
            List<Integer> iconResIdsList = new ArrayList<Integer>();
            List<Integer> labelResIdsList = new ArrayList<Integer>();
            iconResIdsList.add(R.drawable.btn_im_image);
            labelResIdsList.add(R.string.im_photo);
            iconResIdsList.add(R.drawable.btn_im_photo);
            labelResIdsList.add(R.string.im_camera);
            if (AppConfig2.sipEnabled) {
                iconResIdsList.add(R.drawable.btn_im_sip);
                labelResIdsList.add(R.string.im_telephone);
            }
            iconResIdsList.add(R.drawable.btn_im_location);
            labelResIdsList.add(R.string.location);
            iconResIdsList.add(R.drawable.btn_im_file);
            labelResIdsList.add(R.string.file_msg);
            addMediaFuncs(iconResIdsList, labelResIdsList);
            if (AppConfig2.sipEnabled) {
                iconResIdsList.add(R.drawable.btn_im_intercom);
                labelResIdsList.add(R.string.im_intercom);
            }

            if (AppConfig2.luckyPacketEnabled) {
                iconResIdsList.add(R.drawable.btn_im_luckypacket);
                labelResIdsList.add(R.string.im_luckypacket);
            }
            iconResIds = new Integer[iconResIdsList.size()];
            iconResIdsList.toArray(iconResIds);
            labelResIds = new Integer[labelResIdsList.size()];
            labelResIdsList.toArray(labelResIds);
            // With every flag on there are 10 entries (image, camera, sip, location, file, talk
            // picture, snap picture, music, intercom, lucky packet), giving 10 / 8 + 1 = 2 pages
            // of 8 and 2.
            pageCount = iconResIds.length / 8
                    + (iconResIds.length % 8 > 0 ? 1 : 0);

        }

        // One LayoutParams instance is shared by all page dots; it spaces them with a 13-pixel
        // left margin.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 13;
        if (netGroup) {
            addNetPages(lp);
        } else {
            addFixedPages(lp);
        }

        // The pager starts at page 0, which matches the first dot being drawn selected by the page
        // builders.
        viewPager.setAdapter(new PageAdapter(this.pageViews));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Loads the stored functions for a room code. When there are none, it falls back to the fixed
     * default entries, which also clears netGroup.
     */
    private void setNetGroupBtnIfExist(String bizCode2) {
        bizFuncs = msgMoreFuncHelper.findAllByBizCode(bizCode2);
        if (bizFuncs != null && bizFuncs.size() > 0) {
            Logger.debug(AppConfig2.logTag,
                    "allByBizCode!=null, size==" + bizFuncs.size());
            // For example, 17 functions give 17 / 8 + 1 = 3 pages.
            pageCount = bizFuncs.size() / 8
                    + (bizFuncs.size() % 8 > 0 ? 1 : 0);
            Logger.debug(AppConfig2.logTag, "mPageSize == " + pageCount);
        } else {
            setDefaultFuncs();
        }
    }

    /**
     * Slices the parallel resource arrays into chunks of 8 per page. The camera and intercom
     * entries are left off a page when their flags are off, so a page can show fewer than 8 tiles.
     */
    private void addFixedPages(LinearLayout.LayoutParams lp) {
        for (int p = 0; p < pageCount; p++) {
            // The last page takes the remainder: with 10 entries, page 1 has 16 > 10 and so takes
            // 10 - 8 = 2 items.
            int pageItemCount = ((p + 1) * 8) > iconResIds.length ? iconResIds.length - (p * 8) : 8;

            ArrayList<SelectionItem> items = new ArrayList<SelectionItem>();
            for (int i = 0; i < pageItemCount; i++) {
                funcItem = new SelectionItem();
                // Index carries the icon resource and offset the label resource; the flag checks
                // below compare against the index.
                funcItem.setIndex(iconResIds[p * 8 + i]);
                funcItem.setOffset(labelResIds[p * 8 + i]);
                if (funcItem.getIndex() == R.drawable.btn_im_photo) {
                    if (AppConfig2.cameraEnabled) {
                        items.add(funcItem);
                    }
                } else if (funcItem.getIndex() == R.drawable.btn_im_intercom) {
                    if (AppConfig2.intercomEnabled) {
                        items.add(funcItem);
                    }
                } else {
                    items.add(funcItem);
                }
            }

            GridView gridView = new GridView(getContext());
            gridView.setAdapter(new ImAddGridAdapter(getContext(), items, false));
            gridView.setOnItemClickListener(barItemClickListener);
            gridView.setCacheColorHint(0);
            gridView.setSelector(new ColorDrawable(0));
            gridView.setNumColumns(4);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setVerticalSpacing(5);

            gridView.setVerticalFadingEdgeEnabled(false);

            pageViews.add(gridView);

            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(4, 4));
            // Only the first page's dot starts selected; onPageSelected updates the dots
            // afterwards.
            if (p == 0) {
                imageView.setLayoutParams(lp);
                imageView.setImageResource(R.drawable.ic_view_page_pointer_s);
            } else {
                imageView.setLayoutParams(lp);
                imageView.setImageResource(R.drawable.ic_view_page_pointer_n);
            }
            pointerLayout.addView(imageView);
        }
    }

    /**
     * Builds the pages from bizFuncs. The lucky packet function is appended first when its flag is
     * on, and no pages or dots are built when the list is empty.
     */
    private void addNetPages(LinearLayout.LayoutParams lp) {
        clearNetGroupFunc();
        if (bizFuncs == null || bizFuncs.size() <= 0) {
            return;
        }
        for (int p = 0; p < pageCount; p++) {
            // Same remainder rule as addFixedPages, applied to bizFuncs.size().
            int pageItemCount = ((p + 1) * 8) > bizFuncs.size() ? bizFuncs.size() - (p * 8) : 8;

            ArrayList<SelectionItem> items = new ArrayList<SelectionItem>();
            for (int i = 0; i < pageItemCount; i++) {
                funcItem = new SelectionItem();
                int index = p * 8 + i;
                BizFuncData bizfunc = bizFuncs.get(index);
                
                // The lucky packet function gets a built-in icon resource; every other function
                // carries its app_logo in label, and all of them carry app_name in value.
                if("yx_appid07291547100".equals(bizfunc.appid)){
                    funcItem.setIndex(R.drawable.btn_im_luckypacket);    
                }else{
                    funcItem.label = bizfunc.app_logo;
                }
                funcItem.value = bizfunc.app_name;

                items.add(funcItem);
            }

            GridView gridView = new GridView(getContext());
            gridView.setAdapter(new ImAddGridAdapter(getContext(), items, true));
            // Taps here go to netItemClickListener, which maps positions back into bizFuncs with
            // the same 8-per-page rule used above.
            gridView.setOnItemClickListener(netItemClickListener);
            gridView.setCacheColorHint(0);
            gridView.setSelector(new ColorDrawable(0));
            gridView.setNumColumns(4);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setVerticalSpacing(5);

            gridView.setVerticalFadingEdgeEnabled(false);

            pageViews.add(gridView);

            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(4, 4));
            if (p == 0) {
                imageView.setLayoutParams(lp);
                imageView.setImageResource(R.drawable.ic_view_page_pointer_s);
            } else {
                imageView.setLayoutParams(lp);
                imageView.setImageResource(R.drawable.ic_view_page_pointer_n);
            }
            pointerLayout.addView(imageView);
        }
    }

    /** The picture with a voice, the picture that burns after reading, and a song. */
    private void addMediaFuncs(List<Integer> iconResIdsList, List<Integer> labelResIdsList) {
        // Appends to the caller's lists in place, adding one icon and one label each time so the
        // two lists keep the same length.
        iconResIdsList.add(R.drawable.btn_im_talkpic);
        labelResIdsList.add(R.string.im_talkpic);
        iconResIdsList.add(R.drawable.btn_im_snappic);
        labelResIdsList.add(R.string.snap_pic);
        iconResIdsList.add(R.drawable.btn_im_music);
        labelResIdsList.add(R.string.im_music);
    }

    /**
     * Fixed entry list for groups without stored functions. It clears netGroup so setChatInfo
     * builds fixed pages, and it adds a video conference entry under sipEnabled that the
     * one-to-one list lacks.
     */
    private void setDefaultFuncs() {
        netGroup = false;
        List<Integer> iconResIdsList = new ArrayList<Integer>();
        List<Integer> labelResIdsList = new ArrayList<Integer>();
        iconResIdsList.add(R.drawable.btn_im_image);
        labelResIdsList.add(R.string.im_photo);
        iconResIdsList.add(R.drawable.btn_im_photo);
        labelResIdsList.add(R.string.im_camera);
        iconResIdsList.add(R.drawable.btn_im_location);
        labelResIdsList.add(R.string.location);
        iconResIdsList.add(R.drawable.btn_im_file);
        labelResIdsList.add(R.string.file_msg);
        addMediaFuncs(iconResIdsList, labelResIdsList);
        if (AppConfig2.sipEnabled) {
            iconResIdsList.add(R.drawable.btn_im_intercom);
            labelResIdsList.add(R.string.im_intercom);
            iconResIdsList.add(R.drawable.btn_im_video_conf);
            labelResIdsList.add(R.string.im_video_conf);
        }

        if (AppConfig2.luckyPacketEnabled) {
            iconResIdsList.add(R.drawable.btn_im_luckypacket);
            labelResIdsList.add(R.string.im_luckypacket);
        }
       
        
        iconResIds = new Integer[iconResIdsList.size()];
        iconResIdsList.toArray(iconResIds);
        labelResIds = new Integer[labelResIdsList.size()];
        labelResIdsList.toArray(labelResIds);
        // With sipEnabled and luckyPacketEnabled both on there are 4 + 3 + 2 + 1 = 10 entries and
        // 2 pages; with both off there are 7 entries and 1 page.
        pageCount = iconResIds.length / 8 + (iconResIds.length % 8 > 0 ? 1 : 0);
    }

    /**
     * Changes only the name passed to later calls; pages already built are not touched.
     */
    public void setName(String string) {
        threadName = string;
    }

    public void setSIPController(CallHelperImpl sipc) {
        sipController = sipc;

    }

    /**
     * Message 1000 puts the String in obj into the input field; message 301 dismisses the loading
     * dialog if it is showing. Other codes are ignored.
     */
    public class MoreBarHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1000:
                // obj must be a String or the cast throws, and setInputView must have been called
                // before the message arrives.
                String s = (String) msg.obj;
                inputEditText.setText(s);
                break;

            case 301:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                break;
            }
        }
    }

  

    /**
     * Opens the function in WebAppActivity with plain startActivity, so no result comes back to
     * the host; the title is the function's app_name.
     */
    private void openBizApp(BizFuncData bizFuncData) {
        
        Intent intent = new Intent(getContext(),
                WebAppActivity.class);
        PersonAppData app =toPersonAppData(bizFuncData);
            intent.putExtra("title", bizFuncData.app_name);
            intent.putExtra("app", app);
            getContext().startActivity(intent);
    }

    /**
     * Copies the BizFuncData fields into a new PersonAppData and adds this chat's thread id as
     * groupId.
     */
    private PersonAppData toPersonAppData(BizFuncData bizFuncData) {
        PersonAppData app = new PersonAppData();
        app.app_id = bizFuncData.appid;
        app.app_name = bizFuncData.app_name;
        app.app_type = bizFuncData.app_type;
        app.platform = bizFuncData.platform;
        app.app_install_url = bizFuncData.install_url;
        app.app_load_url = bizFuncData.load_url;
        app.app_transact_key = bizFuncData.transact_key;
        app.app_logo_url = bizFuncData.app_logo;
        app.app_packagename = bizFuncData.packagename;
        app.app_version = bizFuncData.app_version;
        app.groupId = groupId;
        return app;
    }

    // adds the lucky packet entry to the group functions if it is enabled and missing
    private void clearNetGroupFunc(){
        // Does nothing when the lucky packet feature is off.
        if(!AppConfig2.luckyPacketEnabled ){
            return ;
        }
        boolean isHave = false;
        // bizFuncs is non-null here, because addNetPages runs only while netGroup is true, and
        // netGroup stays true only after setNetGroupBtnIfExist found a non-empty list.
        for (int i = 0; i < bizFuncs.size(); i++) {
            if("yx_appid07291547100".equals(bizFuncs.get(i).appid)){
                isHave = true;
                break;
            }
        }
        
        if(!isHave){
            // Appended at the end, so it becomes the last tile, and netItemClickListener routes it
            // to the lucky packet screens by its appid.
            BizFuncData bizfunc = new BizFuncData();
            bizfunc.appid = "yx_appid07291547100";
            bizfunc.app_name = getContext().getResources().getString(R.string.im_luckypacket);
            bizFuncs.add(bizfunc);
        }
    }
}
