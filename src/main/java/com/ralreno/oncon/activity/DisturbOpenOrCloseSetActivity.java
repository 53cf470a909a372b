/*
 * A settings screen for do-not-disturb mode: a switch icon whose selected state mirrors the stored
 * on/off preference, plus start and end time rows that are shown only while the mode is on.
 * Tapping the switch posts a message to ToggleHandler, which flips the stored flag, updates the
 * icon and shows or hides the time rows. Each time row opens a DateTimePicker seeded with the
 * stored time and saves the picked value in preferences.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import java.lang.ref.WeakReference;

import unnamed.AnalyticsAgent;
import unnamed.AppConstants;
import unnamed.DateTimePicker;
import unnamed.StringUtils;

public class DisturbOpenOrCloseSetActivity extends BaseActivity {

    private ImageView switchIcon;
    private LinearLayout timeLayout;

    private TextView startTimeView;
    private TextView endTimeView;

    /**
     * Created with the activity as a field, so toggle messages are handled on the main thread.
     */
    private ToggleHandler handler = new ToggleHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        initViews();
        // Runs after initViews because it needs timeLayout and switchIcon to exist.
        updateTimeVisibility();
    }

    public void initContentView() {
        setContentView(R.layout.activity_notdisturb_mode);
    }

    public void initViews() {
        switchIcon = (ImageView) findViewById(R.id.disturb_openclose);
        timeLayout = (LinearLayout) findViewById(R.id.setting_time_ll);
        startTimeView = (TextView) findViewById(R.id.start_time_tv);
        endTimeView = (TextView) findViewById(R.id.end_time_tv);

        // The stored times are shown as they are. The pickers below save the value converted by
        // StringUtils.toTimeString, and the label shows that same converted string.
        startTimeView.setText(MyApplication.getInstance().appPreferences.getDisturbStartTime());
        endTimeView.setText(MyApplication.getInstance().appPreferences.getDisturbEndTime());
    }

    /**
     * Brings the icon and time rows in line with the stored flag, so ToggleHandler can later read
     * the current state straight from the icon.
     */
    private void updateTimeVisibility() {
        if (MyApplication.getInstance().appPreferences.isOpenDisturbModel()) {
            timeLayout.setVisibility(View.VISIBLE);
            switchIcon.setSelected(true);
        } else {
            timeLayout.setVisibility(View.GONE);
            switchIcon.setSelected(false);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.disturb_openclose) {
            // The toggle goes through the handler as message 0 instead of being applied inline.
            handler.obtainMessage(0).sendToTarget();
        } else if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.start_time_rl) {
			// The picker opens at the stored start time. The chosen value is converted once for
			// storage and converted again, the same way, for the label.
			new DateTimePicker(this, MyApplication.getInstance().appPreferences.getDisturbStartTime()).show(new DateTimePicker.OnDateSelected() {
				@Override
				public void onDateSelected(String formatTime) {
					MyApplication.getInstance().appPreferences.setDisturbStartTime(StringUtils.toTimeString(formatTime));
					startTimeView.setText(StringUtils.toTimeString(formatTime));
				}
			}); 
		} else if (id == R.id.end_time_rl) {
            new DateTimePicker(this,MyApplication.getInstance().appPreferences.getDisturbEndTime()).show(new DateTimePicker.OnDateSelected() {
				@Override
				public void onDateSelected(String formatTime) {
					MyApplication.getInstance().appPreferences.setDisturbEndTime(StringUtils.toTimeString(formatTime));
					endTimeView.setText(StringUtils.toTimeString(formatTime));
				}
			});
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.setAppVersion(AppConstants.PAGE_NOT_DISTURB);
    }

    /**
     * Static, holding the activity only through a WeakReference, so queued messages do not keep a
     * strong reference to the screen.
     */
    static class ToggleHandler extends Handler {

        WeakReference<DisturbOpenOrCloseSetActivity> activityRef;

        ToggleHandler(DisturbOpenOrCloseSetActivity activity) {
            activityRef = new WeakReference<DisturbOpenOrCloseSetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DisturbOpenOrCloseSetActivity activity = activityRef.get();
            if (msg.what == 0) {
                // The new state is the icon's current state inverted. Example: icon selected, so
                // false is stored, the icon is deselected and the time rows are hidden.
                boolean oppositeState = !activity.switchIcon.isSelected();
                MyApplication.getInstance().appPreferences.setOpenDisturbModel(oppositeState);
                activity.switchIcon.setSelected(oppositeState);
                if (MyApplication.getInstance().appPreferences.isOpenDisturbModel()) {
                	// An analytics event is logged only when the mode is turned on, not when it is
                	// turned off.
                	AnalyticsAgent.logEventCode(activity, AppConstants.EVENT_NOT_DISTURB_OPEN, null, null);
                    activity.timeLayout.setVisibility(View.VISIBLE);
                } else {
                    activity.timeLayout.setVisibility(View.GONE);
                }
            }
        }
    }
}
