/*
 * Lets the user send an urge reminder about one chat message to the receivers passed in the
 * launching intent, using one of two reminder types picked from a dialog. onCreate runs a fixed
 * order: set the layout, bind the views and build the type dialog, then load data. Loading reads
 * the type arrays and the intent extras and fills the member list, the member count and the
 * comma-joined receiver id string. The right title button calls MsgManager.urgent_notify with that
 * id string and the chosen type value. A "0" result code finishes the screen with RESULT_OK, and
 * any other code only shows a failure toast.
 */
package com.ralreno.oncon.app.im.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.manager.MsgManager;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.util.ArrayList;

import unnamed.ChatSessionManager;
import unnamed.ChatMessageUtils;
import unnamed.UrgeNotifyListener;
import unnamed.UrgeNotifyResult;

public class MsgUrgeActivity extends BaseActivity {

    /**
     * Parallel arrays from resources, both indexed by urge_type: the values are sent to the server
     * and the names are shown in noti_type.
     */
    private String[] urgeTypeValues;
    private String[] urgeTypeNames;
    private TextView count;
    private RadioButton checkA;
    private RadioButton checkB;
    private AlertDialog dialog;
    private TextView noti_type;
    private View popupView;
    /**
     * Set to 0 or 1 by the two radio buttons; it stays at its default of 0, the first entry, until
     * the user picks one.
     */
    private int urge_type;

    private TextView mem;
    private ArrayList<String[]> receivers;//催办接收人，每项为 {id, name}
    private boolean isGroup = false;
    /**
     * Receiver ids joined with plain commas in the same order as the names shown in mem.
     */
    private String receiver_ids;
    private SIXmppMessage msg;//催办的目标消息


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews must run before loadData, because loadData writes into the mem and count views
        // that bindViews looks up.
        setupContentView();
        bindViews();
        emptyHook();
        loadData();
    }

    public void setupContentView(){
        setContentView(R.layout.app_im_message_urge);
    }

    @SuppressLint("InflateParams")
	public void bindViews(){
        this.count = (TextView) this.findViewById(R.id.count);
        this.noti_type = (TextView) this.findViewById(R.id.noti_type);
        this.mem = (TextView) this.findViewById(R.id.mem);
        // The popup layout is inflated once, and the same view is handed to the dialog each time
        // it is shown.
        popupView = LayoutInflater.from(this).inflate(R.layout.dialog_urgetype, null);
        checkA = (RadioButton) popupView.findViewById(R.id.checka);
        checkA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // urgeTypeNames is only read when a button is clicked, so it is loaded by then
                // even though loadData runs after this listener is attached.
                urge_type = 0;
                noti_type.setText(urgeTypeNames[0]);
                // The other button is unchecked by hand, so only one choice shows as checked; the
                // dialog then closes.
                checkB.setChecked(false);
                dialog.dismiss();
            }
        });
        checkB = (RadioButton) popupView.findViewById(R.id.checkb);
        checkB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urge_type = 1;
                noti_type.setText(urgeTypeNames[1]);
                checkA.setChecked(false);
                dialog.dismiss();
            }
        });
        // The dialog is created empty; its content and window size are set in onClick each time it
        // is shown.
        dialog = new AlertDialog.Builder(this).create();
    }

    public void loadData(){
        urgeTypeValues = getResources().getStringArray(R.array.urge_type);
        urgeTypeNames = getResources().getStringArray(R.array.urge_type_name);
        // Without a "receiver" extra there is nobody to urge, so the screen shows a toast and
        // closes.
        if (!getIntent().hasExtra("receiver")) {
            super.toastToMessage(R.string.no_urge_receiver);
            finish();
            return;
        }
        receivers = (ArrayList<String[]>) getIntent().getSerializableExtra("receiver");
        if (receivers.size() == 0) {
            super.toastToMessage(R.string.no_urge_receiver);
            finish();
        }
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        msg = (SIXmppMessage) getIntent().getSerializableExtra("msg");
        StringBuffer sb = new StringBuffer();
        StringBuffer sb1 = new StringBuffer();
        // Example: receivers [{"a","Ann"},{"b","Bob"}] give the mem text "Ann、Bob" and
        // receiver_ids "a,b"; the first entry gets no leading separator.
        for (int i = 0; i < receivers.size(); i++) {
            if (i == 0) {
                sb.append(receivers.get(i)[1]);
                sb1.append(receivers.get(i)[0]);
            } else {
                sb.append("、" + receivers.get(i)[1]);
                sb1.append("," + receivers.get(i)[0]);
            }
        }
        mem.setText(sb.toString());
        receiver_ids = sb1.toString();
        // The member count is shown only for group chats; for a single chat the count view keeps
        // its layout visibility.
        if (isGroup) {
            count.setVisibility(View.VISIBLE);
            count.setText(getString(R.string.mem_number, receivers.size() + ""));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Left title button cancels, right title button sends the urge, and the noti_type view
        // opens the type picker.
        if(id == R.id.common_title_TV_left){
            finish();
        }else if(id == R.id.common_title_TV_right){
            showProgressDialog(R.string.wait,false);
            // Sends the message id, a type label built from the message, the selected type value,
            // the current IM user, the receiver ids, the enter code and the group flag.
            MsgManager.getInstance().urgent_notify(getPackageName(), msg.id, ChatMessageUtils.getMessageTypeLabel(msg, ChatSessionManager.getInstance().getContactHelper(), isGroup), urgeTypeValues[urge_type], AccountData.getInstance().getIMUsername(), receiver_ids, MyApplication.getInstance().appPreferences.getEnterCode(), isGroup, new UrgeNotifyListener() {
                @Override
                public void onResult(final UrgeNotifyResult bean) {
                    // The result is handled inside runOnUiThread before hiding the progress dialog
                    // or touching any views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            if ("0".equals(bean.getResultCode())) {
                                toastToMessage(getString(R.string.urge2) + getString(R.string.success));
                                Intent intent = getIntent();
                                // The receiver list goes back under the key "receivers", plural,
                                // unlike the "receiver" key it was read from.
                                intent.putExtra("receivers", receivers);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                toastToMessage(getString(R.string.urge2) + getString(R.string.fail));
                            }
                        }
                    });
                }
            });
        }else if(id == R.id.noti_type){
            //催办提醒方式
            if (!dialog.isShowing()) {
                dialog.show();
                // 注意要放在dialog.show()方法的后面
                dialog.setContentView(popupView);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                // With LEFT gravity and x equal to the offset, the dialog keeps the same margin on
                // both sides; for example, a screenWidth of 1080 and an offset of 120 give x 120
                // and width 840.
                int offset = getResources().getDimensionPixelSize(R.dimen.dp40);
                window.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                params.x = offset;
                params.width = screenWidth - offset - offset;
                window.setAttributes(params);
            }
        }
    }

    /**
     * Empty step that onCreate calls between binding views and loading data.
     */
    private void emptyHook(){

    }
}
