/*
 * Displays a merchant description, passed in the "des" extra, in one text view; the title's left
 * button closes the page.
 */
package com.ralreno.business.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import unnamed.StringUtils;

public class MerchantDesActivity extends BaseActivity {

    private TextView contentText;

    private String description = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        initContentView(R.layout.merchant_des);

        initViews();
        loadDescription();
        initListeners();
    }

    public void initViews() {
        contentText = (TextView) findViewById(R.id.content);
    }

    public void loadDescription() {
        description = getIntent().getStringExtra("des");

        // A missing or empty extra leaves whatever text the layout gives the view.
        if (!StringUtils.isEmpty(description)) {
            contentText.setText(description);
        }

    }

    public void initListeners() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        }
    }
}
