/*
 * Shows either the service protocol or the privacy policy, chosen by the "type" extra, with links
 * in the text made clickable. initAdditional and initFinish are empty steps around the layout
 * setup.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;

public class AgreementActivity extends BaseActivity {

    TextView detailView;
    TitleView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAdditional();
        initLayout();
        initViews();
        showContent();
        initFinish();
    }

    public void initLayout() {
        setContentView(R.layout.agreement);
    }

    public void initViews() {

        titleView = (TitleView) findViewById(R.id.agreement_title);
        detailView = (TextView) findViewById(R.id.help_TV_1);
        // Makes web addresses, emails, phone numbers and map addresses in the text clickable.
        Linkify.addLinks(detailView, Linkify.ALL);
    }

    /**
     * Picks the title and body by comparing the "type" extra with the localized titles of the
     * service protocol and the privacy policy. A value matching neither leaves the layout's own
     * title and text.
     */
    public void showContent() {
        String type = getIntent().getStringExtra("type");
        if (type.equals(getString(R.string.service_protocol))) {
            titleView.setTitle(getString(R.string.service_protocol));
            detailView.setText(getString(R.string.service_protocol_detail));
        } else if (type.equals(getString(R.string.privacy_policy))) {
            titleView.setTitle(getString(R.string.privacy_policy));
            detailView.setText(getString(R.string.privacy_policy_detail));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            AgreementActivity.this.finish();
        }

    }

    public void initAdditional() {
    }

    public void initFinish() {
    }

}
