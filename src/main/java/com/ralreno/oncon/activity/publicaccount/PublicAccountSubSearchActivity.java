/*
 * Collects a search keyword and returns it to the calling screen. The editor action, a tap on the
 * tip layout and the search button each normalize the input and finish with result 1001 and a
 * "keywords" extra; Back finishes with 1002.
 */
package com.ralreno.oncon.activity.publicaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.PublicAccSearchBar;

import unnamed.StringUtils;

/**
 * 企业号二级搜索页面
 * 
 */
public class PublicAccountSubSearchActivity extends BaseActivity {
	private PublicAccSearchBar searchBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		bindListeners();
	}

	private void initViews() {
		setContentView(R.layout.activity_public_acc_sub_search);

		searchBar = (PublicAccSearchBar) findViewById(R.id.searchBar);
	}

	private void bindListeners() {
		searchBar.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				String keywords = StringUtils
						.normalize(searchBar.searchInput.getText().toString());
				Intent intent = new Intent();
				intent.putExtra("keywords", keywords);
				setResult(1001, intent);
				finish();
				// Returning true marks every editor action as handled, whatever its action id.
				return true;
			}
		});

		// 搜索文本提示
		searchBar.searchTipLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keywords = StringUtils
						.normalize(searchBar.searchInput.getText().toString());
				Intent intent = new Intent();
				intent.putExtra("keywords", keywords);
				setResult(1001, intent);
				finish();

			}
		});

		searchBar.searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keywords = StringUtils
						.normalize(searchBar.searchInput.getText().toString());
				Intent intent = new Intent();
				intent.putExtra("keywords", keywords);
				setResult(1001, intent);
				finish();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns 1002 with no data, which the search screen treats as a cancel; other keys
		// return false, so they are not consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1002);
			finish();
			return true;
		} else {
			return false;
		}
	};
}
