package com.ralreno.oncon.app.cnf.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.onconference.core.CoreImpl;
import com.ralreno.onconference.data.ConferenceData;
import com.ralreno.onconference.data.ConferenceDataType;
import com.ralreno.onconference.data.ConferenceMemberDataType;
import com.ralreno.onconference.net.HttpInterface;
import com.ralreno.onconference.util.OnconIdUtil;

import java.lang.ref.WeakReference;

import unnamed.ConferenceMemberAdapter;
import unnamed.SelectionManager;
import unnamed.SelectionResult;
import unnamed.StringUtils;

/**
 * 电话会议：列出与会人员，从联系人中添加人员（launch 5 返回），召开会议后邀请全部人员、
 * 定时刷新各人的呼叫状态，结束会议时挂断全部人员。The conference is the one ConferenceData holds.
 */
public class InstantMeetingActivity extends BaseActivity implements ConferenceMemberAdapter.OnMemberChangedListener,
        CoreImpl.ConferenceStatusListener {

    private static final int MSG_REFRESH = 1;
    private static final int MSG_STARTED = 2;
    private static final int MSG_START_FAILED = 3;
    private static final long STATUS_INTERVAL = 5000;

    private ConferenceDataType conference;
    private ConferenceMemberAdapter adapter;
    private Button startButton;

    static class MeetingHandler extends Handler {
        private final WeakReference<InstantMeetingActivity> activityRef;

        MeetingHandler(InstantMeetingActivity activity) {
            activityRef = new WeakReference<InstantMeetingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            InstantMeetingActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (msg.what == MSG_REFRESH) {
                activity.adapter.notifyDataSetChanged();
            } else if (msg.what == MSG_STARTED) {
                activity.hideProgressDialog();
                CoreImpl.inviteAllMember(activity.conference);
                activity.updateButton();
                activity.scheduleStatus();
            } else if (msg.what == MSG_START_FAILED) {
                activity.hideProgressDialog();
                activity.toastToMessage(R.string.fail);
            }
        }
    }

    private final MeetingHandler handler = new MeetingHandler(this);

    private final Runnable statusTask = new Runnable() {
        @Override
        public void run() {
            CoreImpl.refreshConferenceStatus(conference, InstantMeetingActivity.this);
            scheduleStatus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_instant_meeting);
        // the conference engine's account is the signed-in user's bound number; the host calls the members
        String username = com.ralreno.oncon.data.AccountData.getInstance().getBindphonenumber();
        com.ralreno.onconference.data.AccountData.getInstance(getApplicationContext()).setUsername(username);
        conference = ConferenceData.getInstance().getConference();
        if (conference.host == null) {
            conference.host = new ConferenceMemberDataType(username, getString(R.string.instant_meeting_host), username);
        }
        ListView listView = (ListView) findViewById(R.id.mem_listview);
        adapter = new ConferenceMemberAdapter(this, conference, this, handler, listView);
        listView.setAdapter(adapter);
        startButton = (Button) findViewById(R.id.submit);
        startButton.setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);
        addSelectedMembers(getIntent());
        updateButton();
        if (conference.status == ConferenceDataType.Status.MEETING) {
            scheduleStatus();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        addSelectedMembers(intent);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(statusTask);
        super.onDestroy();
    }

    /** Members picked in the contact list (launch 5); while the meeting runs they are called at once. */
    private void addSelectedMembers(Intent intent) {
        if (intent.getIntExtra("launch", 0) != 5) {
            return;
        }
        SelectionResult result = SelectionManager.getInstance().toSelectionResult();
        if (!TextUtils.isEmpty(result.getKey())) {
            String[] mobiles = result.getKey().split(",");
            String[] labels = result.getLabel() == null ? new String[0] : result.getLabel().split(",");
            for (int i = 0; i < mobiles.length; i++) {
                String number = StringUtils.normalizeMobile(mobiles[i]);
                String onconid = OnconIdUtil.formatOnconIdWithCountryCode(number);
                if (TextUtils.isEmpty(number) || conference.containsMemberByOnconid(onconid)) {
                    continue;
                }
                ConferenceMemberDataType member = new ConferenceMemberDataType(onconid,
                        i < labels.length ? labels[i] : number, number);
                conference.putMember(member);
                if (conference.status == ConferenceDataType.Status.MEETING) {
                    CoreImpl.inviteMember(conference, member, conference.useSIP);
                }
            }
        }
        SelectionManager.getInstance().reset();
        adapter.notifyDataSetChanged();
    }

    private void updateButton() {
        startButton.setText(conference.status == ConferenceDataType.Status.MEETING
                ? R.string.instant_meeting_end : R.string.instant_meeting_start);
    }

    private void scheduleStatus() {
        handler.removeCallbacks(statusTask);
        if (conference.status == ConferenceDataType.Status.MEETING) {
            handler.postDelayed(statusTask, STATUS_INTERVAL);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.add) {
            Intent intent = new Intent(this, ContactMsgCenterActivity.class);
            intent.putExtra("launch", 5);
            intent.putExtra("enterence", InstantMeetingActivity.class.getName());
            startActivity(intent);
        } else if (id == R.id.submit) {
            if (conference.status == ConferenceDataType.Status.MEETING) {
                handler.removeCallbacks(statusTask);
                CoreImpl.kickAllMember(conference);
                CoreImpl.stopConference(conference);
                finish();
            } else if (conference.getMemberCount() == 0) {
                toastToMessage(R.string.instant_meeting_no_member);
            } else {
                showProgressDialog(R.string.wait, false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (HttpInterface.conferenceStart(conference) == HttpInterface.Result.SUCCESS) {
                            conference.status = ConferenceDataType.Status.MEETING;
                            handler.sendEmptyMessage(MSG_STARTED);
                        } else {
                            handler.sendEmptyMessage(MSG_START_FAILED);
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    public void onMemberChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void conferenceStatusUpdate() {
        handler.sendEmptyMessage(MSG_REFRESH);
    }
}
