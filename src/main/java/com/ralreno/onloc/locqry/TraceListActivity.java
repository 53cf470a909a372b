package com.ralreno.onloc.locqry;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.onloc.locqry.data.MemberData;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * The track points of one person on one day, as a list (extras "mobile", "name", "time" as
 * yyyy-MM-dd). Tapping a point returns its index (extra "index", result 20001) so that the track
 * map can zoom to it.
 */
public class TraceListActivity extends LocqryListActivity {

	public static final int RESULT_POINT = 20001;

	private final List<LocInfo> points = new ArrayList<LocInfo>();

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgressDialog();
			if (msg.obj instanceof String) {
				toastToMessage((String) msg.obj);
			}
			List<String> rows = new ArrayList<String>();
			for (int i = 0; i < points.size(); i++) {
				LocInfo info = points.get(i);
				String place = info.formattedAddress != null ? info.formattedAddress : info.poiName;
				rows.add((i + 1) + ". " + info.locationTime + (place == null ? "" : "\n" + place));
			}
			showRows(rows);
		}
	};

	@Override
	public void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("index", position);
				setResult(RESULT_POINT, data);
				finish();
			}
		});
	}

	@Override
	public void setValues() {
		final String mobile = getIntent().getStringExtra("mobile");
		final String day = getIntent().getStringExtra("time");
		titleView.setTitle(MemberData.getShowName(getIntent().getStringExtra("name")) + " " + day);
		showProgressDialog(R.string.loading_wait, true);
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				NetInterfaceStatusDataStruct result = new NetInterface(TraceListActivity.this).positionLogQuery(
						AccountData.getInstance().getBindphonenumber(),
						MyApplication.getInstance().appPreferences.getEnterCode(), mobile,
						day == null ? "" : day.replaceAll("-", ""));
				if (result != null && "1".equals(result.getStatus()) && result.getObj() instanceof List) {
					for (Object info : (List<?>) result.getObj()) {
						points.add((LocInfo) info);
					}
				} else {
					msg.obj = result == null ? getString(R.string.tip_network_data_error) : result.getMessage();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
