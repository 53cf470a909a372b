package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;

/**
 * Adds a topic to a shared post: the words typed come back as "#topic#" under "theme".
 */
public class ShareAddThemeActivity extends BaseActivity {

    private EditText themeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_add_theme);
        TitleView titleView = (TitleView) findViewById(R.id.title);
        titleView.setTitle(getString(R.string.share_add_theme));
        titleView.setRightValue(getString(R.string.confirm));
        themeEdit = (EditText) findViewById(R.id.share_add_theme_et);
        themeEdit.setHint(R.string.share_theme_hint);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.common_title_TV_right) {
            // "#" would end the topic early, so it is dropped from the words typed.
            String theme = themeEdit.getText().toString().replace("#", "").trim();
            if (TextUtils.isEmpty(theme)) {
                toastToMessage(R.string.share_theme_hint);
                return;
            }
            Intent data = new Intent();
            data.putExtra("theme", "#" + theme + "#");
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
