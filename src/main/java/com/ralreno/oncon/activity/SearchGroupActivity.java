/*
 * Screen for entering a group-search keyword. The search button opens SearchGroupResultActivity
 * with the keyword in the "keyword" extra, and the clear button empties the input. An empty
 * keyword shows a tip toast and opens nothing.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralreno.oncon.R;

import unnamed.ToastUtils;

public class SearchGroupActivity extends BaseActivity implements View.OnClickListener  {
	// 搜索声明
	private EditText searchEdit;
	private Button clearButton;
	private Button searchButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_group);

		initViews();
	}

	private void initViews(){
		// 初始化查找view
		this.searchEdit = ((EditText) findViewById(R.id.join_group_searchEdit));
		this.clearButton = ((Button) findViewById(R.id.join_group_search_clear));
		this.searchButton = ((Button) findViewById(R.id.join_group_searchBtn));
		// Only the clear and search buttons are registered here. The title-bar branch in onClick
		// runs only if that view's clicks are routed to this listener.
		this.clearButton.setOnClickListener(this);
		this.searchButton.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		int resId = v.getId();
		if (resId == R.id.common_title_TV_left) {
			SearchGroupActivity.this.finish();
		} else if (resId == R.id.join_group_search_clear) {
			this.searchEdit.setText("");
		} else if (resId == R.id.join_group_searchBtn) {
			String keyword = this.searchEdit.getText().toString();
			// Only a zero-length keyword is refused; a keyword of spaces is still sent to the
			// search.
			if (keyword == null || "".equals(keyword)) {
				ToastUtils
					.makeToast(SearchGroupActivity.this,
							getString(R.string.join_group_tips),
							Gravity.CENTER, 0, 10, 1).show();
			} else {
				Intent intent = new Intent(SearchGroupActivity.this, SearchGroupResultActivity.class);
				// SearchGroupResultActivity.initSearch reads this extra under the same key.
				intent.putExtra("keyword", keyword);
				startActivity(intent);
			}
		}
	}
	
}
