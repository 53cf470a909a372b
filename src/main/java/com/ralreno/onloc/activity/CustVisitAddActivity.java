/*
 * Builds a customer-visit form and submits it. The form's list holds a customer spinner, a visit
 * note, read-only latitude, longitude and address rows, and up to three photo slots. Coordinates
 * come either from the platform GPS through GoogleGPSBuilder or from MapLocator, whose results are
 * converted through BaiduCoordinateConverter and Mars2Wgs; every outcome is posted to UIHandler,
 * which writes the rows on the main thread. Photos go through CameraGalleryWithClearChoiceDialog,
 * with the active slot name kept as an Intent extra so onActivityResult can decode the camera file
 * into that slot and record its path in picPathMap. Submitting checks coordinate, customer and
 * note, passes the photo paths to createThreadForUploadImage, sends the feedback through
 * NetInterface in its callback, saves it locally on success and reports through UIHandler, which
 * also re-enables the submit button.
 */
package com.ralreno.onloc.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.onloc.ability.TaskListAbility;
import com.ralreno.onloc.adapter.SelfControlInfoAdapter;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.adapter.entry.MultiImageViewEntry;
import com.ralreno.onloc.adapter.entry.SimpleEditTextEntry;
import com.ralreno.onloc.adapter.entry.SimpleSpinnerEntry;
import com.ralreno.onloc.adapter.entry.SimpleTextViewEntry;
import com.ralreno.onloc.common.constants.OnlocContants;
import com.ralreno.onloc.common.util.DateUtil;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.entry.CustomerInfo;
import com.ralreno.onloc.entry.InfoCollPicListJsonBean;
import com.ralreno.onloc.entry.InfoCollPicUrlJsonBean;
import com.ralreno.onloc.entry.TaskFeedback;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.receiver.GoogleGPSBuilder;
import com.ralreno.onloc.receiver.Mars2Wgs;
import com.ralreno.onloc.widget.CameraGalleryWithClearChoiceDialog;
import com.ralreno.onloc.widget.InfoCollImageView;
import com.ralreno.onloc.widget.SelfControlInfoListView;
import com.ralreno.onloc.widget.TitleView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import unnamed.AppConfig2;
import unnamed.BitmapUtils;
import unnamed.CameraPathHelper;
import unnamed.MapLocator;
import unnamed.MapLocationListener;
import unnamed.BaiduCoordinateConverter;
import unnamed.MapLocation;

/***
 * 拜访信息添加界面
 * 
 */
public class CustVisitAddActivity extends BaseActivity {

    /** 拜访客户记录 */
    SimpleSpinnerEntry cviaCust;

    /** 拜访信息 */
    SimpleEditTextEntry cviaInfo;

    /** 图片 */
    private MultiImageViewEntry picIV;

    /** 经度 */
    SimpleTextViewEntry aActuralLongitude;

    /** 维度 */
    SimpleTextViewEntry aActuralLatitude;

    /** 地址 */
    SimpleTextViewEntry aAddrStr;

    /** 客户信息列表 */
    SelfControlInfoListView mListView;

    /** 标题 */
    private TitleView mTitleView;
    
    /** 提交按钮 */
    ImageView butIv;

    /** 客户信息录入适配器 */
    SelfControlInfoAdapter mSelfControlInfoAdapter;

    /** 录入信息汇总列表 */
    ArrayList<BaseSelfControlInfoEntry> entryList;

    /** 经度String */
    String longitude = "";

    /** 维度String */
    String latitude = "";

    /** 地址String */
    String addr = "";

    /** 反馈所需值对象 */
    TaskFeedback taskFeedback;
    
    /** 照片1 */
    private InfoCollImageView pic1IV;

    /** 照片2 */
    private InfoCollImageView pic2IV;

    /** 照片3 */
    private InfoCollImageView pic3IV;

    /** 照片1路径 */
    private String pic1;

    /** 照片2路径 */
    private String pic2;

    /** 照片3路径 */
    private String pic3;

    /** 照片1对应的bitmap */
    private Bitmap pic1Bitmap;

    /** 照片2对应的bitmap */
    private Bitmap pic2Bitmap;

    /** 照片3对应的bitmap */
    private Bitmap pic3Bitmap;

    /** 屏幕密度 */
    private float screenDensity = 0;

    private static final int CORP_PHOTO_CODE = 2002;

    /** 按照片控件名保存照片路径 */
    private HashMap<String, String> picPathMap = new HashMap<String, String>();

    /**
     * Posted by missionActiveAck after the server accepted the feedback and the local save
     * succeeded; UIHandler then shows the server message and closes the screen.
     */
    private static final int MESSAGE_NETWORK_SUCCESS = 1;

    /**
     * Posted when the server status is not "1" or the local save returns a negative result;
     * msg.obj carries the text to show.
     */
    private static final int MESSAGE_NETWORK_FAIL = 2;

    /**
     * Posted when a location attempt fails; UIHandler stops listening and puts the error text into
     * all three location rows.
     */
    private static final int MESSAGE_LOCATION_OVERTIME = 3;

    /**
     * Posted once the latitude and longitude fields hold a result; UIHandler copies latitude,
     * longitude and addr into the rows.
     */
    private static final int MESSAGE_LOCATION_GET = 4;

    /**
     * UIHandler shows msg.obj for this message, or the default phone error text when msg.obj is
     * null or empty.
     */
    private static final int phone_fail = 5;

    /**
     * Posted by startLocationListener when GPS-only location is configured but the GPS provider is
     * off; UIHandler then offers the location settings.
     */
    protected static final int SHOW_OPENGPS_DIALOG = 200;

    private LocationManager locationManager;

    /**
     * Assigned first in onCreate; locationListener passes it to GoogleGPSBuilder when it
     * unregisters itself.
     */
    private Context context;

    /**
     * Interrupted by stopLocationListener whenever it is non-null.
     */
    Thread locationOvertimeThread;

    /**
     * UIHandler answers this message with a dialog saying no satellites were found.
     */
    protected static final int NOT_FOUND_SATELLITE = 100;

    /**
     * Posted by getLoc after a null platform location so that UIHandler registers locationListener
     * for GPS updates again.
     */
    protected static final int RELOC = 500;

    private Location googlelocation;

    /**
     * Set in onPause so that onResume restarts location only after a real pause, not on the first
     * resume that follows onCreate.
     */
    private boolean locationPaused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // context is stored before anything else. startLocationListener dereferences
        // aActuralLatitude, aActuralLongitude and aAddrStr, so those entries must already exist
        // when it runs here, after super.onCreate.
        context = this;
        super.onCreate(savedInstanceState);
        startLocationListener();
    }

    @Override
    public void initAbility() {
        // mAbility is cast to TaskListAbility wherever customers are loaded or a visit is saved,
        // so it must be of this type.
        mAbility = new TaskListAbility(this);
    }

    /**
     * Creates every form entry in display order, binds the list to the adapter and creates the
     * empty TaskFeedback that the submit handler fills; the three photo slots share one
     * LayoutParams object.
     */
    @Override
    public void initViews() {

        // 定义px转换因子使ImageView的宽高固定为40dp
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenDensity = dm.density;
        LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tParams.setMargins(0, 0, 10, 0);
        // 40dp converted to pixels and truncated: at density 2.0 each side is (int)(40 * 2.0) = 80
        // px, at 1.5 it is 60 px; the 10 px right margin is not scaled.
        tParams.height = (int) (40 * screenDensity);
        tParams.width = (int) (40 * screenDensity);

        mTitleView = (TitleView) findViewById(R.id.cvia_tv);
        
        mListView = (SelfControlInfoListView) findViewById(R.id.cvia_lv);
        
        butIv = (ImageView) findViewById(R.id.cvia_submit);
        
        butIv.setVisibility(View.VISIBLE);

        // 初始化ListView里面存放的数据
        entryList = new ArrayList<BaseSelfControlInfoEntry>();

        /** 客户姓名下拉列表监听实例信息 */
        ArrayList<CustomerInfo> custList = ((TaskListAbility) mAbility)
                .findCustList4CustVisitAdd1();

        // 当显示在这里的时候只是考虑默认一个都不选中的情况，defaultSelected=-1
        // 客户信息下拉
        cviaCust = new SimpleSpinnerEntry(getString(R.string.cust_name),
                custList, "0", this, -1);
        // Rows appear in the order they are added to entryList: customer, note, longitude,
        // latitude, address, photos.
        entryList.add(cviaCust);

        // 客户拜访反馈信息录入
        cviaInfo = new SimpleEditTextEntry(
                getString(R.string.cust_visit_record), "", "0", this, "1",
                300);
        entryList.add(cviaInfo);

        // 经度
        aActuralLongitude = new SimpleTextViewEntry(
                getString(R.string.actural_longitude), longitude, this);
        // The coordinate and address rows start from the current field values, which are empty
        // here; startLocationListener replaces them with the stored value or the locating tip.
        entryList.add(aActuralLongitude);

        // 维度
        aActuralLatitude = new SimpleTextViewEntry(
                getString(R.string.actural_Latitude), latitude, this);
        entryList.add(aActuralLatitude);

        // 地址
        aAddrStr = new SimpleTextViewEntry(getString(R.string.actural_Attr),
                addr, this);
        entryList.add(aAddrStr);

        // 图片
        List<InfoCollImageView> ivList = new ArrayList<InfoCollImageView>();
        // 第一个图片，初始显示添加照片的加号
        pic1IV = new InfoCollImageView(this);
        // Only the first slot starts visible. readPhotoInfo reveals one more slot after each
        // photo, and the clear handler recomputes which slots show.
        pic1IV.setIsEdit(true);
        // The photo flow itself tells the slots apart by the names "pic1IV" to "pic3IV", not by
        // these ids.
        pic1IV.setId(R.id.iv1);
        pic1IV.iv.setImageResource(R.drawable.w_common_add_photo_a);
        pic1IV.setLayoutParams(tParams);
        pic1IV.setVisibility(View.VISIBLE);
        ivList.add(pic1IV);

        // 第二个图片，初始隐藏
        pic2IV = new InfoCollImageView(this);
        pic2IV.setIsEdit(true);
        pic2IV.setId(R.id.iv2);
        pic2IV.iv.setImageResource(R.drawable.w_common_add_photo_a);
        pic2IV.setLayoutParams(tParams);
        pic2IV.setVisibility(View.GONE);
        ivList.add(pic2IV);

        // 第三个图片，初始隐藏
        pic3IV = new InfoCollImageView(this);
        pic3IV.setIsEdit(true);
        pic3IV.setId(R.id.iv3);
        pic3IV.iv.setImageResource(R.drawable.w_common_add_photo_a);
        pic3IV.setLayoutParams(tParams);
        pic3IV.setVisibility(View.GONE);
        ivList.add(pic3IV);

        // 把所有图片的IV传递到这里
        picIV = new MultiImageViewEntry(getString(R.string.add_pic), ivList,
                this);
        entryList.add(picIV);

        // The adapter renders entryList; the entry objects stay referenced in fields so later code
        // can read and update them directly.
        mSelfControlInfoAdapter = new SelfControlInfoAdapter(this);

        mSelfControlInfoAdapter.setList(entryList);

        mListView.setAdapter(mSelfControlInfoAdapter);

        // Created once per screen and mutated in place by the submit handler, getBean4Net and
        // missionActiveAck.
        taskFeedback = new TaskFeedback();

    }

    /**
     * Returns whether the platform GPS provider is enabled; it says nothing about whether a
     * position has been obtained.
     */
    public boolean isGPSOpen() {
        LocationManager alm = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setListeners() {
        mTitleView.setRightImageOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title's right image acts as back and plays the same animation pair as the
                // back key.
                onBackPressed();
                overridePendingTransition(keyCodeBackInAnim,
                        keyCodeBackOutAnim);
            }
        });

        // Relies on the slot views created in initViews; any slot that is still null gets no
        // listener.
        setPhotoOnClickListener();

        // Checks run in the order coordinate, customer, note. Each failure shows a toast and
        // re-enables the button. A form that passes stays unclickable until UIHandler handles a
        // success or failure message.
        butIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                
                //按钮置灰，防止频繁点击
                butIv.setClickable(false);
                // 将软件盘隐藏起来
                hiddenSoftInputKeyBorad(v);

                // The check reads the latitude field, not the row text, so a row showing the
                // locating tip or error text still fails it.
                if (StringUtil.repNull(latitude).length() == 0) {
                    Toast.makeText(CustVisitAddActivity.this,
                            getString(R.string.latitude_info_null),
                            Toast.LENGTH_SHORT).show();
                    //恢复按钮可点击
                    butIv.setClickable(true);
                    return;
                }

                // Coordinates are written before the customer check, so a later validation failure
                // leaves them set; the next attempt overwrites them.
                taskFeedback
                        .setAck_latitude(StringUtil.repNull(latitude));
                taskFeedback.setAck_longitude(StringUtil
                        .repNull(longitude));

                // -1 is the default selection passed in initViews, meaning the user has not picked
                // a customer.
                if (cviaCust.getSelectedItemPos() == -1) {
                    Toast.makeText(CustVisitAddActivity.this,
                            getString(R.string.cust_name_notselected),
                            Toast.LENGTH_SHORT).show();
                    //恢复按钮可点击
                    butIv.setClickable(true);
                    return;
                }

                // 客户显示为“名称(号码)”，向服务器传输时只取括号中的号码
                String customerNameWithPhoneNumber = cviaCust.getValue()
                        .get(cviaCust.getSelectedItemPos()).getName()
                        + "("
                        + cviaCust.getValue()
                                .get(cviaCust.getSelectedItemPos()).getNumber()
                        + ")";
                // The number is cut out between the last "(" and the last ")", which are the
                // brackets added around the number, so brackets in the name are not taken.
                String phoneNumber = customerNameWithPhoneNumber
                        .substring(customerNameWithPhoneNumber.lastIndexOf("(") + 1,
                                customerNameWithPhoneNumber.lastIndexOf(")"));
                
                // The number extracted from the brackets is what the server receives as the
                // customer id.
                taskFeedback.setCustomerId(phoneNumber);
                String info = StringUtil.repNull(cviaInfo.getValueEt().getText()
                        .toString());
                // A note that is empty after repNull stops submission before anything is uploaded.
                if (StringUtil.isNull(info)) {
                    Toast.makeText(CustVisitAddActivity.this,
                            getString(R.string.task_feedback_info_notinputed),
                            Toast.LENGTH_SHORT).show();
                    //恢复按钮可点击
                    butIv.setClickable(true);
                    return;
                }
                taskFeedback.setAck_content(info);
                // The three ack_pic fields are sent empty; image URLs reach the server through the
                // picture list that getBean4Net builds.
                taskFeedback.setAck_pic("");
                taskFeedback.setAck_pic1("");
                taskFeedback.setAck_pic2("");
                taskFeedback.setAck_time(DateUtil.getFullDateTimeString("-",
                        ":"));

                // Built from the values of picPathMap at click time and declared final because the
                // upload callback uses it later; the path order is whatever arrayListFromHashmap
                // returns.
                final ArrayList<String> localPathList = arrayListFromHashmap(picPathMap);
                // The callback receives the URLs of the uploaded images, wraps the feedback with
                // them and sends it; the button is re-enabled only by the messages that
                // missionActiveAck posts.
                createThreadForUploadImage(
                        new AttendanceSignInNewActivity.AfterUploadImgInterface() {

                            @Override
                            public void linkImgUrl(
                                    final ArrayList<String> imgUrls) {
                                if (imgUrls != null && imgUrls.size() > 0) {

                                    Log.d(AppConfig2.logTag, "list.size()==="
                                            + imgUrls.size());
                                }

                                final List<TaskFeedback> taskFeedbackList = new ArrayList<TaskFeedback>();
                                taskFeedbackList.add(getBean4Net(taskFeedback,
                                        imgUrls));
                                missionActiveAck(taskFeedbackList, localPathList);

                            }
                        }, localPathList, R.id.v_cust_visit_info_rl, "5");

            }
        });

    }

    /***
     * 转化bean,打包网络连接需要的格式
     * 
     * @param taskFeedback2
     * @return
     */
    private TaskFeedback getBean4Net(TaskFeedback taskFeedback2,
            ArrayList<String> imgUrls) {
        // The mission id and every picture and local-path field are nulled before sending.
        // missionActiveAck puts the local paths back only after a successful send, for the local
        // save.
        taskFeedback2.setMissionId(null);
        taskFeedback2.setPica(null);
        taskFeedback2.setPica1(null);
        taskFeedback2.setPica2(null);
        taskFeedback2.setPicaPath(null);
        taskFeedback2.setPicaPath1(null);
        taskFeedback2.setPicaPath2(null);
        final ArrayList<InfoCollPicUrlJsonBean> picList = new ArrayList<InfoCollPicUrlJsonBean>();
        // With null or no URLs the picture list is left as it is. With two URLs the list holds two
        // beans, in the order the uploader returned them.
        if (imgUrls != null && imgUrls.size() > 0) {
            for (int j = 0; j < imgUrls.size(); j++) {
                InfoCollPicUrlJsonBean bean = new InfoCollPicUrlJsonBean();
                bean.setUrl(imgUrls.get(j));
                picList.add(bean);
            }
            InfoCollPicListJsonBean picBeanforUpload = new InfoCollPicListJsonBean();
            picBeanforUpload.setPicList(picList);
            taskFeedback2.setPicList(picBeanforUpload);
        }
        // Returns the same object it was given, now mutated, which here is the taskFeedback field.
        return taskFeedback2;
    }

    /**
     * 网络下发任务反馈
     * 
     * @param localPathList
     */
    private void missionActiveAck(List<TaskFeedback> taskFeedbackList,
            ArrayList<String> localPathList) {

        // The request runs on whatever thread invokes the upload callback; results reach the views
        // only through mUIHandler messages.
        NetInterfaceStatusDataStruct taskResponse = new NetInterface(
                CustVisitAddActivity.this)
                .missionActiveAck(taskFeedbackList);

        // Status "1" means accepted. The response object is then stored as the feedback number, so
        // it must be a String.
        if ("1".equals(taskResponse.getStatus())) {
            taskFeedback.setTaskFeedNumber((String) taskResponse.getObj());

            // Local paths map by position: index 0 to picaPath, 1 to picaPath1, 2 to picaPath2.
            // With two photos, picaPath2 stays null from getBean4Net.
            if (localPathList != null && localPathList.size() > 0) {
                taskFeedback.setPicaPath(localPathList.get(0));
            }

            if (localPathList != null && localPathList.size() > 1) {
                taskFeedback.setPicaPath1(localPathList.get(1));
            }
            if (localPathList != null && localPathList.size() > 2) {
                taskFeedback.setPicaPath2(localPathList.get(2));
            }

            // 成功后保存到本地
            long insertResult = ((TaskListAbility) mAbility)
                    .saveCustVisit(taskFeedback);

            // A non-negative insert result counts as saved. A negative one shows the local failure
            // text even though the server already accepted the visit.
            if (insertResult >= 0) {// 如果插入成功
                Message msg = new Message();
                msg.what = MESSAGE_NETWORK_SUCCESS;
                msg.obj = taskResponse.getMessage();
                mUIHandler.sendMessage(msg);
            } else {// 插入失败
                Message msg = new Message();
                msg.what = MESSAGE_NETWORK_FAIL;
                msg.obj = getString(R.string.cust_visit_fail);
                mUIHandler.sendMessage(msg);
            }

        } else {// 如果提交失败
            // The server's own message is shown and the button is re-enabled, so the user can
            // submit again.
            Message msg = new Message();
            msg.what = MESSAGE_NETWORK_FAIL;
            msg.obj = taskResponse.getMessage();
            mUIHandler.sendMessage(msg);
        }
    }

    /***
     * 为照片添加点击事件
     */
    public void setPhotoOnClickListener() {

        // Each slot opens the dialog with its own image view, its current bitmap, its slot name
        // and the shared picPathMap. Before showing the dialog, it stores the slot name as the
        // fromViewName extra of this activity's Intent, which onActivityResult reads back to know
        // which slot a camera result belongs to. The three blocks differ only in the slot they
        // refer to.
        if (pic1IV != null) {
            pic1IV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    CameraGalleryWithClearChoiceDialog dialog = new CameraGalleryWithClearChoiceDialog(
                            CustVisitAddActivity.this, pic1IV.iv, pic1Bitmap,
                            "pic1IV", picPathMap);
                    dialog.addOnChoiceClickListener(mOnChoiceClickListener);
                    getIntent().putExtra("fromViewName", "pic1IV");
                    dialog.show();
                }
            });
        }

        if (pic2IV != null) {
            pic2IV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    CameraGalleryWithClearChoiceDialog dialog = new CameraGalleryWithClearChoiceDialog(
                            CustVisitAddActivity.this, pic2IV.iv, pic2Bitmap,
                            "pic2IV", picPathMap);
                    dialog.addOnChoiceClickListener(mOnChoiceClickListener);
                    getIntent().putExtra("fromViewName", "pic2IV");
                    dialog.show();
                }
            });
        }

        if (pic3IV != null) {
            pic3IV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CameraGalleryWithClearChoiceDialog dialog = new CameraGalleryWithClearChoiceDialog(
                            CustVisitAddActivity.this, pic3IV.iv, pic3Bitmap,
                            "pic3IV", picPathMap);
                    dialog.addOnChoiceClickListener(mOnChoiceClickListener);
                    getIntent().putExtra("fromViewName", "pic3IV");
                    dialog.show();
                }
            });
        }

    }

    CameraGalleryWithClearChoiceDialog.OnChoiceClickListener mOnChoiceClickListener = new CameraGalleryWithClearChoiceDialog.OnChoiceClickListener() {

        @Override
        public void onClicked(int choice) {
            // After a clear, the remaining photos are compacted into the front slots. Surviving
            // bitmaps are copied before their originals are recycled, because a recycled bitmap
            // can no longer be drawn, and their paths are collected in slot order.
            if (choice == (CameraGalleryWithClearChoiceDialog.CLEAR_PIC)) {
                pic1IV.setVisibility(View.GONE);
                pic2IV.setVisibility(View.GONE);
                pic3IV.setVisibility(View.GONE);

                List<Bitmap> bitmapList = new ArrayList<Bitmap>();
                List<String> picList = new ArrayList<String>();
                // A null or already recycled bitmap marks an empty slot, which is dropped from the
                // compacted result.
                if (pic1Bitmap != null && !pic1Bitmap.isRecycled()) {
                    bitmapList.add(pic1Bitmap.copy(Bitmap.Config.ARGB_8888, false));
                    picList.add(pic1);
                    pic1Bitmap.recycle();
                }
                if (pic2Bitmap != null && !pic2Bitmap.isRecycled()) {
                    bitmapList.add(pic2Bitmap.copy(Bitmap.Config.ARGB_8888, false));
                    picList.add(pic2);
                    pic2Bitmap.recycle();
                }
                if (pic3Bitmap != null && !pic3Bitmap.isRecycled()) {
                    bitmapList.add(pic3Bitmap.copy(Bitmap.Config.ARGB_8888, false));
                    picList.add(pic3);
                    pic3Bitmap.recycle();
                }
                // picPathMap is rebuilt with contiguous keys: if only slots 2 and 3 survive, their
                // paths are stored under "pic1IV" and "pic2IV".
                picPathMap.clear();
                for (int i = 0; i < picList.size(); i++) {
                    picPathMap.put("pic" + (i + 1) + "IV", picList.get(i));
                }

                // With N surviving photos, slots 1 to N show them and slot N+1 shows the add icon.
                // With none, only slot 1 shows the icon; with three, no add slot remains. For
                // example, survivors from slots 2 and 3 move to slots 1 and 2, and slot 3 becomes
                // the add slot.
                if (bitmapList.size() == 0) {
                    pic1IV.setVisibility(View.VISIBLE);
                    pic1IV.iv.setImageResource(R.drawable.w_common_add_photo_a);
                } else if (bitmapList.size() == 1) {
                    pic1Bitmap = bitmapList.get(0);
                    pic1IV.setVisibility(View.VISIBLE);
                    pic1IV.iv.setImageBitmap(pic1Bitmap);
                    pic1 = picList.get(0);

                    pic2IV.setVisibility(View.VISIBLE);
                    pic2IV.iv.setImageResource(R.drawable.w_common_add_photo_a);
                } else if (bitmapList.size() == 2) {
                    pic1Bitmap = bitmapList.get(0);
                    pic1IV.setVisibility(View.VISIBLE);
                    pic1IV.iv.setImageBitmap(pic1Bitmap);
                    pic1 = picList.get(0);

                    pic2Bitmap = bitmapList.get(1);
                    pic2IV.setVisibility(View.VISIBLE);
                    pic2IV.iv.setImageBitmap(pic2Bitmap);
                    pic2 = picList.get(1);

                    pic3IV.setVisibility(View.VISIBLE);
                    pic3IV.iv.setImageResource(R.drawable.w_common_add_photo_a);
                } else if (bitmapList.size() == 3) {
                    pic1Bitmap = bitmapList.get(0);
                    pic1IV.setVisibility(View.VISIBLE);
                    pic1IV.iv.setImageBitmap(pic1Bitmap);
                    pic1 = picList.get(0);


                    pic2Bitmap = bitmapList.get(1);
                    pic2IV.setVisibility(View.VISIBLE);
                    pic2IV.iv.setImageBitmap(pic2Bitmap);
                    pic2 = picList.get(1);

                    pic3Bitmap = bitmapList.get(2);
                    pic3IV.setVisibility(View.VISIBLE);
                    pic3IV.iv.setImageBitmap(pic3Bitmap);
                    pic3 = picList.get(2);
                }
            }
        }
    };

    @Override
    public void setValues() {

    }

    /**
     * 设置返回时的动画
     */
    @Override
    public void setKeyCodeBackAnim() {
        // This animation pair is used by overridePendingTransition both for the title back button
        // and when a successful submission closes the screen.
        keyCodeBackInAnim = R.anim.w_hold;
        keyCodeBackOutAnim = R.anim.w_activity_bottom_out;
    }

    /***
     * 设置界面布局
     */
    @Override
    public void initContentView() {
        this.setContentView(R.layout.w_cust_visit_info_add);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    /** pause时要移除监听 */
    @Override
    protected void onPause() {
        // Both location sources are released. stopLocationListener removes the MapLocator listener
        // and interrupts the overtime thread, and removeUpdates drops any platform GPS
        // registration that RELOC made for locationListener.
        stopLocationListener();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        locationPaused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location restarts only after a real pause and only while no latitude has been obtained,
        // so coordinates already shown are kept.
        if (locationPaused) {
            locationPaused = false;
            if (StringUtil.repNull(latitude).length() == 0) {
                startLocationListener();
            }
        }
    }

    /**
     * Handles a platform location. A null location reports the error and then asks UIHandler to
     * register for GPS updates. Otherwise the coordinates are stored as strings and
     * MESSAGE_LOCATION_GET is posted. addr is not touched, so the address row shows whatever addr
     * already holds, which is empty unless MapLocator supplied one.
     */
    private void getLoc(Location location) {
        if (location == null) {
            Log.d(AppConfig2.logTag, "google定位失败原因location = null");
            // Posted in this order, so the rows show the error text first and the new GPS request
            // follows; messages to the same handler are processed in posting order.
            mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
            mUIHandler.sendEmptyMessage(RELOC);
        } else {
            latitude = StringUtil.parseStringFromDouble(location
                    .getLatitude());
            longitude = StringUtil.parseStringFromDouble(location
                    .getLongitude());
            Log.d(AppConfig2.logTag, "google " + "定位成功 latitude="
                    + latitude + " longitude=" + longitude +
                    "时间:"+StringUtil.getNowTime(new Date()));
            mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_GET);
        }
    }

    /**
     * 根据位置更新显示的经纬度
     * 
     * @param location
     */
    private void updateToNewLocation(Location location) {
        // Writes a location's coordinates to the rows only. The local latitude and longitude
        // shadow the fields, which stay unchanged. A null location changes nothing, and an empty
        // formatted value shows the locating tip.
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            String newlati = StringUtil.parseStringFromDouble(latitude);
            String newlong = StringUtil.parseStringFromDouble(longitude);
            if (newlati != null && newlati.length() > 0) {
                aActuralLatitude.setValue(newlati);
            } else {
                aActuralLatitude.setValue(getString(R.string.tip_location_geting));
            }
            if (newlong != null && newlong.length() > 0) {
                aActuralLongitude.setValue(newlong);
            } else {
                aActuralLongitude.setValue(getString(R.string.tip_location_geting));
            }
        }
    }


    /**
     * 显示当前定位状态并开始定位
     */
    private void startLocationListener() {

        // Before location starts, each row shows a stored value when there is one and the locating
        // tip otherwise, so a restart from onResume keeps an address already found.
        if (longitude != null && longitude.length() > 0) {
            aActuralLatitude.setValue(latitude);
        } else {
            aActuralLatitude.setValue(getString(R.string.tip_location_geting));
        }

        if (longitude != null && longitude.length() > 0) {
            aActuralLongitude.setValue(longitude);
        } else {
            aActuralLongitude.setValue(getString(R.string.tip_location_geting));
        }

        if (addr != null && addr.length() > 0) {
            aAddrStr.setValue(addr);
        } else {
            aAddrStr.setValue(getString(R.string.tip_location_geting));
        }

        // ONLY_GPS_LOC selects the platform GPS path through GoogleGPSBuilder; otherwise
        // MapLocator is used through initLoc. In GPS-only mode with GPS switched off, no request
        // is made and the settings dialog is shown instead.
        if (OnlocContants.ONLY_GPS_LOC) {
            if (GoogleGPSBuilder.isGPSOpen(this)) {
                // Both the live locationListener and the offline callback end in getLoc, so a
                // cached position and a live one are handled the same way.
                GoogleGPSBuilder.requestLocation(this, locationListener,
                        new GoogleGPSBuilder.OfflineLocationListener() {
                            @Override
                            public void offlineLocation(Location location) {
                                getLoc(location);
                                Log.d(AppConfig2.logTag, "通过缓存获取");
                            }
                        });
            } else {
                Message msg = new Message();
                msg.what = SHOW_OPENGPS_DIALOG;
                mUIHandler.sendMessage(msg);
            }

        } else {
            Log.d(AppConfig2.logTag, "临时定位 拜访定位开始");
            initLoc();
        }

    }


    /**
     * Passes each platform position to getLoc and then unregisters itself through
     * GoogleGPSBuilder, so only one position is taken per registration; the status and provider
     * callbacks do nothing.
     */
    LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            getLoc(location);
            Log.d(AppConfig2.logTag,"通过GPS获取");
            GoogleGPSBuilder.removeLocationListener(context, locationListener);
        }

    };

    /** 获取定位信息和地址信息 */
    MapLocationListener bdListener = new MapLocationListener() {

        // Accepts only GPS or network results from MapLocator. A null result or any other result
        // type posts MESSAGE_LOCATION_OVERTIME and leaves the latitude, longitude and addr fields
        // as they were.
        @Override
        public void locFinish(MapLocation location) {
            boolean isSuccess = false;
            if (location == null) {
                Log.d(AppConfig2.logTag, "定位失败原因location = null");
                mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
            } else if (!MapLocator.isGpsLocation(location)
                      && !MapLocator.isNetworkLocation(location)) {
                Log.d(AppConfig2.logTag, "定位失败原因=" + location.getLocType());
                mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_OVERTIME);
            } else {
                isSuccess = true;
                // The buffer only feeds the debug log; nothing else reads it.
                StringBuffer sb = new StringBuffer(256);
                sb.append("time : ");
                sb.append(location.getTime());
                sb.append("\\error code : ");
                sb.append(location.getLocType());
                sb.append("\\latitude : ");
                sb.append(location.getLatitude());
                sb.append("\\lontitude : ");
                sb.append(location.getLongitude());
                sb.append("\\radius : ");
                sb.append(location.getRadius());
                if (MapLocator.isGpsLocation(location)) {// GPS定位结果
                    sb.append("\\speed : ");
                    sb.append(location.getSpeed());
                    sb.append("\\satellite : ");
                    sb.append(location.getSatelliteNumber());
                } else if (MapLocator.isNetworkLocation(location)) {// 网络定位结果
                    sb.append("\\addr : ");
                    sb.append(location.getAddrStr());
                }

                Log.d(AppConfig2.logTag, "sb.toString()=" + sb.toString());

                // The converter's result is read as latitude at index 0 and longitude at index 1.
                double[] locPoint = BaiduCoordinateConverter
                        .baiduToMars(location.getLatitude(),
                                location.getLongitude());
                latitude = locPoint[0] + "";
                longitude = locPoint[1] + "";
                // The address is filled only on this path; getLoc never sets addr.
                addr = location.getAddrStr();
                
                // Mars2Wgs takes and returns "longitude,latitude". For example, a result of
                // "116.3,39.9" splits back into longitude "116.3" and latitude "39.9".
                String mars84longitude_latitude = longitude.concat(",")
                        .concat(latitude);
                
                String longitude_latitude = Mars2Wgs
                        .latlon02To84(mars84longitude_latitude);
                
                // indexOf > 0 requires at least one character before the comma. A null or
                // comma-less result leaves the values from baiduToMars in the fields.
                if (longitude_latitude != null
                        && longitude_latitude.indexOf(",") > 0) {
                    longitude = longitude_latitude.substring(0,
                            longitude_latitude.indexOf(","));
                    latitude = longitude_latitude.substring(longitude_latitude
                            .indexOf(",") + ",".length());
                }
                Log.d(AppConfig2.logTag, "临时拜访经纬度转换前="
                        + mars84longitude_latitude + " 后="
                        + longitude_latitude + " longitude=" + longitude
                        + " latitude=" + latitude);
            }

            // Only a successful result stops listening here; after a failure, the OVERTIME case in
            // UIHandler calls stopLocationListener.
            if (isSuccess) {
                mUIHandler.sendEmptyMessage(MESSAGE_LOCATION_GET);
                stopLocationListener();
            }
        }
    };

    /**
     * Created as a field with the no-argument Handler constructor, so it is bound to the main
     * thread that constructs the activity. Every row and button change requested by location or
     * network code runs there.
     */
    private UIHandler mUIHandler = new UIHandler();

    /**
     * Shared by onPause, bdListener and UIHandler. It stops only the MapLocator source and the
     * overtime thread; platform GPS updates are removed separately.
     */
    private void stopLocationListener() {
        if (locationOvertimeThread != null) {
            locationOvertimeThread.interrupt();
        }
        MapLocator.getInstance().removeListener(bdListener);
    }

    private void initLoc() {
        // Registers bdListener with the MapLocator singleton; results arrive in locFinish until
        // stopLocationListener removes it.
        MapLocator.getInstance().startLocation(null, bdListener);
    }

    /**
     * Runs every view change that location and network code request; each case handles one of the
     * message constants declared above.
     */
    class UIHandler extends Handler {
        private UIHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_NETWORK_SUCCESS:// 当网络正常的并且发送任务完成以后
                    // The button is made clickable again before the screen closes, matching every
                    // other exit of the submit flow.
                    butIv.setClickable(true);
	                stopPro(1);
	                Toast.makeText(CustVisitAddActivity.this,
	                        (String) msg.obj,
	                        Toast.LENGTH_SHORT).show();
                    // finish followed by overridePendingTransition applies the back animation pair
                    // to the closing screen.
                    finish();
                    overridePendingTransition(keyCodeBackInAnim,
                            keyCodeBackOutAnim);
                    break;
                case MESSAGE_NETWORK_FAIL:// 当网络异常或者发送任务失败
                    //恢复按钮可点击
                    butIv.setClickable(true);
                    stopPro(1);
                	Toast.makeText(CustVisitAddActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_LOCATION_OVERTIME:// 当位置获取超时
                    stopLocationListener();
                    // The error text replaces the coordinate and address rows, so the latitude
                    // check in the submit handler still sees an empty field and blocks submission.
                    aActuralLatitude.setValue(getString(R.string.tip_location_err));
                    aActuralLongitude.setValue(getString(R.string.tip_location_err));
                    aAddrStr.setValue(getString(R.string.tip_location_err));
                    break;
                case MESSAGE_LOCATION_GET:// 当位置获取成功
                    stopLocationListener();
                    // The rows take the field values directly; on the platform GPS path addr is
                    // whatever it held before, usually empty.
                    aActuralLatitude.setValue(latitude);
                    aActuralLongitude.setValue(longitude);
                    aAddrStr.setValue(addr);
                    break;
                case phone_fail:// 当网络access异常时
                    Toast.makeText(CustVisitAddActivity.this,
                            StringUtil.isNull((String) msg.obj) ? getString(R.string.phone_error)
                                    : (String) msg.obj,
                                    Toast.LENGTH_SHORT).show();
                    break;
                case SHOW_OPENGPS_DIALOG:// 当GPS没打开时执行
                    // Cannot be cancelled, so the user must press one of the two buttons. The
                    // negative button opens settings and the positive button only dismisses.
                    new AlertDialog.Builder(CustVisitAddActivity.this)
                    .setCancelable(false)
                    .setTitle("提示")
                    .setMessage("没有打开GPS,请点击设置打开GPS,然后重新定位")
                    .setNegativeButton("设置",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own
                                    // task.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException ex) {
                                        // The Android SDK doc says that the
                                        // location settings activity
                                        // may not be found. In that case show
                                        // the general settings.
                                        // General settings activity
                                        intent.setAction(android.provider.Settings.ACTION_SETTINGS);
                                        // If the general settings screen cannot be opened either,
                                        // the exception is swallowed and nothing else happens.
                                        try {
                                            startActivity(intent);
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            }).setPositiveButton("取消",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                    break;

                case NOT_FOUND_SATELLITE:// 当GPS定位卫星没搜到时执行
                    new AlertDialog.Builder(CustVisitAddActivity.this)
                    .setCancelable(false)
                    .setTitle("提示")
                    .setMessage("GPS信号太差,没有搜到卫星,请在室外或者信号好的地方重试.")
                    .setPositiveButton("知道了",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                    break;

                case RELOC:// 重新通过GPS定位
                    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // Requests GPS updates with a minimum interval of 100 s (100 * 1000 ms) and a
                    // minimum distance of 500 m; locationListener removes itself after the first
                    // position.
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 100 * 1000, 500,
                            locationListener);
                    break;

                default:
                    break;
            }
        }

    }

    protected void hiddenSoftInputKeyBorad(View v) {
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard attached to the window of the clicked view; flag 0 passes no
        // extra options.
        mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /** 拍照以后在这里收集到返回的结果 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Read from this activity's own Intent, where the photo click listener stored the slot
        // name before opening the dialog.
        final String fromViewName = getIntent().getStringExtra("fromViewName");
        // resultCode is not read; whether a photo arrived is judged only from the stored path and
        // the existence of its file.
        if (requestCode == CAMERA_RESULT_CODE) { // 相机返回结果集
            String filePath = CameraPathHelper.getPhotoPath();
            Log.d(AppConfig2.logTag, "filePath===" + filePath);
            if (StringUtil.isNull(filePath)) {
                return;
            }
            File tmpFile = new File(filePath);
            if (tmpFile != null && tmpFile.exists()) {
                // BitmapUtils rewrites the file at the same path, so the file that is displayed
                // and later uploaded is the rewritten one.
                BitmapUtils.saveCompressed(filePath, filePath, 1, false);
            }
            // A missing file ends handling here; like the empty-path case, this return also skips
            // super.onActivityResult.
            if (tmpFile != null && !tmpFile.exists()) {
                return;
            }
            // 读取照片
            readPhotoInfo(filePath, fromViewName);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /***
     * 读取照片并显示到对应的控件
     * 
     * @param fromViewName
     */
    public void readPhotoInfo(String cameraPath, String fromViewName) {

        // Replaces the bitmap of the named slot with the decoded file, records the path under the
        // slot name in picPathMap, then reveals the next hidden slot. An unrecognised name updates
        // no slot but still runs the reveal step.
        try {

            if ("pic1IV".equalsIgnoreCase(fromViewName)) {

                // The view is switched back to the add icon before the old bitmap is recycled, so
                // the view never holds a recycled bitmap.
                if (pic1Bitmap != null && !pic1Bitmap.isRecycled()) {
                    pic1IV.iv.setImageResource(R.drawable.w_common_add_photo_a);
                    pic1Bitmap.recycle();
                }

                if (!StringUtil.isNull(cameraPath)) {
                    // decodeFile returns null for a file it cannot decode; the compress call then
                    // throws, and the catch shows the read-failure toast.
                    pic1Bitmap = BitmapFactory.decodeFile(cameraPath);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    pic1Bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    pic1IV.iv.setImageBitmap(pic1Bitmap);
                    pic1 = cameraPath;
                    picPathMap.put(fromViewName, pic1);
                }

            } else if ("pic2IV".equalsIgnoreCase(fromViewName)) {
                if (pic2Bitmap != null && !pic2Bitmap.isRecycled()) {
                    pic2IV.iv.setImageResource(R.drawable.w_common_add_photo_a);
                    pic2Bitmap.recycle();
                }

                if (!StringUtil.isNull(cameraPath)) {
                    pic2Bitmap = BitmapFactory.decodeFile(cameraPath);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    pic2Bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    pic2IV.iv.setImageBitmap(pic2Bitmap);
                    pic2 = cameraPath;
                    picPathMap.put(fromViewName, pic2);
                }

            } else if ("pic3IV".equalsIgnoreCase(fromViewName)) {
                if (pic3Bitmap != null && !pic3Bitmap.isRecycled()) {
                    pic3IV.iv.setImageResource(R.drawable.w_common_add_photo_a);
                    pic3Bitmap.recycle();
                }
                if (!StringUtil.isNull(cameraPath)) {
                    pic3Bitmap = BitmapFactory.decodeFile(cameraPath);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    pic3Bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    pic3IV.iv.setImageBitmap(pic3Bitmap);
                    pic3 = cameraPath;
                    picPathMap.put(fromViewName, pic3);
                }
            }
            // At most one slot is revealed per call, the second before the third: the first photo
            // reveals slot 2, and the next photo reveals slot 3.
            if (pic2IV.getVisibility() == View.GONE) {
                pic2IV.setVisibility(View.VISIBLE);
            } else if (pic3IV.getVisibility() == View.GONE) {
                pic3IV.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any failure while reading or showing the photo is logged and reported with a toast
            // instead of propagating.
            Log.e(AppConfig2.logTag, e.getMessage(), e);
            Toast.makeText(CustVisitAddActivity.this,
                    getString(R.string.read_photo_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Re-encodes a bitmap as JPEG with decreasing quality until the output is no larger than
     * maxSize kilobytes or the quality reaches 1. A null bitmap returns immediately.
     */
    private void compressImage(Bitmap image, int maxSize) {
        if (image == null) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 90;
            // Size is compared in whole kilobytes, rounded down: 204,799 bytes count as 199 KB, so
            // a maxSize of 199 already stops the loop.
            while (baos.toByteArray().length / 1024 > maxSize) {
                // The quality variable starts at 90 and is lowered before each re-encode: 80, then
                // down to 10 in steps of 10, then 9 down to 1. At 1 the loop breaks even if the
                // output is still too large.
                if (options > 10) {
                    options -= 10;
                } else if (options > 1) {
                    options -= 1;
                } else {
                    break;
                }
                baos.reset();
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            }
        } catch (Exception e) {
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // All three slot bitmaps are released and their fields nulled when the screen is
        // destroyed.
        if (pic1Bitmap!=null) {
            pic1Bitmap.recycle();
            pic1Bitmap = null;
        }
        if (pic2Bitmap!=null) {
            pic2Bitmap.recycle();
            pic2Bitmap = null;
        }
        if (pic3Bitmap!=null) {
            pic3Bitmap.recycle();
            pic3Bitmap = null;
        }
        super.onDestroy();
    }

}
