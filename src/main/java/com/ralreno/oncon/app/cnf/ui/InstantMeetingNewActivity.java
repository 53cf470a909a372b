/*
 * Lists the user's instant meetings from the shared group list in AppConfig and keeps that list
 * fresh. onCreate wires the views, sets the account's bound phone number as appKey, registers the
 * activity as an ItemListener and creates the timer. onResume then schedules a poll that runs the
 * surplus-time and meeting-sync tasks, and onPause cancels only that poll. A successful sync tells
 * each registered listener and copies the groups into the adapter's backing list. Add and remove
 * callbacks from elsewhere trigger the same copy plus a new sync.
 */
package com.ralreno.oncon.app.cnf.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.AccountData;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppConfig;
import unnamed.AppConfig2;
import unnamed.ConferenceApi;
import unnamed.Group;
import unnamed.ConferenceListAdapter;
import unnamed.ItemListener;
import unnamed.Logger;

/**
 * 即时会议
 */
public class InstantMeetingNewActivity extends BaseActivity implements ItemListener, AdapterView.OnItemClickListener {

    private TextView surplusTimeView;
    private ListView meetingList;
    private TextView startMeetingButton;

    private ConferenceApi meetingService;
    private ConferenceListAdapter meetingAdapter;

    /**
     * Created once in initData and kept across pauses. Each onResume schedules a fresh TimerTask
     * on it, because a cancelled TimerTask cannot be scheduled again.
     */
    private Timer refreshTimer;
    private TimerTask refreshTask;
    /**
     * Both task fields start as PENDING instances and are replaced with new ones once FINISHED,
     * because an AsyncTask instance can run only once.
     */
    private LoadSurplusTimeTask surplusTimeTask = new LoadSurplusTimeTask();
    private SyncMeetingsTask syncMeetingsTask = new SyncMeetingsTask();

    /**
     * Backing list shared with the adapter. refreshMeetingList replaces its whole content from
     * AppConfig groups rather than editing single items.
     */
    private ArrayList<Group> meetings = new ArrayList<Group>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        initViews();
        initService();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the Timer's background thread, first at once and then every 300000 ms (5
        // minutes) while the activity is resumed. If the surplus-time task is still RUNNING, the
        // whole tick returns, so the sync is skipped on that tick too. A FINISHED task is replaced
        // before execute.
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                if(surplusTimeTask != null) {
                    if (surplusTimeTask.getStatus() == AsyncTask.Status.RUNNING)
                        return;
                    else if (surplusTimeTask.getStatus() == AsyncTask.Status.FINISHED)
                        surplusTimeTask = new LoadSurplusTimeTask();
                    surplusTimeTask.execute();
                }
                startSyncMeetings();
            }
        };
        refreshTimer.scheduleAtFixedRate(refreshTask, 0, 300000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the task is cancelled. refreshTimer stays alive for the next onResume and is
        // cancelled in onDestroy.
        refreshTask.cancel();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so that sync results and add/remove callbacks stop reaching this activity
        // after it is destroyed.
        AppConfig.getInstance().listeners.remove(this);
        refreshTimer.cancel();
    }

    public void initLayout() {
        setContentView(R.layout.activity_new_instantmeeting);
    }

    public void initViews() {
        surplusTimeView = (TextView) findViewById(R.id.meeting_surplus_time_TV);
        meetingList = (ListView) findViewById(R.id.current_instant_metting);
        meetingList.setOnItemClickListener(this);
        startMeetingButton = (TextView) findViewById(R.id.start_meeting_Btn);
        meetingAdapter = new ConferenceListAdapter(this, meetings);
        meetingList.setAdapter(meetingAdapter);
    }

    private void initService() {
        meetingService = new ConferenceApi();
    }

    private void initData() {
        // appKey is set here, before onResume's first poll passes the AppConfig instance to
        // ConferenceApi.
        AppConfig.getInstance().appKey = AccountData.getInstance().getBindphonenumber();
        AppConfig.getInstance().listeners.add(this);
        refreshTimer = new Timer();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is looked up in AppConfig groups, the list that meetings is copied from
        // on each refresh.
        Group item = AppConfig.getInstance().groups.get(position);
        Intent intent = new Intent(this, MeetingActivity.class);
        intent.putExtra("confid", item.id);
        startActivity(intent);
    }

    @Override
    public void onItemAdded(Group item) {
        // Other screens call this too; MeetingActivity's close task reports a closed meeting
        // through onItemAdded. The list is redrawn from the current groups and then a server sync
        // follows.
        refreshMeetingList();
        startSyncMeetings();
    }

    @Override
    public void onItemUpdated(Group item) {
    }

    @Override
    public void onItemRemoved(Group item) {
        refreshMeetingList();
        startSyncMeetings();
    }

    @Override
    public void onItemsLoaded(List<Group> items) {
    }

    @SuppressWarnings("unchecked")
    private void startSyncMeetings() {
        // A RUNNING sync is skipped, so overlapping triggers collapse into the sync already in
        // flight. A FINISHED one is replaced, and a PENDING one is executed as it is.
        if(syncMeetingsTask != null) {
            if (syncMeetingsTask.getStatus() == AsyncTask.Status.RUNNING)
                return;
            else if (syncMeetingsTask.getStatus() == AsyncTask.Status.FINISHED)
                syncMeetingsTask = new SyncMeetingsTask();
            syncMeetingsTask.execute();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (R.id.common_title_TV_left == v.getId()) {
            finish();
        } else if (R.id.start_meeting_Btn == v.getId()) {
            Intent in = new Intent(this, CreateMeetingActivity.class);
            startActivity(in);
        }
    }

    private void refreshMeetingList() {
        meetings.clear();
        meetings.addAll(AppConfig.getInstance().groups);
        meetingAdapter.notifyDataSetChanged();
    }

    class LoadSurplusTimeTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return load(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onResult(result);
        }

        protected String load(String... params) {
            try {
                // The returned enum is turned into its ordinal as a string, so "0" means its first
                // constant. Any exception is logged and yields "", which onResult ignores.
                return "" + meetingService.loadSurplusTime(AppConfig.getInstance()).ordinal();
            } catch (Exception e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            }
            return "";
        }

        protected void onResult(String result) {
            // Runs on the UI thread after doInBackground. Any result other than "0" leaves the
            // view unchanged.
            if ("0".equals(result)) {
                surplusTimeView.setText(AppConfig.getInstance().channel);
            }
        }
    }

    class SyncMeetingsTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return sync(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onResult(result);
        }

        protected String sync(String... params) {
            try {
                return "" + meetingService.syncMeetings(AppConfig.getInstance()).ordinal();
            } catch (Exception e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            }
            return "";
        }

        protected void onResult(String result) {
            if ("0".equals(result)) {
                // Each listener is called inside its own try, so one failing listener does not
                // stop the rest. This activity's own onItemsLoaded is empty, so refreshMeetingList
                // below does its redraw.
                for (ItemListener listener : AppConfig.getInstance().listeners) {
                    try {
                        listener.onItemsLoaded(AppConfig.getInstance().groups);
                    } catch (Exception e) {
                    }
                }
                refreshMeetingList();
            }
        }
    }
}
