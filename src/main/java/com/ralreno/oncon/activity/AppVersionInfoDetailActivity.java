/*
 * Loads the version history of the app whose id comes from the extras and lists it. The request
 * goes through AsyncRequester with a progress indicator, and its result reaches VersionHandler as
 * message 1 on code "0" or message 2 otherwise. An empty id skips the request and sends message 2
 * directly, so the user sees the "no version info" toast.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.PersonAppVersionData;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

import unnamed.AppVersionAdapter;
import unnamed.AsyncRequester;
import unnamed.ServiceResult;
import unnamed.StringUtils;

public class AppVersionInfoDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private TitleView titleView;
	private LinearLayout listLayout, desLayout;
	private ListView listView;
	private AppVersionAdapter adapter;

	private String appId = "";
	private ArrayList<PersonAppVersionData> versionList = null;

	private String titleName = "";// 列表界面传递过来的title.

	private VersionHandler handler = new VersionHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
		initViews();
		initData();
	}

	public void initLayout() {
		setContentView(R.layout.activity_appversion_detail);
	}

	public void initViews() {
		titleView = (TitleView) findViewById(R.id.title);
		listLayout = (LinearLayout) findViewById(R.id.appversion_list_ll);
		listView = (ListView) findViewById(R.id.appversion_listview);
		desLayout = (LinearLayout) findViewById(R.id.appversion_des_ll);
	}

	public void initData() {
		Bundle bundle = getIntent().getExtras();
		titleName = bundle.getString("titlename");
		appId = bundle.getString("app_id");
		// An empty id still ends in message 2, so the screen always reports the outcome.
		if (!StringUtils.isEmpty(appId))
			fetchVersionInfo(appId);
		else
			handler.obtainMessage(2).sendToTarget();
	}

	private void fetchVersionInfo(String id) {
		AsyncRequester asyncRequester = new AsyncRequester(this, new AsyncRequester.FinishCallback() {

			@Override
			public void finish(ServiceResult mResult) {
				if ("0".equals(mResult.getCode())) {
					Message m = Message.obtain();
					m.obj = mResult;
					m.what = 1;
					handler.sendMessage(m);
				} else {
					Message m = Message.obtain();
					m.obj = mResult;
					m.what = 2;
					handler.sendMessage(m);
				}
			}
		});

		// Progress display is switched on before fetchConfig starts the request.
		asyncRequester.setShowProgress(true);
		asyncRequester.fetchConfig(id);
	}
	

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.common_title_TV_left) {
			finish();
		}
	}

	class VersionHandler extends Handler {

		private VersionHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The cast happens before the switch. Only case 1 uses the result.
			ServiceResult mResult = (ServiceResult) msg.obj;
			switch (msg.what) {
			case 1:

				versionList = (ArrayList<PersonAppVersionData>) mResult
						.getData();

				// A null or empty list gets the same toast as a failed request, instead of an
				// empty list.
				if (versionList != null && versionList.size() > 0) {
					adapter = new AppVersionAdapter(
							AppVersionInfoDetailActivity.this, versionList);
					listView.setAdapter(adapter);
				} else {
					toastToMessage(getResources().getString(
							R.string.app_no_versioninfo));
				}

				break;

			case 2:
				toastToMessage(getResources().getString(
						R.string.app_no_versioninfo));
				break;

			default:
				break;
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and is consumed. Other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			return true;
		}
		return false;
	}
}
