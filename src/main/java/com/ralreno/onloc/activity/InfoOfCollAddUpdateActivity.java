/*
 * Screen for filling in an information-collection record from a template, then either sending it
 * to the server or keeping it only on the device. setValues reads the launch extras and loads the
 * template fields through InfoCollectAbility into the list adapter. For a new record, when several
 * templates exist, it first asks the user to pick one in a dialog that reloads the list. Submit
 * validates the fields and hands the picture paths to createThreadForUploadImage, whose callback
 * uploads or updates the record and stores it locally with state "0"; if the server call fails,
 * the user may store it with state "1" and a random local id. Save skips the network and stores
 * with state "1" at once, and both outcomes are posted to mUIHandler, which shows feedback and
 * closes the screen.
 */
package com.ralreno.onloc.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.ImageTextViewData;
import com.ralreno.onloc.ability.InfoCollectAbility;
import com.ralreno.onloc.adapter.SelfControlInfoAdapter;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.database.DatabaseMan;
import com.ralreno.onloc.database.InfoCollectDbAdapter;
import com.ralreno.onloc.entry.ExtInfoCollect;
import com.ralreno.onloc.entry.InfoCollect;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.widget.SelfControlInfoListView;
import com.ralreno.onloc.widget.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import unnamed.ConfigSets;
import unnamed.AppConfig2;
import unnamed.FileUtils;
import unnamed.CameraPathHelper;
import unnamed.DefaultBucketNames;

/**
 * 信息采集添加或更新
 *
 */

public class InfoOfCollAddUpdateActivity extends BaseActivity {
    private TitleView mTitleView;
    private SelfControlInfoListView mListView;
    private SelfControlInfoAdapter mSelfControlInfoAdapter;
    private ArrayList<BaseSelfControlInfoEntry> dataList;
    private TextView submitIv, saveIv;

    /**
     * Parsed from the "_ID" extra, 0 when absent; 0 marks a new record when deciding whether to
     * show the template dialog, and 1 is the value infoTemplateUpdate checks before looking for a
     * server copy to update.
     */
    private long states;

    private static final int SING_CHOICE_DIALOG = 0;						//模板选择对话框
    private InfoCollectDbAdapter dbAdapter;
    /**
     * Template names from the database, used as the dialog's choices; the chosen index maps back
     * to a name here, and more than one entry is what allows the dialog.
     */
    private String[] modelCount;
    private String modelID = "";
    /**
     * Team id from the launch extras; parsed to a long for editData and getData and stored on
     * every saved record, so a non-numeric value would throw NumberFormatException there.
     */
    private String NID = "";
    private String infoNum = "";
    /**
     * Created with the activity, so its messages are handled on the thread that built the
     * activity; posting to it from any thread keeps Toasts, dialogs and closing the screen on that
     * thread.
     */
    private UIHandler mUIHandler = new UIHandler();
    /**
     * Message codes for mUIHandler: 1 and 2 end a submit, 3 means the server call failed and a
     * local save is offered, 4 saves locally without asking.
     */
    private static final int MESSAGE_NETWORK_SUCCESS = 1;     //网络连接成功
    private static final int MESSAGE_NETWORK_FAIL = 2;     //网络连接失败
    private static final int MESSAGE_SAVE_INFO = 3;  //保存信息
    private static final int MESSAGE_SAVE_INFO2 = 4;  //保存信息

    private Bitmap thumbBitmap;
    private Bitmap previewBitmap;
    private Bitmap iconBitmap;

    /**
     * Set by onPause so onResume restarts only a listener it stopped; on the first resume after
     * onCreate it is still false, so the listener started in onCreate is not started a second
     * time.
     */
    private boolean locationPaused = false;

    /**
     * context is assigned before super.onCreate so it is already set for code reached from there;
     * mAbility is cast after super.onCreate, so it must hold an InfoCollectAbility by then, which
     * is what initAbility creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;

        super.onCreate(savedInstanceState);

        InfoCollectAbility infoCollectAbility = (InfoCollectAbility) mAbility;
        infoCollectAbility.startLocationListener();									//开启地理位置
    }

    protected void onStart() {


        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location stopped by onPause starts again when the screen comes back.
        if (locationPaused) {
            locationPaused = false;
            ((InfoCollectAbility) mAbility).startLocationListener();
        }
    }

    @Override
    protected void onPause() {
        // Location updates started in onCreate are stopped here on every pause; onResume starts
        // them again.
        InfoCollectAbility infoCollectAbility = (InfoCollectAbility) mAbility;
        infoCollectAbility.stopLocationListener();									//关闭地理位置
        locationPaused = true;
        super.onPause();

    }

    /**
     * Every cast of mAbility in this class expects the InfoCollectAbility made here.
     */
    @Override
    public void initAbility() {
        mAbility = new InfoCollectAbility(this);
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.w_info_coll_addupdate);
    }

    @Override
    public void initViews() {
        mTitleView = (TitleView) findViewById(R.id.icau_titlev);
        mListView = (SelfControlInfoListView) findViewById(R.id.icau_lv);
        submitIv = (TextView) findViewById(R.id.icau_submit_iv);
        saveIv = (TextView) findViewById(R.id.icau_save_iv);
    }

    /**
     * The ability is asked for the field list before the adapter is bound; when the template
     * dialog is shown, its confirm later replaces dataList with the chosen template's fields.
     */
    @Override
    public void setValues() {
        Intent intent = getIntent();

        // A missing "_ID" gives 0, a new record; a non-numeric one throws here.
        states = StringUtil.isNull(intent.getStringExtra("_ID")) ? 0 : Long.parseLong(intent.getStringExtra("_ID"));
        modelID = intent.getStringExtra("modelID");                              //模板ＩＤ
        NID = intent.getStringExtra("NID");                                      //团队ＩＤ
        infoNum = intent.getStringExtra("infoNum");                              //信息编码

        mSelfControlInfoAdapter = new SelfControlInfoAdapter(this);
        dbAdapter = (InfoCollectDbAdapter) DatabaseMan.getInstance(this).getDbAdapter("InfoCollectDbAdapter");     //获取模板数据库的实例对象

        String defaultModelName = getResources().getString(R.string.info_mode_default);
        modelCount = dbAdapter.findInfoModelName(defaultModelName);
        Log.d(AppConfig2.logTag, "nid====" + states);
        // Example: two template names and no "_ID" show the dialog; one name, or an existing
        // record, loads modelID directly.
        if (modelCount != null && modelCount.length > 1 && states == 0) {               //当有的模板大于1时出现模板选择对话框

            showDialog(SING_CHOICE_DIALOG); 												//采集前选择模板
            // While the dialog is open the list is filled from editData with a null template and
            // the true flag; confirming the dialog reloads it.
            dataList = ((InfoCollectAbility) mAbility).editData(states, null, true, 0, StringUtil.repNull(infoNum));
        } else {
            // A missing NID gives team 0.
            dataList = ((InfoCollectAbility) mAbility).editData(states, modelID, false, StringUtil.isNull(NID) ? 0 : Long.parseLong(NID), StringUtil.repNull(infoNum));       //读取数据
        }
        mSelfControlInfoAdapter.setList(dataList);
        mListView.setAdapter(mSelfControlInfoAdapter);
    }

    /**
     * The framework builds a dialog once per id and reuses it until removeDialog, which is why
     * confirm calls removeDialog: a later showDialog then builds a fresh dialog and a fresh choice
     * listener.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {

            case SING_CHOICE_DIALOG:                                                    //模板选择对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.info_list));                    // 对话框的标题
                builder.setCancelable(true);                                                    //对话框可取消
                // The listener only records the tapped index; the list is reloaded on the positive
                // button, not on each tap.
                final ChoiceOnClickListener choiceListener = new ChoiceOnClickListener();
                builder.setSingleChoiceItems(modelCount, 0, choiceListener);

                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {          //当点击按钮时被触发
                        dialog.dismiss();
                        int which = choiceListener.getWhich();
                        // Looked up again when null so the name-to-key lookup below has an
                        // adapter.
                        if (dbAdapter == null) {
                            dbAdapter = (InfoCollectDbAdapter) DatabaseMan.getInstance(InfoOfCollAddUpdateActivity.this).getDbAdapter("InfoCollectDbAdapter");     //获取模板数据库的实例对象
                        }
                        String modelKey;                                                    //模板的ＩＤ
                        // The first entry gets a new key from the current time instead of a
                        // database lookup; every other entry is looked up by its name.
                        if (which == 0) {
                            modelKey = String.valueOf(System.currentTimeMillis());
                        } else {
                            modelKey = dbAdapter.findInfoModelKeyFromName(modelCount[which]);      //根据名称查找模板的ＩＤ
                        }


                        // The reload passes false and team 0, whatever the NID extra holds.
                        dataList = ((InfoCollectAbility) mAbility).editData(states, modelKey, false, 0, StringUtil.repNull(infoNum));     //读取数据
                        mListView.requestLayout();														    //重新布局表格以防项目变化时只显示原先项目

                        mSelfControlInfoAdapter.setList(dataList);
                        mListView.setAdapter(mSelfControlInfoAdapter);
                        removeDialog(SING_CHOICE_DIALOG);													 //移除首次采集时选择模板
                    }
                };

                builder.setPositiveButton(getResources().getString(R.string.w_confirm), onClickListener);

                dialog = builder.create();
                break;

        }
        return dialog;
    }

    /**
     * Both buttons run the same four checks on bean4Net before doing anything: a title, at most 50
     * characters, a collection time, and content; each failure shows a Toast, leaves the button
     * clickable and stops.
     */
    @Override
    public void setListeners() {
        mTitleView.setRightImageOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(keyCodeBackInAnim, keyCodeBackOutAnim);

            }
        });

        submitIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new list on each click, captured by the upload callback, so every submit
                // starts from an empty list.
                final ArrayList<InfoCollect> infoCollectList = new ArrayList<InfoCollect>();
                final InfoCollect infoCollectSave = ((InfoCollectAbility) mAbility).getBean4Save();                        //得到便于直接保存的对象
                // Built without picture URLs only to validate the fields; the callback builds it
                // again with the uploaded list.
                final InfoCollect bean4Net = ((InfoCollectAbility) mAbility).getBean4Net(null);                                            //得到便于网络上传的对象


                if (StringUtil.isNull(bean4Net.getTitle())) {
                    Toast.makeText(InfoOfCollAddUpdateActivity.this, getString(R.string.w_please_input, getString(R.string.info_title)), Toast.LENGTH_SHORT).show();
                    submitIv.setClickable(true);
                    return;
                }

                // Example: a 51-character title stops here; 50 characters pass.
                if (bean4Net.getTitle().length() > 50) {
                    Toast.makeText(InfoOfCollAddUpdateActivity.this, getString(R.string.title_so_long), Toast.LENGTH_SHORT).show();
                    submitIv.setClickable(true);
                    return;
                }
                if (StringUtil.isNull(bean4Net.getGetTime())) {
                    Toast.makeText(InfoOfCollAddUpdateActivity.this, getString(R.string.info_coll_time_null), Toast.LENGTH_SHORT).show();
                    submitIv.setClickable(true);
                    return;
                }

                if (StringUtil.isNull(bean4Net.getContent())) {
                    Toast.makeText(InfoOfCollAddUpdateActivity.this, getString(R.string.w_please_input, getString(R.string.info_content)), Toast.LENGTH_SHORT).show();
                    submitIv.setClickable(true);
                    return;


                }

                // Validation passed: the paths from picPathMap go to createThreadForUploadImage,
                // and the record is only sent from its callback, once the URL list comes back.
                createThreadForUploadImage(new AttendanceSignInNewActivity.AfterUploadImgInterface() {

                    @Override
                    public void linkImgUrl(ArrayList<String> list) {
                        if (list != null && list.size() > 0) {
                            Log.d(AppConfig2.logTag, "list.size()===" + list.size());
                        }
                        // This bean4Net shadows the one used for validation and carries the
                        // returned list, which may be null or empty.
                        final InfoCollect bean4Net = ((InfoCollectAbility) mAbility).getBean4Net(list);                                            //得到便于网络上传的对象
                        infoCollectList.add(bean4Net);
                        infoTemplateUpdate(infoCollectSave, infoCollectList);                                                //信息采集上传
                    }

                }, arrayListFromHashmap(((InfoCollectAbility) mAbility).picPathMap), R.id.w_info_add_rl, "1");
            }
        });

        // Same validation as submit, but no upload: the save bean goes straight to
        // MESSAGE_SAVE_INFO2.
        saveIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ArrayList<InfoCollect> infoCollectList = new ArrayList<InfoCollect>();
                final InfoCollect infoCollectSave = ((InfoCollectAbility) mAbility).getBean4Save();                        //得到便于直接保存的对象
                final InfoCollect bean4Net = ((InfoCollectAbility) mAbility).getBean4Net(null);                                            //得到便于网络上传的对象

                if (StringUtil.isNull(bean4Net.getTitle())) {
                    Toast.makeText(InfoOfCollAddUpdateActivity.this, getString(R.string.w_please_input, getString(R.string.info_title)), Toast.LENGTH_SHORT).show();
                    saveIv.setClickable(true);
                    return;
                }

                if (bean4Net.getTitle().length() > 50) {
                    Toast.makeText(InfoOfCollAddUpdateActivity.this, getString(R.string.title_so_long), Toast.LENGTH_SHORT).show();
                    saveIv.setClickable(true);
                    return;
                }
                if (StringUtil.isNull(bean4Net.getGetTime())) {
                    Toast.makeText(InfoOfCollAddUpdateActivity.this, getString(R.string.info_coll_time_null), Toast.LENGTH_SHORT).show();
                    saveIv.setClickable(true);
                    return;
                }

                if (StringUtil.isNull(bean4Net.getContent())) {
                    Toast.makeText(InfoOfCollAddUpdateActivity.this, getString(R.string.w_please_input, getString(R.string.info_content)), Toast.LENGTH_SHORT).show();
                    saveIv.setClickable(true);
                    return;


                }


                // Hands the local save to the handler, the same path a confirmed local save takes
                // after a failed upload.
                Message msg = new Message();
                msg.what = MESSAGE_SAVE_INFO2;
                msg.obj = infoCollectSave;
                mUIHandler.sendMessage(msg);											//发送消息，在消息中进行数据库保存操作


            }
        });


    }

    /**
     * Sends one record to the server and turns the result into a handler message; it expects
     * infoCollectList to hold the record at index 0 and makes submit clickable again whatever the
     * outcome.
     */
    private void infoTemplateUpdate(InfoCollect infoCollectSave, ArrayList<InfoCollect> infoCollectList) {
        NetInterface net = new NetInterface(this);
        // An edited record that the server already has (kept as uploaded, "0") goes as an update
        // under its server id; a new record or a draft is uploaded.
        InfoCollect old = states == 1 && !StringUtil.isNull(NID) ? ((InfoCollectAbility) mAbility).getData(Long.parseLong(NID)) : null;
        // Example: states 1, NID "12", and a stored record with state "0" and id "A7" give an
        // update carrying id "A7"; a stored state "1", saved but never sent, gives an upload.
        boolean update = old != null && "0".equals(old.getStates()) && !StringUtil.isNull(old.getId());
        if (update) {
            infoCollectList.get(0).setId(old.getId());
        }
        NetInterfaceStatusDataStruct statusDataStruct = update ? net.infoTemplateUpdate(infoCollectList)
                : net.infoTemplateUpload(infoCollectList);
        // Only status "1" counts as success; anything else goes to the local-save offer.
        if ("1".equals(statusDataStruct.getStatus())) {                                             //判断是否有网络和更新信息是否成功

            // The server's id from getObj replaces the local one, and the custom fields below are
            // keyed by that same id.
            infoCollectSave.setId((String) statusDataStruct.getObj());                                      //设置服务器上的ＩＤ
            infoCollectSave.setStates("0");                                                         //已经保存，已更新
            infoCollectSave.setNid(NID);                                                            //设置对应团队的ＩＤ
            // Only this save result decides between the success and failure messages; the
            // custom-field saves after it are not checked.
            boolean b = ((InfoCollectAbility) mAbility).save(infoCollectSave, "0");                      //保存到自己的数据库
            if (infoCollectSave.getInfoTemplateList() != null) {
                ArrayList<ExtInfoCollect> extInfoCollects = infoCollectSave.getInfoTemplateList().getInfoTemplateList();
                if (extInfoCollects != null) {
                    for (ExtInfoCollect extInfoCollect : extInfoCollects) {
                        ((InfoCollectAbility) mAbility).saveCustomInfo((String) statusDataStruct.getObj(), extInfoCollect);
                    }
                }

            }
            if (b) {
                Message msg = new Message();
                msg.what = MESSAGE_NETWORK_SUCCESS;
                msg.obj = statusDataStruct.getMessage();
                mUIHandler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = MESSAGE_NETWORK_FAIL;
                msg.obj = getString(R.string.info_coll_fail);
                mUIHandler.sendMessage(msg);
            }
        } else {                                                                                    //上传失败

            // The unsaved bean goes to MESSAGE_SAVE_INFO, which asks the user whether to keep it
            // on the device.
            Message msg = new Message();
            msg.what = MESSAGE_SAVE_INFO;
            msg.obj = infoCollectSave;
            mUIHandler.sendMessage(msg);											//发送消息，在消息中进行数据库保存操作
        }

        submitIv.setClickable(true);
    }

    /**
     * 选择框单击项监听器
     *
     */
    class ChoiceOnClickListener implements DialogInterface.OnClickListener {
        /**
         * Starts at 0 to match the item checked by setSingleChoiceItems, so confirming without a
         * tap picks the first entry.
         */
        private int which = 0;

        public void onClick(DialogInterface dialog, int which) {
            this.which = which;
        }

        public int getWhich() {
            return which;
        }
    }


    /**
     * UIHandler
     *
     */
    class UIHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {


            switch (msg.what) {
                // Success closes the screen with the back animation, stops location and calls
                // publicSuc; it is also where both local-save paths and the cancel of the
                // local-save dialog end.
                case MESSAGE_NETWORK_SUCCESS:                            //提交成功
                    stopPro(1);
                    // Shown only when the message carries text; the cancel path below posts none.
                    if (!StringUtil.isNull((String) msg.obj)) {
                        Toast.makeText(InfoOfCollAddUpdateActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();    //提示信息
                    }
                    onBackPressed();
                    overridePendingTransition(keyCodeBackInAnim, keyCodeBackOutAnim);
                    ((InfoCollectAbility) mAbility).stopLocationListener();
                    publicSuc();
                    break;
                // Failure leaves the screen open and reports through publicDilog.
                case MESSAGE_NETWORK_FAIL:                            //提交失败
                    stopPro(1);
                    publicDilog(msg);
                    ((InfoCollectAbility) mAbility).stopLocationListener();
                    break;

                case MESSAGE_SAVE_INFO:                            //提交失败
                    stopPro(1);
                    final InfoCollect bean = (InfoCollect) msg.obj;
                    // A null bean is rerouted to the failure message instead of being saved.
                    if (bean == null) {
                        Message msgNet = new Message();
                        msgNet.what = MESSAGE_NETWORK_FAIL;
                        msgNet.obj = getString(R.string.info_coll_fail);
                        mUIHandler.sendMessage(msgNet);
                        return;
                    }
                    AlertDialog.Builder dialog = new AlertDialog.Builder(InfoOfCollAddUpdateActivity.this);
                    dialog.setMessage(R.string.info_submit_fail);
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Confirm: the record gets a six-digit random id and state "1", so it
                            // stays on the device marked as not sent, with its custom fields keyed
                            // by that id.
                            bean.setId(getRandomNumber());                                                         //本地自动生成ＩＤ
                            bean.setStates("1");                                                         //保存，未更新
                            bean.setNid(NID);
                            ((InfoCollectAbility) mAbility).save(bean, "1");                                         //保存本地，状态保存未更新
                            String id = bean.getId();
                            if (bean.getInfoTemplateList() != null) {
                                ArrayList<ExtInfoCollect> extInfoCollects = bean.getInfoTemplateList().getInfoTemplateList();
                                if (extInfoCollects != null) {
                                    for (ExtInfoCollect extInfoCollect : extInfoCollects) {
                                        ((InfoCollectAbility) mAbility).saveCustomInfo(id, extInfoCollect);
                                    }
                                }

                            }

                            Message msg = new Message();
                            msg.what = MESSAGE_NETWORK_SUCCESS;
                            msg.obj = getString(R.string.toast_enter_save_branch_suc);
                            mUIHandler.sendMessage(msg);


                        }

                    };
                    dialog.setPositiveButton(R.string.confirm, onClickListener);

                    //	取消按钮监听
                    DialogInterface.OnClickListener onClickListener1 = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel saves nothing and closes the screen through the success path.
                            dialog.dismiss();
                            Message msg = new Message();
                            msg.what = MESSAGE_NETWORK_SUCCESS;
                            mUIHandler.sendMessage(msg);

                        }

                    };
                    dialog.setNegativeButton(R.string.cancel, onClickListener1);

                    dialog.show();
                    break;

                // Direct local save from the save button: the same steps as the confirm branch
                // above, without a dialog.
                case MESSAGE_SAVE_INFO2:
                    stopPro(1);
                    InfoCollect infoCollect = (InfoCollect) msg.obj;
                    if (infoCollect == null) {
                        Message msgNet = new Message();
                        msgNet.what = MESSAGE_NETWORK_FAIL;
                        msgNet.obj = getString(R.string.info_coll_fail);
                        mUIHandler.sendMessage(msgNet);
                        return;
                    }

                    infoCollect.setId(getRandomNumber());                                                         //本地自动生成ＩＤ
                    infoCollect.setStates("1");                                                         //保存，未更新
                    infoCollect.setNid(NID);
                    ((InfoCollectAbility) mAbility).save(infoCollect, "1");
                    String id = infoCollect.getId();
                    if (infoCollect.getInfoTemplateList() != null) {
                        ArrayList<ExtInfoCollect> extInfoCollects = infoCollect.getInfoTemplateList().getInfoTemplateList();
                        if (extInfoCollects != null) {
                            for (ExtInfoCollect extInfoCollect : extInfoCollects) {
                                ((InfoCollectAbility) mAbility).saveCustomInfo(id, extInfoCollect);
                            }
                        }

                    }

                    Message msg2 = new Message();
                    msg2.what = MESSAGE_NETWORK_SUCCESS;
                    msg2.obj = getString(R.string.toast_enter_save_branch_suc);
                    mUIHandler.sendMessage(msg2);

                    break;
            }
        }


    }

    /**
     * 拍照、选择照片返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; the target field name comes from the result Intent,
        // or from the launching Intent when the result has none, and is passed with the first
        // image path to readPhotoInfo.
        String fromViewName;
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        if (data == null) {                                                                      //防止空指针
            Intent intent = getIntent();
            fromViewName = intent.getStringExtra("fromViewName");
        } else {
            fromViewName = data.getStringExtra("fromViewName");
        }
        switch (requestCode) {

            case CAMERA_RESULT_CODE:                                                          //拍照返回
                try {
                    // The camera wrote to a pending path; the photo is used only when that path is
                    // non-empty and the file exists.
                    String pendingPath = CameraPathHelper.getPendingPath();
                    if (!TextUtils.isEmpty(pendingPath)) {
                        // check if file exists
                        File file = new File(pendingPath);
                        if (file.exists()) {
                            String directory = DefaultBucketNames.getBucketDir(context, 1);
                            long now = System.currentTimeMillis();
                            String fileName = "picture_" + now + ".jpg";
                            // The copy goes into bucket 1 named picture_ plus the current
                            // milliseconds and .jpg, so shots taken in different milliseconds get
                            // different names.
                            String fullPath = directory + File.separator + fileName;
                            // copy the file
                            FileUtils.copyFile(pendingPath, fullPath, true);
                            ArrayList<ImageTextViewData> imageTextViewDatas = new ArrayList<ImageTextViewData>();
                            ImageTextViewData imageTextViewData = new ImageTextViewData();
                            imageTextViewData.image_localpath = fullPath;
                            imageTextViewData.type = 1;
                            imageTextViewDatas.add(imageTextViewData);


                            // Any paths left in the static ConfigSets.keys are appended after the
                            // copy, and the list is cleared so a later result does not see them;
                            // only the first entry, the copy, reaches readPhotoInfo.
                            if (ConfigSets.keys != null && ConfigSets.keys.size() > 0) {
                                for (String key : ConfigSets.keys) {
                                    ImageTextViewData imageTextViewData2 = new ImageTextViewData();
                                    imageTextViewData2.image_localpath = key;
                                    imageTextViewData2.type = 1;
                                    imageTextViewDatas.add(imageTextViewData2);
                                }
                                ConfigSets.keys = null;
                            }
                            if (imageTextViewDatas != null && imageTextViewDatas.size() > 0) {
                                String imgPath = imageTextViewDatas.get(0).image_localpath;
                                ((InfoCollectAbility) mAbility).readPhotoInfo(imgPath, fromViewName);
                            }
                        }
                    }
                    System.gc();

                } catch (Exception e) {
                    // Any failure while copying or reading is logged and the result is dropped.
                    Log.e(AppConfig2.logTag, e.getMessage(), e);
                }
                break;
            // Photo picker result: the chosen paths arrive through ConfigSets.keys, which is
            // cleared after reading; only the first chosen path is passed on, and nothing happens
            // when the list is null or empty.
            case 200102:                                                     //照片选择返回
                try {
                    ArrayList<ImageTextViewData> imageTextViewDatas = new ArrayList<ImageTextViewData>();
                    if (ConfigSets.keys != null && ConfigSets.keys.size() > 0) {
                        for (String key : ConfigSets.keys) {
                            ImageTextViewData imageTextViewData = new ImageTextViewData();
                            imageTextViewData.image_localpath = key;
                            imageTextViewData.type = 1;
                            imageTextViewDatas.add(imageTextViewData);
                        }
                        ConfigSets.keys = null;
                    }
                    if (imageTextViewDatas != null && imageTextViewDatas.size() > 0) {
                        String imgPath = imageTextViewDatas.get(0).image_localpath;
                        ((InfoCollectAbility) mAbility).readPhotoInfo(imgPath, fromViewName);
                    }

                } catch (Exception e) {
                    Log.e(AppConfig2.logTag, e.getMessage(), e);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Animations used by overridePendingTransition whenever this screen closes by back or after
     * success.
     */
    @Override
    public void setKeyCodeBackAnim() {
        keyCodeBackInAnim = R.anim.w_hold;
        keyCodeBackOutAnim = R.anim.w_activity_bottom_out;
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Each bitmap is recycled only when it is set and not yet recycled.
     */
    @Override
    public void onDestroy() {
        if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
            thumbBitmap.recycle();
        }

        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
        }

        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            iconBitmap.recycle();
        }
        super.onDestroy();
    }

    /**
     * nextInt(899999) gives 0 to 899998, so adding 100000 yields 100000 to 999998, always six
     * digits; for example 0 becomes "100000". Each call makes a new Random, and two calls can
     * return the same value.
     */
    private String getRandomNumber() {
        Random random = new Random();
        int a = 899999;
        int b = 100000;
        int i = random.nextInt(a);
        return String.valueOf(i + b);
    }
}
