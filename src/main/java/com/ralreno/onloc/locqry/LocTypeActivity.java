/*
 * Plain screen that shows the location-type layout and closes when the title's left view is
 * tapped; its other setup hooks do nothing.
 */
package com.ralreno.onloc.locqry;

import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.onloc.activity.BaseActivity;

public class LocTypeActivity extends BaseActivity {

	@Override
	public void initContentView() {
		setContentView(R.layout.w_locqry_loctype_activity);
	}

	@Override
	public void initAbility() {
		
	}

	@Override
	public void initViews() {
		
	}

	@Override
	public void setListeners() {
		
	}

	@Override
	public void setValues() {
		
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.common_title_TV_left) {
			finish();
		}
	}
	
	@Override
	public void setKeyCodeBackAnim() {
		
	}

}
