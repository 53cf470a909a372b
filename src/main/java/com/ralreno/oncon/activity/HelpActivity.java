/*
 * Shows a static help text in which web addresses, e-mail addresses, phone numbers and map
 * addresses become tappable links; the back control closes it.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class HelpActivity extends BaseActivity {
	
	TextView helpText;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The init steps run in this fixed order; initFirst, initExtra and initLast are empty
        // hooks here.
        initFirst();
        initLayout();
        initViews();
        initExtra();
        initLast();
    }
    public void initLayout() {
    	setContentView(R.layout.help);
	}
    
    public void initViews() {
        helpText = (TextView) findViewById(R.id.help_TV_1);
		Linkify.addLinks(helpText, Linkify.ALL);
		

	}
    
    @Override
    public void onClick(View v) {

        super.onClick(v);
        final int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        }
    }
    
    public void initFirst() {
    }
    public void initLast() {
    }
    public void initExtra() {
    }
}
