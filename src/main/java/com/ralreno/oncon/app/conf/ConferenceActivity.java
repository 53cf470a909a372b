package com.ralreno.oncon.app.conf;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.oncon.app.im.ui.IMGroupVideoConfMemInviteActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import net.ossrs.yasea.SrsCameraView;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AppConfig2;
import unnamed.CallManager;
import unnamed.ChatSessionManager;
import unnamed.ConfInfo;
import unnamed.ContactNameResolver;
import unnamed.ImGroupInfo;
import unnamed.LiveMember;
import unnamed.PinyinUtils;
import unnamed.ServiceResult;
import unnamed.VideoConferenceService;

/**
 * 视频会议：群组的视频会议室（SIP 呼叫 "2*"/"3*" + 群号）。上方是通话状态，中间是正在推流的成员的视频，
 * 下方是成员条和控制条（静音、扬声器、推流、摄像头、挂断）；可邀请成员、打开直播列表。
 * Opened by the action R.string.action_conf: extras ROOMID (the group), or launch 24 with
 * members (the contacts picked to invite); without ROOMID the room of the current call is used.
 * The screen closes when the call ends.
 */
public class ConferenceActivity extends BaseActivity implements LinphoneCoreListener.LinphoneCallStateListener {

    /** ControlPannel.openLiveList's request; the list answers the chosen member's mobile. */
    public static final int REQUEST_LIVE_LIST = 24;

    ConfInfo conf;
    StatusPannel statusPannel;
    VideoPannel videoPannel;
    MembersPannel membersPannel;
    ControlPannel controlPannel;
    private ContactNameResolver names;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String room = roomOf(getIntent());
        if (TextUtils.isEmpty(room)) {
            finish();
            return;
        }
        setContentView(R.layout.app_conf);
        statusPannel = (StatusPannel) findViewById(R.id.conf_status);
        videoPannel = (VideoPannel) findViewById(R.id.conf_video);
        membersPannel = (MembersPannel) findViewById(R.id.conf_members);
        controlPannel = (ControlPannel) findViewById(R.id.conf_control);
        names = new ContactNameResolver(this);

        conf = new ConfInfo();
        conf.id = room;
        conf.pushUrl = AppConfig2.confPushUrl;
        ImGroupInfo group = ChatSessionManager.getInstance().getGroup(room);
        if (group != null) {
            addMembers(group.owners);
            addMembers(group.members);
        }
        addMembers(pickedMembers(getIntent()));
        if (group == null || group.members == null || group.members.isEmpty()) {
            queryGroupMembers(room);
        }

        membersPannel.setConf(conf);
        controlPannel.setConf(conf);
        controlPannel.setCameraView((SrsCameraView) findViewById(R.id.conf_camera));
        controlPannel.transmitListener = new ControlPannel.TransmitToggleListener() {
            @Override
            public void onTransmitToggled(boolean transmitEnabled) {
                setLive(AccountData.getInstance().getUsername(), transmitEnabled);
            }
        };
        controlPannel.applyStoredState();
        videoPannel.post(new Runnable() {
            @Override
            public void run() {
                videoPannel.setConf(conf);
            }
        });

        LinphoneCore core = CallManager.getCoreIfAvailable();
        if (core != null) {
            core.addListener(this);
            LinphoneCall call = core.getCurrentCall();
            showStatus(call == null ? null : call.getState());
        } else {
            showStatus(null);
        }
    }

    /** The group's members not yet on this phone: asked of the server, as the group's settings ask. */
    private void queryGroupMembers(final String room) {
        new Thread() {
            @Override
            public void run() {
                try {
                    unnamed.ImManager.getInstance().getGroupChatManager().chatroom_members_query(room);
                } catch (Exception e) {
                    android.util.Log.e(AppConfig2.logTag, e.getMessage(), e);
                }
                final ImGroupInfo group = ChatSessionManager.getInstance().getGroup(room);
                if (group == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            addMembers(group.owners);
                            addMembers(group.members);
                            membersPannel.refresh();
                            showStatus(currentState());
                        }
                    }
                });
            }
        }.start();
    }

    /** The group of the extras, else of the current group video call ("2*"/"3*" + group[*...]). */
    private String roomOf(Intent intent) {
        String room = intent.getStringExtra("ROOMID");
        if (!TextUtils.isEmpty(room)) {
            return room;
        }
        if (conf != null) {
            return conf.id;
        }
        LinphoneCore core = CallManager.getCoreIfAvailable();
        LinphoneCall call = core == null ? null : core.getCurrentCall();
        if (call == null) {
            return null;
        }
        String identity = call.getDirection() == CallDirection.Incoming
                ? call.getCallLog().getFrom().getUserName() : call.getCallLog().getTo().getUserName();
        if (identity == null || !(identity.startsWith("2*") || identity.startsWith("3*"))) {
            return null;
        }
        String rest = identity.substring(2);
        int star = rest.indexOf('*');
        return star > 0 ? rest.substring(0, star) : rest;
    }

    @SuppressWarnings("unchecked")
    private static List<String> pickedMembers(Intent intent) {
        List<String> mobiles = new ArrayList<String>();
        Serializable picked = intent.getSerializableExtra("members");
        if (intent.getIntExtra("launch", 0) == 24 && picked instanceof HashMap) {
            mobiles.addAll(((HashMap<String, Object>) picked).keySet());
        }
        return mobiles;
    }

    private void addMembers(List<String> mobiles) {
        if (mobiles == null) {
            return;
        }
        for (String mobile : mobiles) {
            if (TextUtils.isEmpty(mobile) || find(conf.members, mobile) != null) {
                continue;
            }
            LiveMember member = new LiveMember();
            member.mobile = mobile;
            member.name = names.getDisplayName(mobile);
            if (TextUtils.isEmpty(member.name)) {
                member.name = mobile;
            }
            member.searchKey = PinyinUtils.toPinyin(member.name).toLowerCase();
            conf.members.add(member);
        }
    }

    private static LiveMember find(List<LiveMember> list, String mobile) {
        for (LiveMember m : list) {
            if (mobile.equals(m.mobile)) {
                return m;
            }
        }
        return null;
    }

    /** A member's stream starts or stops: it plays from the push address under the member's name. */
    void setLive(String mobile, boolean live) {
        LiveMember member = find(conf.members, mobile);
        if (member == null) {
            addMembers(java.util.Collections.singletonList(mobile));
            member = find(conf.members, mobile);
        }
        conf.videoMembers.remove(member);
        member.videoUrl = live ? conf.pushUrl + mobile : null;
        if (live) {
            conf.videoMembers.add(member);
        }
        videoPannel.setConf(conf);
        membersPannel.refresh();
        showStatus(currentState());
    }

    private LinphoneCall.State currentState() {
        LinphoneCore core = CallManager.getCoreIfAvailable();
        LinphoneCall call = core == null ? null : core.getCurrentCall();
        return call == null ? null : call.getState();
    }

    /** The call's state and the members and streams in the room, in StatusPannel. */
    void showStatus(LinphoneCall.State state) {
        int text;
        if (state == LinphoneCall.State.StreamsRunning || state == LinphoneCall.State.Connected
                || state == LinphoneCall.State.CallUpdating) {
            text = R.string.conf_status_running;
        } else if (state == LinphoneCall.State.IncomingReceived || state == LinphoneCall.State.OutgoingInit
                || state == LinphoneCall.State.OutgoingProgress || state == LinphoneCall.State.OutgoingRinging) {
            text = R.string.conf_status_calling;
        } else {
            text = R.string.conf_status_ended;
        }
        statusPannel.statusView.setText(getString(text, conf.members.size(), conf.videoMembers.size()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        final List<String> picked = pickedMembers(intent);
        if (picked.isEmpty()) {
            return;
        }
        showProgressDialog(R.string.wait, false);
        new Thread() {
            @Override
            public void run() {
                final ServiceResult result = new VideoConferenceService(ConferenceActivity.this).createVideoConference(
                        TextUtils.join(",", picked), conf.id, MyApplication.getInstance().appPreferences.getEnterCode());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        if ("0".equals(result.getCode())) {
                            addMembers(picked);
                            membersPannel.refresh();
                            showStatus(currentState());
                            toastToMessage(R.string.success);
                        } else {
                            toastToMessage(R.string.fail);
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.conf_invite) {
            Intent intent;
            if (ChatSessionManager.getInstance().getGroup(conf.id) != null) {
                intent = new Intent(this, IMGroupVideoConfMemInviteActivity.class);
                intent.putExtra("groupId", conf.id);
                intent.putExtra("channel", "confin");
            } else {
                intent = new Intent(this, ContactMsgCenterActivity.class);
                intent.putExtra("launch", 24);
            }
            startActivity(intent);
        } else if (id == R.id.conf_live_list) {
            controlPannel.openLiveList(conf.id);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LIVE_LIST && resultCode == RESULT_OK && data != null) {
            // the chosen member's video moves to the first, largest player
            LiveMember chosen = find(conf.videoMembers, String.valueOf(data.getStringExtra("mobile")));
            if (chosen != null) {
                conf.videoMembers.remove(chosen);
                conf.videoMembers.add(0, chosen);
                videoPannel.setConf(conf);
            }
        }
    }

    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, final LinphoneCall.State state, String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                showStatus(state);
                if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        LinphoneCore core = CallManager.getCoreIfAvailable();
        if (core != null) {
            core.removeListener(this);
        }
        if (videoPannel != null) {
            videoPannel.releaseAll();
            controlPannel.stopPreview();
        }
        super.onDestroy();
    }
}
