/*
 * Lets the user switch a set of service codes on or off and submit them. busiStates maps each code
 * to "1" (on) or "0" (off), and initBusiness starts every code at "1". Only the 201 group has
 * check icons, and 201 acts as the parent of its four children. Clicking the parent sets all four
 * children, and clicking a child recomputes the parent. Submitting posts a copy of the map,
 * without the three group keys, together with the bound phone number. ResultHandler then records
 * success in preferences and opens the enterprise tree, or shows a toast chosen by the result
 * code.
 */
package com.ralreno.oncon.activity.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.Enterprise;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import unnamed.AsyncRequester;
import unnamed.ServiceResult;

public class EnterpriseBusiOpenActivity extends BaseActivity {
    /**
     * Each view shows the on or off drawable for the code in its name; mainCheck belongs to the
     * 201 group key.
     */
    ImageView mainCheck, check201001, check201002, check201003, check201004;
    /**
     * Keys are service codes and values are "1" for on or "0" for off.
     */
    Map<String, String> busiStates = new HashMap<String, String>();
    /**
     * Receives the submit result as message 1 and forwards it to the activity through a weak
     * reference.
     */
    private ResultHandler handler = new ResultHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initData();
        // setContentView runs in initLayout, which must come before initViews looks up the icons.
        initLayout();
        initViews();
        initBusiness();
        initListeners();
    }

    public void initData() {

    }

    public void initLayout() {
        setContentView(R.layout.enter_busi_open);
    }

    public void initViews() {
        mainCheck = (ImageView) this.findViewById(R.id.busi_201);
        check201001 = (ImageView) this.findViewById(R.id.busi_201001);
        check201002 = (ImageView) this.findViewById(R.id.busi_201002);
        check201003 = (ImageView) this.findViewById(R.id.busi_201003);
        check201004 = (ImageView) this.findViewById(R.id.busi_201004);
    }

    public void initBusiness() {
        // Nothing in this class changes the 101 and 102 codes, so their children are always sent
        // as "1".
        busiStates.put("101", "1");
        busiStates.put("101001", "1");
        busiStates.put("101002", "1");

        busiStates.put("102", "1");
        busiStates.put("102001", "1");
        busiStates.put("102002", "1");
        busiStates.put("102003", "1");
        busiStates.put("102004", "1");

        // The 201 group starts fully on, in step with its parent key.
        busiStates.put("201", "1");
        busiStates.put("201001", "1");
        busiStates.put("201002", "1");
        busiStates.put("201003", "1");
        busiStates.put("201004", "1");
    }

    public void initListeners() {
    }

    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.common_title_TV_left) {
            this.finish();
        } else if (viewId == R.id.common_title_TV_right) {

            // A copy is used so that removing the group keys does not disturb the toggle state
            // kept for the screen.
            final Map<String, String> states = new HashMap<String, String>();
            states.putAll(busiStates);
            // Only leaf codes are sent. The map holds 13 keys, and removing 101, 102 and 201
            // leaves 10.
            states.remove("101");
            states.remove("102");
            states.remove("201");

            new AsyncRequester(this, new AsyncRequester.FinishCallback() {
                @Override
                public void finish(ServiceResult serviceResult) {
                    // The callback hands the ServiceResult to the handler, so the outcome is
                    // processed in handleMessage.
                    handler.obtainMessage(1, serviceResult).sendToTarget();
                }
            }).postParams(AccountData.getInstance().getBindphonenumber(), states);

        } else if (viewId == R.id.busi_201) {
            String state = busiStates.get("201");
            // The parent click ignores the children's own states. For example, with 201001 off and
            // the rest on, the parent is "1", so the click turns all four off.
            if ("1".equals(state)) {
                busiStates.put("201", "0");
                mainCheck.setImageResource(R.drawable.btn_check_off_normal);

                busiStates.put("201001", "0");
                check201001.setImageResource(R.drawable.btn_check_off_normal);
                busiStates.put("201002", "0");
                check201002.setImageResource(R.drawable.btn_check_off_normal);
                busiStates.put("201003", "0");
                check201003.setImageResource(R.drawable.btn_check_off_normal);
                busiStates.put("201004", "0");
                check201004.setImageResource(R.drawable.btn_check_off_normal);

            } else {
                busiStates.put("201", "1");
                mainCheck.setImageResource(R.drawable.btn_check_on_normal);

                busiStates.put("201001", "1");
                check201001.setImageResource(R.drawable.btn_check_on_normal);
                busiStates.put("201002", "1");
                check201002.setImageResource(R.drawable.btn_check_on_normal);
                busiStates.put("201003", "1");
                check201003.setImageResource(R.drawable.btn_check_on_normal);
                busiStates.put("201004", "1");
                check201004.setImageResource(R.drawable.btn_check_on_normal);
            }
        } else if (viewId == R.id.busi_201001) {
            // Each child toggles only its own code and icon; the other three children keep their
            // states.
            String state = busiStates.get("201001");
            if ("1".equals(state)) {
                busiStates.put("201001", "0");
                check201001.setImageResource(R.drawable.btn_check_off_normal);
            } else {
                busiStates.put("201001", "1");
                check201001.setImageResource(R.drawable.btn_check_on_normal);
            }
            // After a child changes, the parent's icon and map entry are refreshed. The parent's
            // map entry is never sent.
            updateMainCheck();
        } else if (viewId == R.id.busi_201002) {
            String state = busiStates.get("201002");
            if ("1".equals(state)) {
                busiStates.put("201002", "0");
                check201002.setImageResource(R.drawable.btn_check_off_normal);
            } else {
                busiStates.put("201002", "1");
                check201002.setImageResource(R.drawable.btn_check_on_normal);
            }
            updateMainCheck();
        } else if (viewId == R.id.busi_201003) {
            String state = busiStates.get("201003");
            if ("1".equals(state)) {
                busiStates.put("201003", "0");
                check201003.setImageResource(R.drawable.btn_check_off_normal);
            } else {
                busiStates.put("201003", "1");
                check201003.setImageResource(R.drawable.btn_check_on_normal);
            }
            updateMainCheck();
        } else if (viewId == R.id.busi_201004) {
            String state = busiStates.get("201004");
            if ("1".equals(state)) {
                busiStates.put("201004", "0");
                check201004.setImageResource(R.drawable.btn_check_off_normal);
            } else {
                busiStates.put("201004", "1");
                check201004.setImageResource(R.drawable.btn_check_on_normal);
            }
            updateMainCheck();
        }
    }

    /**
     * Derives the parent from the children. For example, if only 201003 is on, 201 becomes "1";
     * when all four are "0", it becomes "0".
     */
    private void updateMainCheck() {
        // the main box is off only when every sub-item is off
        if ("0".equals(busiStates.get("201001"))
                && "0".equals(busiStates.get("201002"))
                && "0".equals(busiStates.get("201003"))
                && "0".equals(busiStates.get("201004"))) {
            busiStates.put("201", "0");
            mainCheck.setImageResource(R.drawable.btn_check_off_normal);
        } else {
            busiStates.put("201", "1");
            mainCheck.setImageResource(R.drawable.btn_check_on_normal);
        }
    }

    /**
     * Declared static so the handler holds no implicit reference to the activity. The activity is
     * fetched from the weak reference each time a message is handled.
     */
    static class ResultHandler extends Handler {
        WeakReference<EnterpriseBusiOpenActivity> activityRef;

        ResultHandler(EnterpriseBusiOpenActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            EnterpriseBusiOpenActivity activity = activityRef.get();
            if (msg.what == 1) {
                ServiceResult result = (ServiceResult) msg.obj;
                // Code "0" is success. Only that branch saves the opened flag and starts the next
                // screen.
                if ("0".equals(result.getCode())) {
                    MyApplication.getInstance().appPreferences.setEnterOpen(true);

                    activity.toastToMessage(R.string.busi_open_success);

                    Intent intent = new Intent(activity, EnterpriseEditTreeActivity.class);
                    intent.putExtra("hasStepGuide", true);
                    // Builds a minimal Enterprise from the code and name stored in preferences,
                    // because the tree screen reads it from "enter_info".
                    Enterprise enter = new Enterprise();
                    enter.enter_code = MyApplication.getInstance().appPreferences.getEnterCode();
                    enter.enter_name = MyApplication.getInstance().appPreferences.getEnterName();
                    intent.putExtra("enter_info", enter);
                    activity.startActivity(intent);
                } else if ("2".equals(result.getCode())) {
                    activity.toastToMessage(R.string.busi_open_fail2);
                } else if ("3".equals(result.getCode())) {
                    activity.toastToMessage(R.string.busi_open_fail3);
                } else {
                    activity.toastToMessage(R.string.busi_open_fail);
                }
            }

        }
    }

}
