package com.ralreno.oncon.transferm;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.CodeScreen;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import unnamed.AppConfig2;
import unnamed.AppDataHelper;
import unnamed.Logger;

/**
 * 短信转移：把手机里的短信（收件箱和已发送）转存到本应用的数据目录，换机或清理短信后仍可保留。
 * 每次转移写一个 JSON 文件：[{address, body, date, type}]。
 */
public class TransferMessageActivity extends BaseActivity {

    private static final int REQUEST_READ_SMS = 0x5301;
    private static final Uri SMS_URI = Uri.parse("content://sms");

    private TextView stateView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(buildContent());
    }

    private View buildContent() {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = CodeScreen.create(this, "短信转移", null, null, null);

        stateView = text("将手机中的短信转存到本应用", 0xFF666666);
        root.addView(stateView);
        TextView start = text("开始转移", Color.BLACK);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTransfer();
            }
        });
        root.addView(start, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        return root;
    }

    private TextView text(String s, int color) {
        TextView tv = new TextView(this);
        tv.setText(s);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad / 2, pad, pad / 2);
        return tv;
    }

    private void startTransfer() {
        if (checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_SMS}, REQUEST_READ_SMS);
            return;
        }
        stateView.setText("正在转移…");
        new Thread() {
            @Override
            public void run() {
                final String message = transfer();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stateView.setText(message);
                    }
                });
            }
        }.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_SMS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startTransfer();
            } else {
                stateView.setText("没有读取短信的权限，无法转移");
            }
        }
    }

    /** Copies every SMS into a new file and says how many went, or why none did. */
    private String transfer() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(SMS_URI,
                    new String[]{"address", "body", "date", "type"}, null, null, "date ASC");
            if (cursor == null) {
                return "无法读取短信";
            }
            JSONArray all = new JSONArray();
            while (cursor.moveToNext()) {
                JSONObject sms = new JSONObject();
                sms.put("address", cursor.getString(0));
                sms.put("body", cursor.getString(1));
                sms.put("date", cursor.getLong(2));
                sms.put("type", cursor.getInt(3));
                all.put(sms);
            }
            if (all.length() == 0) {
                return "手机中没有短信";
            }
            File dir = new File(AppDataHelper.appDataPath, "sms");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                dir = new File(getFilesDir(), "sms");
                dir.mkdirs();
            }
            String name = "sms_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".json";
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(new File(dir, name)), "UTF-8");
            try {
                writer.write(all.toString());
            } finally {
                writer.close();
            }
            return "已转移 " + all.length() + " 条短信";
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
            return "转移失败";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
