package com.ralreno.oncon.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.LanguageData;

import java.util.ArrayList;

import unnamed.AppController;
import unnamed.AppUtil;
import unnamed.LanguageAdapter;
import unnamed.LocaleUtil;

/**
 * 多语言：跟随系统、简体中文或 English。选中后保存，刷新按语言取的数据，并回到主界面重新显示。
 */
public class LanguageChangeActivity extends BaseActivity {

    /** "Default" follows the system; the others are "language_COUNTRY". */
    private static final String[][] LANGUAGES = {
            {"Default", "跟随系统"},
            {"zh_CN", "简体中文"},
            {"en_US", "English"},
    };

    private final ArrayList<LanguageData> languages = new ArrayList<LanguageData>();
    private LanguageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (String[] item : LANGUAGES) {
            LanguageData data = new LanguageData();
            data.languageAbbreviation = item[0];
            data.languageFullName = item[1];
            languages.add(data);
        }
        setContentView(buildContent());
    }

    private View buildContent() {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout root = CodeScreen.create(this, "多语言", null, null, null);

        ListView list = new ListView(this);
        adapter = new LanguageAdapter(this, languages);
        adapter.setSelectedIndex(currentIndex());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(position);
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    /** The row of the language in use: "Default" when the app follows the system. */
    private int currentIndex() {
        String current = MyApplication.getInstance().appPreferences.getDefaultLanguage();
        if (Build.VERSION.SDK_INT >= 24) {
            current = LocaleUtil.isFollowSystem(this) ? "Default" : LocaleUtil.getSavedLocale(this);
        }
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).languageAbbreviation.equals(current)) {
                return i;
            }
        }
        return 0;
    }

    private void choose(int position) {
        if (position == currentIndex()) {
            finish();
            return;
        }
        String value = languages.get(position).languageAbbreviation;
        if (Build.VERSION.SDK_INT >= 24) {
            boolean follow = "Default".equals(value);
            LocaleUtil.setFollowSystem(this, follow);
            String[] split = LocaleUtil.splitLocale(follow
                    ? LocaleUtil.systemLocale().getLanguage() + "_" + LocaleUtil.systemLocale().getCountry()
                    : value);
            LocaleUtil.updateLocale(MyApplication.getInstance(), split[0], split[1]);
            MyApplication.getInstance().appPreferences.setDefaultLanguage(value);
        } else {
            AppUtil.applyLocale(MyApplication.getInstance(), value, false);
        }
        adapter.setSelectedIndex(position);
        adapter.notifyDataSetChanged();
        // Data kept in the old language (directory, public accounts) is fetched again.
        if (!TextUtils.isEmpty(com.ralreno.oncon.data.AccountData.getInstance().getUsername())) {
            AppUtil.switchLanguage();
        }
        // Every open screen is rebuilt in the new language, starting from the main screen.
        AppController.getInstance().finishAllActivities();
        startActivity(AppUtil.createMainIntent(this));
    }
}
