package com.ralreno.oncon.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import unnamed.SkinLoader;
import unnamed.SkinUpdater;

/**
 * 皮肤设置：获取企业下发的皮肤，或恢复默认皮肤。
 */
public class SettingSkinActivity extends BaseActivity {

    private TextView stateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(buildContent());
        showState();
    }

    private View buildContent() {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = CodeScreen.create(this, "皮肤", null, null, null);

        stateView = row("", 0xFF666666);
        root.addView(stateView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density)));

        TextView update = row("获取企业皮肤", Color.BLACK);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkinUpdater.startUpdate();
                Toast.makeText(SettingSkinActivity.this, "正在获取皮肤…", Toast.LENGTH_SHORT).show();
            }
        });
        root.addView(update, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density)));

        TextView reset = row("恢复默认皮肤", Color.BLACK);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkinLoader.applyDefaultSkin();
                showState();
                Toast.makeText(SettingSkinActivity.this, "已恢复默认皮肤", Toast.LENGTH_SHORT).show();
            }
        });
        root.addView(reset, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        return root;
    }

    private TextView row(String text, int color) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, 0, pad, 0);
        return tv;
    }

    /** A skin is in use while its unpacked folder holds more than its page configuration. */
    private void showState() {
        File[] files = SkinLoader.getSkinFolder(this).listFiles();
        boolean custom = false;
        if (files != null) {
            for (File f : files) {
                if (!"skin.json".equals(f.getName())) {
                    custom = true;
                    break;
                }
            }
        }
        stateView.setText(custom ? "当前：企业皮肤" : "当前：默认皮肤");
    }
}
