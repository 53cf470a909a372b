package com.ralreno.oncon;

import static com.ralreno.oncon.TestServers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralreno.oncon.activity.AppCenterNewFragmentActivity;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.app.attence.SignInActivity;
import com.ralreno.oncon.app.attence.SignOutActivity;
import com.ralreno.oncon.app.attence.SignResultActivity;
import com.ralreno.oncon.app.cnf.ui.CreateMeetingActivity;
import com.ralreno.oncon.app.cnf.ui.InstantMeetingActivity;
import com.ralreno.oncon.app.cnf.ui.InstantMeetingNewActivity;
import com.ralreno.oncon.app.cnf.ui.MeetingActivity;
import com.ralreno.oncon.app.cnf.ui.MeetingMemberActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PersonAppData;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import com.ralreno.oncon.api.core.sip.data.CallInfo;
import com.ralreno.oncon.app.conf.ConfLiveListActivity;
import com.ralreno.oncon.app.conf.ConferenceActivity;
import com.ralreno.oncon.app.conf.MembersPannel;
import com.ralreno.oncon.app.conf.VideoView;
import com.ralreno.oncon.app.im.ui.IMIntercomActivity;
import com.ralreno.oncon.app.im.ui.common.IMMessageIncallStatusBar;
import com.ralreno.oncon.app.sip.ui.IncallActivity;
import com.ralreno.oncon.app.sip.ui.IncomingCallActivity;
import com.ralreno.oncon.app.sip.util.RhtxService;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;

import unnamed.CallHelper;
import unnamed.CallManager;
import unnamed.ChatSessionManager;
import unnamed.ChatMessageUtils;
import unnamed.ImGroupInfo;
import unnamed.CallHelperImpl;

import com.ralreno.onconference.core.CoreImpl;
import com.ralreno.onconference.data.ConferenceData;
import com.ralreno.onconference.data.ConferenceDataType;
import com.ralreno.onconference.data.ConferenceMemberDataType;
import unnamed.AppConfig;
import unnamed.Group;
import unnamed.Item;
import unnamed.SelectionManager;

/**
 * The conference part's jobs as user 13800000005 (陈静, enterprise 10002) runs them against the
 * backend stand-in and the SIP stand-in: attendance, instant meetings, the phone conference, calls
 * and the group video conference.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceJobsTest {
    static final String MOBILE = "13800000005";

    private final List<org.robolectric.android.controller.ServiceController<?>> services = new ArrayList<>();
    private Backend backend;
    private Application app;

    @Before
    public void signIn() throws Exception {
        backend = TestServers.backend();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        login(MOBILE);
    }

    /**
     * Signs in on the login screen and waits for the login's end, the main screen (its thread signs
     * the IM engine in first: left running, its main screen would come amid a test's screens, and
     * its IM login, still under way, would make the next test's login answer at once, unconnected);
     * the app center's company is enterprise 10002.
     */
    private void login(String mobile) throws InterruptedException {
        LoginActivity screen = open(LoginActivity.class, null);
        pressLogin(screen, mobile, PASSWORD);
        started(screen, com.ralreno.oncon.activity.FragmentMainActivity.class);
        MyApplication.getInstance().appPreferences.setEnterCode("10002");
    }

    @After
    public void closeScreens() {
        TestServers.closeScreens();
        for (org.robolectric.android.controller.ServiceController<?> s : services) {
            s.destroy();
        }
        services.clear();
        signOutIm();
    }

    /** The directory sync that the login started, run to its end (the names the meeting screen shows). */
    private void syncDirectory() throws Exception {
        Intent sync = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            sync = com.ralreno.oncon.service.SynService.class.getName().equals(i.getComponent().getClassName()) ? i : sync;
        }
        if (sync == null) {
            unnamed.AppUtil.startSynServiceWithAlerts(false, false);
            sync = shadowOf(app).getNextStartedService();
        }
        boolean[] done = {false};
        android.content.BroadcastReceiver end = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done[0] |= !"-2".equals(intent.getStringExtra("sync_result"));
            }
        };
        android.support.v4.content.LocalBroadcastManager.getInstance(app).registerReceiver(end,
                new android.content.IntentFilter(unnamed.UserAccountManager.ACTION_SYNC_FINISHED));
        services.add(Robolectric.buildService(com.ralreno.oncon.service.SynService.class, sync).create().startCommand(0, 1));
        try {
            await(() -> done[0]);
        } finally {
            android.support.v4.content.LocalBroadcastManager.getInstance(app).unregisterReceiver(end);
        }
    }

    // ------------------------------------------------------------------ jobs

    /** Job 1: two users clock in and out from the app center's apps; the result screen has the server's time and place. */
    @Test
    @org.robolectric.annotation.Config(shadows = MediaJobsTest.Places.class)
    public void clockInAndOutFromTheAppCenter() throws Exception {
        android.location.Address hq = new android.location.Address(java.util.Locale.CHINA);
        hq.setAddressLine(0, "总部大楼");
        MediaJobsTest.Places.known = java.util.Collections.singletonList(hq);
        for (String mobile : new String[] {MOBILE, "13800000001"}) {
            if (!mobile.equals(MOBILE)) {
                login(mobile);
            }
            Intent in = appCenterApp("上班打卡");
            assertEquals(SignInActivity.class.getName(), in.getComponent().getClassName());
            fix(116.397128, 39.916527);
            SignInActivity signIn = open(SignInActivity.class, in);
            await(() -> !android.text.TextUtils.isEmpty((String) field(signIn, "longitude")));
            assertEquals("总部大楼", ((TextView) signIn.findViewById(R.id.signin_TV_loctitle)).getText().toString());
            signIn.findViewById(R.id.signin_TV_signin).performClick();
            Intent result = awaitStarted(signIn, SignResultActivity.class);
            assertTrue(result.getBooleanExtra("isSuccess", false));
            assertTrue(result.getBooleanExtra("isSignIn", false));
            assertFalse(result.getStringExtra("signTime").isEmpty());
            JsonObject kept = lastSign(mobile);
            assertEquals("1", str(kept, "type"));
            assertEquals("北京市东城区总部大楼", result.getStringExtra("signLoc"));
            assertEquals(str(kept, "signLoc"), result.getStringExtra("signLoc"));

            Intent out = appCenterApp("下班打卡");
            fix(116.40, 39.92);
            SignOutActivity signOut = open(SignOutActivity.class, out);
            await(() -> !android.text.TextUtils.isEmpty((String) field(signOut, "longitude")));
            signOut.findViewById(R.id.signout_TV_signout).performClick();
            result = awaitStarted(signOut, SignResultActivity.class);
            assertTrue(result.getBooleanExtra("isSuccess", false));
            assertFalse(result.getBooleanExtra("isSignIn", true));
            assertEquals("18:00", result.getStringExtra("planTime"));
            assertEquals("2", str(lastSign(mobile), "type"));
            open(SignResultActivity.class, result);
        }
    }

    /** Job 2: a meeting of three from the meeting list; one is muted, one removed, then it ends and the minutes drop. */
    @Test
    public void instantMeetingOfThreeWithOneMutedAndOneRemoved() throws Exception {
        Intent list = appCenterApp("会议室");
        InstantMeetingNewActivity meetings = open(InstantMeetingNewActivity.class, list);
        TextView minutes = meetings.findViewById(R.id.meeting_surplus_time_TV);
        await(() -> minutes.getText().length() > 0);
        long before = Long.parseLong(minutes.getText().toString());

        meetings.findViewById(R.id.start_meeting_Btn).performClick();
        CreateMeetingActivity create = open(CreateMeetingActivity.class, shadowOf(meetings).getNextStartedActivity());
        ((EditText) create.findViewById(R.id.confsubject)).setText("周例会");
        pick(create, CreateMeetingActivity.class, "13800000001,13800000002", "张伟,李娜");
        create.findViewById(R.id.submit).performClick();
        Intent meetingIntent = awaitStarted(create, MeetingActivity.class);
        String confId = meetingIntent.getStringExtra("confid");
        JsonObject kept = backend.store.find("instant_meetings", "id", confId);
        assertEquals("周例会", str(kept, "name"));
        assertEquals(3, kept.getAsJsonArray("items").size());

        syncDirectory();
        MeetingActivity meeting = open(MeetingActivity.class, meetingIntent);
        AdapterView<?> grid = meeting.findViewById(R.id.meeting_members);
        await(() -> grid.getAdapter().getCount() >= 3);
        Group group = AppConfig.getInstance().findGroup(confId);
        int zhang = group.items.indexOf(item("13800000001"));
        // the host and the members by their names in the enterprise's directory
        assertEquals("陈静", ((TextView) meeting.findViewById(R.id.host_name)).getText().toString());
        assertEquals("张伟", ((TextView) grid.getAdapter().getView(zhang, null, (android.view.ViewGroup) grid)
                .findViewById(R.id.name)).getText().toString());
        grid.getOnItemClickListener().onItemClick(grid, null, zhang, zhang);
        MeetingMemberActivity member = open(MeetingMemberActivity.class, shadowOf(meeting).getNextStartedActivity());
        member.findViewById(R.id.mute_ll).performClick();
        await(() -> "2".equals(state(confId, "13800000001")));

        int li = group.items.indexOf(item("13800000002"));
        grid.getOnItemClickListener().onItemClick(grid, null, li, li);
        MeetingMemberActivity second = open(MeetingMemberActivity.class, shadowOf(meeting).getNextStartedActivity());
        second.findViewById(R.id.del_ll).performClick();
        await(second::isFinishing);
        assertEquals(null, state(confId, "13800000002"));
        await(() -> group.findItem("13800000002") == null && group.findItem("13800000001").isMuted());

        meeting.findViewById(R.id.end).performClick();
        await(meeting::isFinishing);
        kept.addProperty("start", kept.get("end").getAsLong() - 120000);
        controller(meetings).pause().resume();
        await(() -> Long.parseLong(minutes.getText().toString()) == before - 2);
    }

    /** Job 2: a meeting's events come from conf@ to its members through XMPP, and the meeting screen's log shows them. */
    @Test
    public void meetingEventsFromConfShowInTheMeetingsLog() throws Exception {
        CreateMeetingActivity create = open(CreateMeetingActivity.class, null);
        ((EditText) create.findViewById(R.id.confsubject)).setText("项目评审");
        pick(create, CreateMeetingActivity.class, "13800000001", "张伟");
        create.findViewById(R.id.submit).performClick();
        Intent meetingIntent = awaitStarted(create, MeetingActivity.class);
        String confId = meetingIntent.getStringExtra("confid");
        MeetingActivity meeting = open(MeetingActivity.class, meetingIntent);
        AdapterView<?> grid = meeting.findViewById(R.id.meeting_members);
        await(() -> grid.getAdapter().getCount() >= 2);
        int zhang = AppConfig.getInstance().findGroup(confId).items.indexOf(item("13800000001"));
        grid.getOnItemClickListener().onItemClick(grid, null, zhang, zhang);
        open(MeetingMemberActivity.class, shadowOf(meeting).getNextStartedActivity()).findViewById(R.id.mute_ll).performClick();
        // the server's notice of the mute (type 33, subtype 6) from conf@ reaches the host's meeting
        // screen through the IM connection of the login (kept offline until it is up)
        TextView log = meeting.findViewById(R.id.msgs);
        await(() -> log.getText().toString().contains("张伟 被设为静音"));
    }

    /** Job 4: an incoming voice call is moved to the phone network (the app call ends, the dialer gets the number); a video call is taken as voice. */
    @Test
    public void incomingCallsSwitchedToThePhoneNetworkAndToVoice() throws Exception {
        startCallCore();
        LinphoneCore core = CallManager.getCore();
        LinphoneCall voice = core.receiveCall(new LinphoneAddress("13900000555", "127.0.0.1", "赵磊"), new LinphoneCallParams());
        IncomingCallActivity ringing = open(IncomingCallActivity.class, awaitStarted(app, IncomingCallActivity.class));
        ringing.findViewById(R.id.phone).performClick();
        android.app.AlertDialog ask = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            TextView message = d.isShowing() ? d.findViewById(android.R.id.message) : null;
            ask = message != null && ringing.getString(R.string.dialog_simcall).equals(message.getText().toString())
                    ? (android.app.AlertDialog) d : ask;
        }
        ask.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LinphoneCall.State.CallReleased, voice.getState());
        Intent dial = shadowOf(ringing).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000555", dial.getDataString());
        assertTrue(ringing.isFinishing());

        LinphoneCallParams withVideo = new LinphoneCallParams();
        withVideo.setVideoEnabled(true);
        LinphoneCall video = core.receiveCall(new LinphoneAddress("13900000556", "127.0.0.1", "钱敏"), withVideo);
        IncomingCallActivity second = open(IncomingCallActivity.class, awaitStarted(app, IncomingCallActivity.class));
        second.findViewById(R.id.phone).performClick();
        assertEquals(LinphoneCall.State.StreamsRunning, video.getState());
        assertFalse(video.getCurrentParamsCopy().getVideoEnabled());
        core.terminateCall(video);
    }

    /**
     * Job 3 and job 7: a phone conference of two from the app center. The member is signed out,
     * so the app call is missed; the phone call is answered; the member is hung up, the
     * conference ends and the balance is read. When the member signs in, the missed call shows in
     * the host's chat.
     */
    @Test
    public void phoneConferenceOfTwoThenTheMissedCallOnReturn() throws Exception {
        String away = user("139" + (10000000 + System.nanoTime() % 89999999), "吴昊");
        InstantMeetingActivity screen = open(InstantMeetingActivity.class, appCenterApp("即时会议"));
        screen.findViewById(R.id.add).performClick();
        // the picker comes back to this screen, not to a new one
        assertEquals(InstantMeetingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getStringExtra("enterence"));
        pick(screen, InstantMeetingActivity.class, away, "吴昊");
        ListView rows = screen.findViewById(R.id.mem_listview);
        assertEquals(1, rows.getAdapter().getCount());
        ConferenceDataType conf = ConferenceData.getInstance().getConference();
        ConferenceMemberDataType member = conf.getMemberByOnconid(away);
        screen.findViewById(R.id.submit).performClick();
        await(() -> conf.status == ConferenceDataType.Status.MEETING);
        JsonObject kept = backend.store.find("phone_conferences", "confid", conf.confid);
        assertEquals(MOBILE, str(kept, "host"));
        await(() -> backend.store.list("missed_calls").toString().contains(away)
                && member.status == ConferenceMemberDataType.Status.HUNGUP);
        JsonObject missed = last("missed_calls");
        assertEquals(away, str(missed, "callee"));
        assertEquals(MOBILE, str(missed, "caller"));

        View row = rows.getAdapter().getView(0, null, rows);
        row.findViewById(R.id.meeting_item_button_call).performClick();
        await(() -> member.status == ConferenceMemberDataType.Status.INCALL);
        await(() -> {
            CoreImpl.refreshConferenceStatus(conf, null);
            return member.memberid != null;
        });
        row.findViewById(R.id.meeting_item_button_hungup).performClick();
        JsonObject kick = kept.getAsJsonArray("members").get(0).getAsJsonObject();
        await(() -> "hungup".equals(str(kick, "state")));

        com.ralreno.onconference.data.AccountData account = com.ralreno.onconference.data.AccountData.getInstance();
        account.setBalance(null);
        screen.findViewById(R.id.submit).performClick();
        await(() -> kept.get("end").getAsLong() > 0 && account.getBalance() != null);
        assertEquals("299", account.getBalance());

        // job 7: the member comes back; the call core fetches what was missed
        unnamed.ImManager.destroy();
        TestServers.signIn(away, "123456");
        await(() -> com.ralreno.oncon.api.core.im.manager.ConnectionManager.getInstance().isConnected()
                && away.equals(com.ralreno.oncon.api.core.im.manager.ConnectionManager.getInstance().getUsername()));
        startCallCore();
        String id = "missed_" + MOBILE + "_" + str(missed, "calltime").replaceAll("\\D", "");
        await(() -> {
            com.ralreno.oncon.api.SIXmppMessage stored = com.ralreno.oncon.api.core.im.data.IMDataDB.getInstance()
                    .queryMessageOfThreadById(MOBILE, id);
            return stored != null && ChatMessageUtils.missedSipMsgInfo.equals(stored.textContent)
                    && stored.contentType == com.ralreno.oncon.api.SIXmppMessage.ContentType.TYPE_SIP_CALL;
        });
        assertTrue(backend.store.list("missed_calls").toString().indexOf(away) < 0);
        assertEquals(ChatMessageUtils.missedSipMsgInfo, ChatMessageUtils.getMessageTypeLabel(
                com.ralreno.oncon.api.core.im.data.IMDataDB.getInstance().queryMessageOfThreadById(MOBILE, id), null, false));

        // the host's card says the host is on the network (m1_network_get)
        com.ralreno.oncon.data.MemberData host = new com.ralreno.oncon.data.MemberData();
        host.mobile = MOBILE;
        host.name = "陈静";
        Activity card = open(com.ralreno.oncon.activity.ContactDetailActivity.class,
                new Intent(app, com.ralreno.oncon.activity.ContactDetailActivity.class).putExtra("memberToDetail", host));
        await(() -> card.findViewById(R.id.network).getVisibility() == View.VISIBLE);
    }

    /**
     * Job 4: a voice call placed to a registered user rings, is answered by the other side and is
     * hung up on the in-call screen; an incoming call is answered, another one rejected.
     */
    @Test
    public void callsPlacedAnsweredAndRejected() throws Exception {
        RhtxService service = startCallCore();
        LinphoneCore core = CallManager.getCore();
        Activity chat = open(CreateMeetingActivity.class, null);
        new CallHelperImpl(chat).connectCall("张伟", "13800000001", CallHelper.CallType.VOICE);
        Intent incall = awaitStarted(app, IncallActivity.class);
        LinphoneCall out = core.getCurrentCall();
        assertEquals("13800000001", out.getRemoteAddress().getUserName());
        await(() -> out.getState() == LinphoneCall.State.StreamsRunning);
        IncallActivity screen = open(IncallActivity.class, incall);
        screen.findViewById(R.id.incall_hangup).performClick();
        assertEquals(null, core.getCurrentCall());
        assertEquals(CallInfo.OpType.HANGUP, service.callInfo.opType);

        LinphoneCall in = core.receiveCall(new LinphoneAddress("13800000002", "127.0.0.1", "李娜"), new LinphoneCallParams());
        IncomingCallActivity ringing = open(IncomingCallActivity.class, awaitStarted(app, IncomingCallActivity.class));
        assertEquals(ringing.getString(R.string.sipcall_invite_voice_call),
                ((TextView) ringing.findViewById(R.id.calltype)).getText().toString());
        ringing.findViewById(R.id.accept).performClick();
        assertEquals(LinphoneCall.State.StreamsRunning, in.getState());
        open(IncallActivity.class, awaitStarted(ringing, IncallActivity.class)).findViewById(R.id.incall_hangup).performClick();
        assertEquals(null, core.getCurrentCall());

        LinphoneCall second = core.receiveCall(new LinphoneAddress("13800000003", "127.0.0.1", "王芳"), new LinphoneCallParams());
        IncomingCallActivity rejecting = open(IncomingCallActivity.class, awaitStarted(app, IncomingCallActivity.class));
        rejecting.findViewById(R.id.hangUp).performClick();
        assertEquals(LinphoneCall.State.CallReleased, second.getState());
        assertEquals(CallInfo.OpType.REJECT, service.callInfo.opType);
        assertTrue(rejecting.isFinishing());
    }

    /**
     * Job 6: the group video call of a group of three opens the conference screen with the
     * members; one more is invited through the picker, this device's video goes live and is
     * chosen in the live list, and hanging up ends the call and the screen.
     */
    @Test
    public void groupVideoConferenceOfThree() throws Exception {
        startCallCore();
        LinphoneCore core = CallManager.getCore();
        ImGroupInfo group = new ImGroupInfo();
        group.groupid = "vg" + System.nanoTime() % 1000000;
        group.name = "视频小组";
        group.owners = new ArrayList<>(java.util.Collections.singletonList(MOBILE));
        group.members = new ArrayList<>(java.util.Arrays.asList("13800000001", "13800000002"));
        ChatSessionManager.getInstance().addGroup(group);
        Activity chat = open(CreateMeetingActivity.class, null);
        new CallHelperImpl(chat).dispatchCall(group.name, group.groupid, CallHelper.CallType.VIDEO);
        Intent[] started = new Intent[1];
        await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            while (next != null && !app.getString(R.string.action_conf).equals(next.getAction())) {
                next = shadowOf(app).getNextStartedActivity();
            }
            started[0] = next;
            return next != null;
        });
        Intent confIntent = started[0];
        assertEquals(group.groupid, confIntent.getStringExtra("ROOMID"));
        assertTrue(core.getCurrentCall().getRemoteAddress().getUserName().endsWith("*" + group.groupid));

        ConferenceActivity conf = open(ConferenceActivity.class, confIntent);
        TextView status = conf.findViewById(R.id.statusTV);
        await(() -> status.getText().toString().equals(conf.getString(R.string.conf_status_running, 3, 0)));
        MembersPannel members = conf.findViewById(R.id.conf_members);
        assertEquals(3, members.getAdapter().getItemCount());

        java.util.HashMap<String, Object> picked = new java.util.HashMap<>();
        picked.put("13800000004", "赵磊");
        controller(conf).newIntent(new Intent(app.getString(R.string.action_conf)).putExtra("launch", 24).putExtra("members", picked));
        await(() -> members.getAdapter().getItemCount() == 4);
        JsonObject kept = backend.store.find("video_conferences", "room", group.groupid);
        assertTrue(kept.getAsJsonArray("invited").toString().contains("13800000004"));

        conf.findViewById(R.id.transmit).performClick();
        await(() -> status.getText().toString().equals(conf.getString(R.string.conf_status_running, 4, 1)));
        VideoView first = conf.findViewById(R.id.videoView);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(MOBILE, field(first, "mobile"));

        conf.findViewById(R.id.conf_live_list).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult list = shadowOf(conf).getNextStartedActivityForResult();
        ConfLiveListActivity live = open(ConfLiveListActivity.class, list.intent);
        ListView rows = live.findViewById(R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        shadowOf(conf).receiveResult(list.intent, shadowOf(live).getResultCode(), shadowOf(live).getResultIntent());

        conf.findViewById(R.id.hangUp).performClick();
        await(conf::isFinishing);
        assertEquals(null, core.getCurrentCall());
    }

    /**
     * Job 5: a chat's intercom opens its screen and session call ("1*" + the two numbers), which
     * the other side takes and the intercom server lists with its member; "hide" leaves the call
     * running and the in-call banner brings the screen back to the same session.
     */
    @Test
    public void intercomOfAChatHidesAndComesBack() throws Exception {
        // a user of this test only: its IM account is used by no other test at the same time
        String me = user("137" + (10000000 + System.nanoTime() % 89999999), "郑洁");
        // the login goes on to the main screen, which signs a new IM engine in (an earlier
        // user's engine logged out first, with its chat manager)
        unnamed.AppUtil.refreshImConnection();
        unnamed.ImManager.destroy();
        TestServers.signIn(me, "123456");
        await(() -> com.ralreno.oncon.api.core.im.manager.ConnectionManager.getInstance().isConnected()
                && me.equals(com.ralreno.oncon.api.core.im.manager.ConnectionManager.getInstance().getUsername())
                && unnamed.ImManager.getInstance().getConnection().getConnectionStatus() == 0);
        startCallCore();
        LinphoneCore core = CallManager.getCore();
        // from the chat with 张伟, whose session the intercom screen shows
        Activity chat = open(com.ralreno.oncon.app.im.ui.IMMessageListActivity.class, new Intent().putExtra("data", "13800000001"));
        new CallHelperImpl(chat).callIntercom("张伟", "13800000001", unnamed.ChatSession.ChatType.P2P);
        IMIntercomActivity screen = open(IMIntercomActivity.class, awaitStarted(chat, IMIntercomActivity.class));
        LinphoneCall call = core.getCurrentCall();
        assertEquals("1*" + me + "_13800000001", call.getRemoteAddress().getUserName());
        await(() -> call.getState() == LinphoneCall.State.StreamsRunning);
        // the intercom server's notice of the session (type 6 from 900@) shows its member: the caller
        android.widget.GridView members = screen.findViewById(R.id.im_intercom_mems_GV);
        await(() -> members.getAdapter() != null && members.getAdapter().getCount() == 1 && me.equals(members.getAdapter().getItem(0)));
        screen.findViewById(R.id.im_intercom_hide).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(call, core.getCurrentCall());

        new IMMessageIncallStatusBar(chat).performClick();
        Intent back = awaitStarted(chat, IMIntercomActivity.class);
        assertEquals("13800000001", back.getStringExtra("number"));
        assertEquals("P2P", back.getStringExtra("numType"));
        core.terminateCall(call);
    }

    // ------------------------------------------------------------------ helpers

    /** The intent the app center starts for the app named (the signed-in user's grid). */
    private Intent appCenterApp(String name) throws Exception {
        // the app list syncs once at a time: an earlier sign-in's sync ends first
        java.lang.reflect.Field sync = unnamed.AppDataSync.class.getDeclaredField("syncThread");
        sync.setAccessible(true);
        await(() -> {
            try {
                Thread running = (Thread) sync.get(null);
                return running == null || !running.isAlive();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        Activity center = open(AppCenterNewFragmentActivity.class, null);
        AdapterView<?> grid = grid(center);
        try {
            await(() -> position(grid, name) >= 0);
        } catch (AssertionError e) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                Object o = grid.getAdapter().getItem(i);
                sb.append(o instanceof PersonAppData ? ((PersonAppData) o).app_name : String.valueOf(o)).append(',');
            }
            throw new AssertionError("no " + name + " in " + sb, e);
        }
        tap(center, name);
        Intent next = shadowOf(center).getNextStartedActivity();
        return next != null ? next : shadowOf(app).getNextStartedActivity();
    }

    /** The contact picker (launch 5) hands the picked numbers back to the screen that opened it. */
    private void pick(Activity screen, Class<?> type, String mobiles, String names) {
        SelectionManager.getInstance().reset();
        String[] m = mobiles.split(",");
        String[] n = names.split(",");
        for (int i = 0; i < m.length; i++) {
            SelectionManager.getInstance().getSelectedMap().put(m[i], n[i]);
        }
        Intent back = new Intent(app, type);
        back.putExtra("launch", 5);
        controller(screen).newIntent(back);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Item item(String mobile) {
        Item item = new Item();
        item.id = mobile;
        return item;
    }

    /** A member's call state in the kept meeting, or null when no longer a member. */
    private String state(String confId, String mobile) {
        for (JsonElement e : backend.store.find("instant_meetings", "id", confId).getAsJsonArray("items")) {
            if (mobile.equals(str(e.getAsJsonObject(), "id"))) {
                return str(e.getAsJsonObject(), "value");
            }
        }
        return null;
    }

    private JsonObject lastSign(String mobile) {
        JsonObject sign = latest("sign_records", "mobile", mobile);
        assertNotNull("no sign record", sign);
        return sign;
    }

    /** The call core that the login starts (RhtxService after ServiceStartTask), registered at the server's host. */
    private RhtxService startCallCore() throws InterruptedException {
        // on Wi-Fi: the call screens refuse a 2G network
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
        org.robolectric.android.controller.ServiceController<RhtxService> c = Robolectric.buildService(RhtxService.class).create();
        services.add(c);
        try {
            await(() -> CallManager.registrationState == LinphoneCore.RegistrationState.RegistrationOk);
        } catch (AssertionError e) {
            throw new AssertionError("registration " + CallManager.registrationState + " of " + AccountData.getInstance().getBindphonenumber()
                    + " proxies " + CallManager.getCore().getProxyConfigList().length + " reachable " + CallManager.getCore().isNetworkReachable(), e);
        }
        return c.get();
    }

    private JsonObject last(String table) {
        JsonArray all = backend.store.list(table);
        return all.get(all.size() - 1).getAsJsonObject();
    }

    private static Intent awaitStarted(Context from, Class<?> screen) throws InterruptedException {
        return started(from, screen);
    }

}
