/*
 * Hosts one WeexPageFragment in the fragment container. The intent's button bean, app id and URL
 * are passed to it as fragment arguments, with inViewPager set to false.
 */
package com.ralreno.oncon.weex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentBaseActivity;

import unnamed.SkinButtonBean;
import unnamed.StringUtils;
import unnamed.WeexPageFragment;

/**
 * 承载Weex的Activity
 */

public class WeexFragmentActivity extends FragmentBaseActivity {
	private SkinButtonBean buttonBean;
	private String url;
	private String appId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_activity_main);
		initFragment();
	}

	/**
	 * Copies the three optional extras into fields, then reuses the extras bundle as the
	 * fragment's arguments, or a new bundle when the intent had none. Empty appId or url strings
	 * are not forwarded.
	 */
	private void initFragment() {
		Bundle bundle= null;
		Intent intent = getIntent();
		if((bundle = intent.getExtras()) != null){
			if(bundle.containsKey("skinparserbuttonbean")){
				this.buttonBean = (SkinButtonBean)bundle.get("skinparserbuttonbean");
			}
			if(bundle.containsKey("appid")){
				this.appId = bundle.getString("appid");
			}
			if (bundle.containsKey("url")) {
				this.url = bundle.getString("url");
			}
		}
		FragmentManager manager = getSupportFragmentManager();
		Fragment fragment = manager.findFragmentById(R.id.fragment_container);
		// A fragment already in the container is kept, such as one the FragmentManager restored
		// after recreation. So a fragment is added, and its arguments set, only on first creation.
		if ( fragment== null) {
			fragment = new WeexPageFragment();
			if (bundle == null) {
				bundle = new Bundle();
			}
			if(buttonBean!= null){
				bundle.putSerializable("skinparserbuttonbean", buttonBean);
			}
			if(!StringUtils.isEmpty(appId)){
				bundle.putString("appid", appId);
			}
			if(!StringUtils.isEmpty(url)){
				bundle.putString("url", url);
			}
			bundle.putBoolean("inViewPager", false);
			fragment.setArguments(bundle);
			manager.beginTransaction().add(R.id.fragment_container, fragment).commit();
		}
	}
}
