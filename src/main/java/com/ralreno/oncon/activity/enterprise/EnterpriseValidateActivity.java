package com.ralreno.oncon.activity.enterprise;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.CodeScreen;
import com.ralreno.oncon.activity.SettingAreaActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import org.json.JSONObject;

import unnamed.DeviceInfo;
import unnamed.EnterpriseApi;
import unnamed.PreferenceStore;

/**
 * 企业注册：填写企业名称、所在地区、营业执照号、行业、管理密码和联系邮箱并提交创建企业；
 * 填写的内容随时保存，下次打开时带出。创建成功后进入企业组织架构编辑。
 */
public class EnterpriseValidateActivity extends BaseActivity {

    private static final int REQUEST_AREA = 1000;
    /** SettingAreaActivity answers with this result code. */
    private static final int RESULT_AREA = 10001;

    private EditText nameEdit;
    private TextView areaView;
    private EditText licenceEdit;
    private EditText industryEdit;
    private EditText passwordEdit;
    private EditText emailEdit;
    private String areaCode = "";
    private String imei;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imei = DeviceInfo.getImei(this);
        setContentView(buildContent());
        loadDraft();
    }

    private View buildContent() {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = CodeScreen.create(this, "企业注册", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDraft();
                finish();
            }
        }, "提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (15 * density);
        form.setPadding(pad, pad, pad, pad);
        nameEdit = field(form, "企业名称", InputType.TYPE_CLASS_TEXT);
        form.addView(label("所在地区", Color.GRAY));
        areaView = label("请选择", Color.BLACK);
        areaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(EnterpriseValidateActivity.this, SettingAreaActivity.class), REQUEST_AREA);
            }
        });
        form.addView(areaView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (44 * density)));
        licenceEdit = field(form, "营业执照号", InputType.TYPE_CLASS_TEXT);
        industryEdit = field(form, "所属行业", InputType.TYPE_CLASS_TEXT);
        passwordEdit = field(form, "企业管理密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        emailEdit = field(form, "联系邮箱", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    private TextView label(String text, int color) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    private EditText field(LinearLayout form, String name, int inputType) {
        form.addView(label(name, Color.GRAY));
        EditText edit = new EditText(this);
        edit.setInputType(inputType);
        edit.setHint("请输入" + name);
        form.addView(edit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return edit;
    }

    private void loadDraft() {
        PreferenceStore prefs = MyApplication.getInstance().appPreferences;
        nameEdit.setText(prefs.getValidateEName(imei));
        licenceEdit.setText(prefs.getValidateELicence(imei));
        passwordEdit.setText(prefs.getValidateEPwd(imei));
        String type = prefs.getValidateEType(imei);
        industryEdit.setText("0".equals(type) ? "" : type);
        String area = prefs.getValidateEArea(imei);
        if (!"0".equals(area)) {
            areaCode = area;
            areaView.setText(area);
        }
    }

    private void saveDraft() {
        PreferenceStore prefs = MyApplication.getInstance().appPreferences;
        prefs.setValidateEName(nameEdit.getText().toString().trim(), imei);
        prefs.setValidateELicence(licenceEdit.getText().toString().trim(), imei);
        prefs.setValidateEPwd(passwordEdit.getText().toString(), imei);
        prefs.setValidateEType(industryEdit.getText().toString().trim(), imei);
        if (!TextUtils.isEmpty(areaCode)) {
            prefs.setValidateEArea(areaCode, imei);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AREA && resultCode == RESULT_AREA && data != null) {
            areaCode = data.getStringExtra("areaCode");
            areaView.setText(data.getStringExtra("areaInfo"));
        }
    }

    private void submit() {
        final String name = nameEdit.getText().toString().trim();
        final String licence = licenceEdit.getText().toString().trim();
        final String industry = industryEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString();
        final String email = emailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            toastToMessage("请输入企业名称");
            return;
        }
        if (TextUtils.isEmpty(areaCode)) {
            toastToMessage("请选择所在地区");
            return;
        }
        if (password.length() < 6) {
            toastToMessage("企业管理密码不能少于6位");
            return;
        }
        saveDraft();
        showProgressDialog(com.ralreno.oncon.R.string.wait, false);
        final String creator = AccountData.getInstance().getBindphonenumber();
        new Thread() {
            @Override
            public void run() {
                final JSONObject result = new EnterpriseApi(EnterpriseValidateActivity.this)
                        .createCompany(name, areaCode, licence, "", password, industry, creator, email, "");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        onCreated(result);
                    }
                });
            }
        }.start();
    }

    private void onCreated(JSONObject result) {
        if (result == null) {
            toastToMessage("网络异常，请稍后再试");
            return;
        }
        if (!"0".equals(result.optString("status"))) {
            String desc = result.optString("desc");
            toastToMessage(TextUtils.isEmpty(desc) ? "企业注册失败" : desc);
            return;
        }
        toastToMessage("企业注册成功");
        Intent intent = new Intent(this, EnterpriseEditTreeActivity.class);
        intent.putExtra("enterNum", result.optString("enter_code"));
        startActivity(intent);
        finish();
    }
}
