package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;

import java.io.File;

import unnamed.StringUtils;

/**
 * Edits the text shared with a recorded picture. The mention prefixes ("sum", their length) count
 * against the 140-unit limit of a post, and the counter shows what is left; "确定" hands the text
 * back as "content_finally".
 */
public class ShareEditContentActivity extends BaseActivity {

    private static final int MAX_LENGTH = 140;

    private EditText contentEdit;
    private TextView countView;
    private int prefixLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_edit_content);
        TitleView titleView = (TitleView) findViewById(R.id.title);
        titleView.setTitle(getString(R.string.share_edit_content));
        titleView.setRightValue(getString(R.string.confirm));

        contentEdit = (EditText) findViewById(R.id.share_edit_content_et);
        countView = (TextView) findViewById(R.id.share_edit_content_count);
        String content = null;
        String imagePath = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            prefixLength = extras.getInt("sum", 0);
            content = extras.getString("content");
            imagePath = extras.getString("imagepath");
        }
        contentEdit.setText(StringUtils.nullToEmpty(content));
        contentEdit.setSelection(contentEdit.getText().length());
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCount();
            }
        });
        updateCount();

        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
            Glide.with(this).load(new File(imagePath))
                    .into((ImageView) findViewById(R.id.share_edit_content_iv));
        }
    }

    private void updateCount() {
        int remain = MAX_LENGTH - prefixLength - StringUtils.calcTextLength(contentEdit.getText().toString());
        if (remain >= 0) {
            countView.setText(getString(R.string.share_text_remain, remain));
            countView.setTextColor(Color.GRAY);
        } else {
            countView.setText(getString(R.string.share_text_over, -remain));
            countView.setTextColor(Color.RED);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.common_title_TV_right) {
            String text = contentEdit.getText().toString();
            if (TextUtils.isEmpty(text.trim())) {
                toastToMessage(R.string.sharecontent_not_empty);
                return;
            }
            Intent data = new Intent();
            data.putExtra("content_finally", text);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
