/*
 * Shows one instant meeting, identified by the "confid" extra, and keeps it in step with the
 * server while the screen is open. onCreate looks the meeting up in AppConfig and finishes at once
 * if it is absent. Otherwise it starts a 3 s status poll, a 1 s elapsed-time counter and an XMPP
 * listener for conference messages that name this meeting. Tasks and the listener post what codes
 * 1 and 2 to MeetingHandler, which redraws the host and members or the message log on the UI
 * thread. An intent carrying launch value 5, the value passed to the contact picker, makes
 * onResume add the picked numbers and send them through AddMembersTask.
 */
package com.ralreno.oncon.app.cnf.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.GridViewInScrollView;
import com.ralreno.oncon.widget.HeadImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppConfig;
import unnamed.AppConfig2;
import unnamed.ChatMessageUtils;
import unnamed.ConferenceApi;
import unnamed.Group;
import unnamed.DateUtils;
import unnamed.ChatNameResolver;
import unnamed.InvitedMemberAdapter;
import unnamed.ImManager;
import unnamed.Item;
import unnamed.ItemListener;
import unnamed.Logger;
import unnamed.SelectionManager;
import unnamed.SelectionResult;
import unnamed.StringUtils;

/**
 * 会议详情
 */
public class MeetingActivity extends BaseActivity implements ItemListener, AdapterView.OnItemClickListener,
        SIXmppReceiveMessageListener {

    private HeadImageView hostHeadView;
    private TextView hostNameView, hostCoverView, startTimeView, messagesView, timingView;
    private GridViewInScrollView membersGridView;

    private ChatNameResolver meetingService;
    private ConferenceApi memberService;

    /**
     * Set by initData from AppConfig.findGroup and reassigned on every onItemsLoaded. The three
     * tasks and the refresh methods all read it.
     */
    private Group currentMeeting;
    /**
     * The current account's entry in the meeting, found by appKey. refreshMembers removes it so
     * the grid shows only the other members. It is null when the account is not in items.
     */
    private Item hostMember;

    //即时会议的id
    private String confId;

    /**
     * elapsedTimer drives the status poll and durationTimer drives the seconds counter. Both are
     * created in initServices, before onCreate can return early, so onDestroy can cancel them
     * without a null check.
     */
    private Timer elapsedTimer, durationTimer;
    private TimerTask statusTimerTask, durationTimerTask;
    private CloseMeetingTask endMeetingTask = new CloseMeetingTask();
    private AddMembersTask addMembersTask = new AddMembersTask();
    private EndMeetingTask refreshStatusTask = new EndMeetingTask();
    /**
     * Holds the numbers from the latest pick that the server has not yet confirmed. AddMembersTask
     * sends this list, and it is emptied only when the add tile is tapped again.
     */
    private List<Item> pendingMembers = new ArrayList<>();
    private List<Item> displayedMembers = new ArrayList<>();
    private InvitedMemberAdapter membersAdapter;

    /**
     * Conference messages for this meeting, newest first, because receiveMessage inserts each one
     * at index 0.
     */
    private ArrayList<String> messageLines = new ArrayList<String>();
    /**
     * Seconds shown in the timing view. initData seeds it from a digits-only description, and
     * durationTimerTask increments it.
     */
    private int elapsedSeconds = 0;

    /**
     * Holds the activity weakly so that queued messages do not keep a closed activity reachable.
     * It is created with the activity on the main thread, so handleMessage runs there. what 1
     * redraws the host and members; what 2 redraws the message log.
     */
    static class MeetingHandler extends Handler {
        WeakReference<MeetingActivity> activityRef;

        MeetingHandler(MeetingActivity activity) {
            activityRef = new WeakReference<MeetingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MeetingActivity activity = activityRef.get();
            if (msg.what == 1) {
                activity.refreshHostInfo();
                activity.refreshMembers();
            } else if (msg.what == 2) {
                activity.refreshMessages();
            }
        }
    }

    private MeetingHandler uiHandler = new MeetingHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();

        initViews();
        initServices();
        confId = getIntent().getStringExtra("confid");
        initData();
        // initData has already called finish when the meeting is missing. Returning here leaves
        // both timers unscheduled and statusTimerTask null, which onDestroy checks for.
        if (isFinishing()) {
            return;
        }
        // Every 3000 ms, starting at once, this runs EndMeetingTask to refresh the meeting status.
        // A RUNNING task makes the tick do nothing, and a FINISHED one is replaced, because an
        // AsyncTask runs only once.
        statusTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (refreshStatusTask != null) {
                    if (refreshStatusTask.getStatus() == AsyncTask.Status.RUNNING)
                        return;
                    else if (refreshStatusTask.getStatus() == AsyncTask.Status.FINISHED)
                        refreshStatusTask = new EndMeetingTask();
                    refreshStatusTask.execute();
                }
            }
        };
        elapsedTimer.scheduleAtFixedRate(statusTimerTask, 0, 3000);
        ImManager.getInstance().getConnection().addReceivedMessageListener(this);
        durationTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Incremented on the timer thread; only the view update is posted to the UI
                // thread.
                elapsedSeconds++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshElapsedTime();
                    }
                });
            }
        };
        durationTimer.scheduleAtFixedRate(durationTimerTask, 0, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not only the first, so picked contacts are handled when the
        // activity returns to the front. onNewIntent stores the newer intent for this check.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            handleLaunchExtras(bundle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both timers are cancelled, which also ends the status and duration tasks.
        if (statusTimerTask != null) {
            statusTimerTask.cancel();
        }
        elapsedTimer.cancel();
        durationTimer.cancel();
        ImManager.getInstance().getConnection().removeReceivedMessageListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in onResume would keep returning the first intent and miss
        // a later launch value.
        setIntent(intent);
    }

    /**
     * Adds the numbers picked through SelectionManager as new meeting members. The key and label
     * strings are comma-separated and parallel, so labels needs at least as many entries as keys.
     * The whole pick is refused if it would take the meeting past 16 items: 10 members plus 7
     * picked gives 17 and is refused, while 10 plus 6 gives exactly 16 and is accepted.
     */
    private void handleLaunchExtras(Bundle extras) {
        if (extras.containsKey("launch") && extras.getInt("launch") == 5) {
            SelectionResult result = SelectionManager.getInstance().toSelectionResult();
            if (!TextUtils.isEmpty(result.getKey())) {
                String[] slected = result.getKey().split(",");
                String[] labels = result.getLabel().split(",");
                boolean validNumber = false;
                if (slected != null && slected.length > 0) {
                    // This early return also skips the SelectionManager reset at the end, so the
                    // refused selection is still held.
                    if (slected.length + currentMeeting.items.size() > 16) {
                        toastToMessage(R.string.instant_meeting_atmost_memcount);
                        return;
                    }
                    for (int i = 0; i < slected.length; i++) {
                        // Each number is normalized before the duplicate lookup and is stored in
                        // that normalized form. A duplicate is announced with its label and
                        // skipped, and the remaining numbers are still added.
                        String strMobile = StringUtils.normalizeMobile(slected[i]);
                        if (currentMeeting.findItem(strMobile) != null) {
                            toastToMessage(getString(R.string.cnf_contact_number_exists) + ":" + labels[i]);
                            continue;
                        }
                        validNumber = true;
                        Item item = new Item();
                        item.id = strMobile;
                        // The item goes into the meeting at once, so the grid shows it before the
                        // server confirms. It also goes into pendingMembers for AddMembersTask.
                        currentMeeting.items.add(item);
                        pendingMembers.add(item);
                    }
                    if (validNumber) {
                        // Message 1 redraws the host and members. The progress dialog stays up
                        // until AddMembersTask's onResult hides it.
                        uiHandler.sendEmptyMessage(1);
                        showProgressDialog(R.string.wait, false);
                        // an AsyncTask can only be executed once
                        if (addMembersTask.getStatus() != AsyncTask.Status.PENDING) {
                            addMembersTask = new AddMembersTask();
                        }
                        addMembersTask.execute();
                    }
                }
            }
            // Reset after handling, so later resumes, which still see launch value 5 in the stored
            // intent, work from the reset selection rather than this one.
            SelectionManager.getInstance().reset();
        }
    }

    public void initLayout() {
        setContentView(R.layout.activity_new_instantmeeting_in);
    }

    public void initViews() {
        hostHeadView = (HeadImageView) findViewById(R.id.host_head);
        hostNameView = (TextView) findViewById(R.id.host_name);
        hostCoverView = (TextView) findViewById(R.id.host_cover);
        startTimeView = (TextView) findViewById(R.id.start_time);
        timingView = (TextView) findViewById(R.id.timing);
        membersGridView = (GridViewInScrollView) findViewById(R.id.meeting_members);
        membersGridView.setOnItemClickListener(this);
        messagesView = (TextView) findViewById(R.id.msgs);
        messagesView.setMovementMethod(new ScrollingMovementMethod());
        membersAdapter = new InvitedMemberAdapter(this, displayedMembers);
        membersGridView.setAdapter(membersAdapter);
    }

    private void initServices() {
        memberService = new ConferenceApi();
        meetingService = new ChatNameResolver(this);
        elapsedTimer = new Timer();
        durationTimer = new Timer();
    }

    private void initData() {
        AppConfig.getInstance().appKey = AccountData.getInstance().getBindphonenumber();
        currentMeeting = AppConfig.getInstance().findGroup(confId);
        // Also reached from onItemsLoaded, so a meeting that has dropped out of the synced groups
        // closes this screen.
        if (currentMeeting == null) {
            finish();
            return;
        }
        // Only a non-empty, all-digits description seeds the counter; for example, "120" starts it
        // at 120 s. Otherwise the counter keeps its current value.
        if (!TextUtils.isEmpty(currentMeeting.description) && TextUtils.isDigitsOnly(currentMeeting.description)) {
            elapsedSeconds = Integer.parseInt(currentMeeting.description);
        }
        refreshHostInfo();
        refreshMembers();
        startTimeView.setText(currentMeeting.type);
        refreshElapsedTime();
    }

    private void refreshMessages() {
        StringBuffer buffer = new StringBuffer();
        // Joins the lines with newline separators and no trailing newline, so ["b", "a"] becomes
        // "b\na".
        int i = 0, c = messageLines.size();
        for (String msg : messageLines) {
            buffer.append(msg);
            if (i++ != c - 1)
                buffer.append("\n");
        }
        messagesView.setText(buffer.toString());
    }

    private void refreshHostInfo() {
        hostHeadView.setMobile(AppConfig.getInstance().appKey);
        hostNameView.setText(meetingService.getDisplayName(AppConfig.getInstance().appKey));
        // Looked up by the same appKey used for the head image and name, so the host shown is the
        // current account's own entry.
        hostMember = currentMeeting.findItem(AppConfig.getInstance().appKey);
        if (hostMember != null && hostMember.isDefaultCode()) {
            hostCoverView.setVisibility(View.VISIBLE);
        } else {
            hostCoverView.setVisibility(View.GONE);
        }
    }

    private void refreshMembers() {
        displayedMembers.clear();
        displayedMembers.addAll(currentMeeting.items);
        // remove(null) does nothing, so when the account is not in items, all members stay
        // visible.
        displayedMembers.remove(hostMember);
        membersAdapter.notifyDataSetChanged();
    }

    private void refreshElapsedTime() {
        // An empty description shows --:-- even while the counter keeps ticking. Otherwise seconds
        // are converted to milliseconds; for example, 75 s is passed as 75000.
        if (TextUtils.isEmpty(currentMeeting.description)) {
            timingView.setText("--:--");
            return;
        }
        timingView.setText(DateUtils.formatDuration(elapsedSeconds * 1000));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (R.id.hide == v.getId()) {
            finish();
        } else if (R.id.end == v.getId()) {
            // Uses the same single-run guard as the status poll. The progress dialog is shown even
            // when a close is already RUNNING, and CloseMeetingTask's onResult hides it.
            if (endMeetingTask != null) {
                if (endMeetingTask.getStatus() == AsyncTask.Status.RUNNING)
                    return;
                else if (endMeetingTask.getStatus() == AsyncTask.Status.FINISHED)
                    endMeetingTask = new CloseMeetingTask();
                endMeetingTask.execute();
            }
            showProgressDialog(R.string.wait, false);
        } else if (R.id.head_FL == v.getId()) {
            Intent in = new Intent(this, MeetingMemberActivity.class);
            in.putExtra("confid", currentMeeting.id);
            // Opens the member screen for the current account's own number.
            in.putExtra("memberid", AccountData.getInstance().getBindphonenumber());
            overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
            startActivity(in);
        }
    }

    class CloseMeetingTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return close(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onResult(result);
        }

        protected String close(String... params) {
            try {
                return "" + memberService.closeMeeting(currentMeeting.id, AppConfig.getInstance()).ordinal();
            } catch (Exception e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            }
            return "";
        }

        /**
         * Hides the dialog first. On "0", the screen finishes and each registered listener gets
         * onItemAdded with this meeting, which in InstantMeetingNewActivity redraws the list and
         * starts a sync. Errors thrown by listeners are printed and skipped. Any other result,
         * including "" from an exception, shows a failure toast.
         */
        protected void onResult(String result) {
            hideProgressDialog();
            if ("0".equals(result)) {
                MeetingActivity.this.finish();
                try {
                    for (ItemListener listener : AppConfig.getInstance().listeners) {
                        try {
                            listener.onItemAdded(currentMeeting);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                toastToMessage(R.string.fail);
            }
        }
    }

    @Override
    public void onItemsLoaded(List<Group> items) {
        // Called when a sync reports loaded groups. initData re-reads the meeting, re-seeds the
        // counter from its description and redraws, or finishes if the meeting is gone.
        initData();
    }

    @Override
    public void onItemAdded(Group conference) {
    }

    @Override
    public void onItemRemoved(Group conference) {
    }

    @Override
    public void onItemUpdated(Group conference) {

    }

    @Override
    public void viewMessage(String sender, ArrayList<SIXmppMessage> arrayMessage) {
    }

    @Override
    public void receiveMessage(String fromJID, SIXmppMessage sIXmppMessage) {
        if (SIXmppMessage.ContentType.TYPE_CONFERENCE == sIXmppMessage.contentType) {
            // The marker must appear after the first character, since indexOf must return more
            // than 0; messages for other meetings are ignored. The line is built here but drawn
            // through message 2 on the handler's thread.
            if (sIXmppMessage.textContent.indexOf("confid=" + confId) > 0) {
                messageLines.add(0, ChatMessageUtils.instantMeetingText(sIXmppMessage));
                uiHandler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the add tile. It clears the previous pick's pendingMembers and, while the
        // meeting is below the 16-member cap, opens the contact picker with the launch value 5
        // that handleLaunchExtras later checks. Other positions open the member screen with the id
        // at that position in currentMeeting.items.
        if (position == 0) {
            pendingMembers.clear();
            if (currentMeeting.items.size() >= 16) {
                toastToMessage(R.string.instant_meeting_atmost_memcount);
                return;
            }
            Intent intent = new Intent(this, ContactMsgCenterActivity.class);
            intent.putExtra("launch", 5);
            intent.putExtra("enterence", MeetingActivity.class.getName());
            startActivity(intent);
        } else {
            Intent in = new Intent(this, MeetingMemberActivity.class);
            in.putExtra("confid", currentMeeting.id);
            in.putExtra("memberid", currentMeeting.items.get(position).id);
            overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
            startActivity(in);
        }
    }

    class AddMembersTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return add(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onResult(result);
        }

        protected String add(String... params) {
            try {
                // Sends only the numbers from the latest pick. As in the other tasks, an exception
                // is logged and returns "", which counts as a failure.
                return "" + memberService.addMembers(pendingMembers, currentMeeting, AppConfig.getInstance()).ordinal();
            } catch (Exception e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            }
            return "";
        }

        /**
         * Hides the dialog shown by handleLaunchExtras. On success, message 1 redraws the grid
         * again.
         */
        protected void onResult(String result) {
            hideProgressDialog();
            if ("0".equals(result)) {
                uiHandler.sendEmptyMessage(1);
            } else {
                toastToMessage(R.string.fail);
            }
        }
    }

    /**
     * Run by the status poll every 3 s to refresh currentMeeting from the server.
     */
    class EndMeetingTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return refreshStatus(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onResult(result);
        }

        protected String refreshStatus(String... params) {
            try {
                return "" + memberService.refreshStatus(currentMeeting, AppConfig.getInstance()).ordinal();
            } catch (Exception e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            }
            return "";
        }

        /**
         * On "0", listeners get onItemUpdated (InstantMeetingNewActivity's version is empty) and
         * message 1 redraws. Any other result shows a toast, so a poll that keeps failing toasts
         * once on every 3 s tick.
         */
        protected void onResult(String result) {
            if ("0".equals(result)) {
                for (ItemListener listener : AppConfig.getInstance().listeners) {
                    try {
                        listener.onItemUpdated(currentMeeting);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                uiHandler.sendEmptyMessage(1);
            } else {
                toastToMessage(R.string.fail);
            }
        }
    }
}
