/*
 * Shows one conference member's card and lets the user mute or unmute, call, or remove that
 * member. onCreate binds the views, creates the ConferenceApi and AudioRouter, and adds the
 * activity to AppConfig's listeners. loadMeeting then resolves the conference and member from the
 * "confid" and "memberid" extras and sets which actions are visible. Each action runs on an
 * AsyncTask that calls ConferenceApi and turns the returned value's ordinal into a string, and "0"
 * counts as success. The listener added in initData is removed in onDestroy, and onItemUpdated
 * re-runs loadMeeting so the card follows changes to the conference.
 */
package com.ralreno.oncon.app.cnf.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.ChatSessionManager;
import unnamed.AudioRouter;
import unnamed.ConferenceApi;
import unnamed.Group;
import unnamed.ContactNameResolver;
import unnamed.ItemListener;
import unnamed.LogTags;
import unnamed.Logger;
import unnamed.Item;

public class MeetingMemberActivity extends BaseActivity implements ItemListener, AdapterView.OnItemClickListener{

	private RelativeLayout memberOpLayout;
	private LinearLayout muteLayout, callLayout, speakerLayout, deleteLayout;
	/**
	 * Square size for the operation panel, shared by width and height so the panel stays square on
	 * any screen.
	 */
	private RelativeLayout.LayoutParams layoutParams;
	private HeadImageView headImage;
	private TextView nameText;
	private ImageView muteImage;
	private TextView coverText;

	private ContactNameResolver contactResolver;
	private ConferenceApi conferenceOperator;
	private Group conference;
	private Item member;

	private AudioRouter speakerToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout();
		findViews();
		initData();
		loadMeeting();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppConfig.getInstance().listeners.remove(this);
	}

	public void setLayout() {
		setContentView(R.layout.activity_new_instantmeeting_member);
	}

	public void findViews() {
		memberOpLayout = (RelativeLayout) findViewById(R.id.mem_op);
		muteLayout = (LinearLayout) findViewById(R.id.mute_ll);
		callLayout = (LinearLayout) findViewById(R.id.call_ll);
		speakerLayout = (LinearLayout) findViewById(R.id.speaker_ll);
		deleteLayout = (LinearLayout) findViewById(R.id.del_ll);
		// Side length is screen width minus the dp52 dimension. For example, a 1080 px wide screen
		// with dp52 at 156 px gives a 924 by 924 panel, centred by the rule below.
		layoutParams = new RelativeLayout.LayoutParams(BaseActivity.screenWidth - getResources().getDimensionPixelSize(R.dimen.dp52), BaseActivity.screenWidth - getResources().getDimensionPixelSize(R.dimen.dp52));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		memberOpLayout.setLayoutParams(layoutParams);
		headImage = (HeadImageView) findViewById(R.id.head);
		nameText = (TextView) findViewById(R.id.name);
		muteImage = (ImageView) findViewById(R.id.mute_iv);
		coverText = (TextView) findViewById(R.id.cover);
	}

	private void initData() {
		conferenceOperator = new ConferenceApi();
		contactResolver = ChatSessionManager.getInstance().getContactHelper();
		speakerToggle = new AudioRouter(this);
		// Registration lets AppConfig call onItemAdded, onItemUpdated and the other callbacks.
		// onDestroy removes it again.
		AppConfig.getInstance().listeners.add(this);

	}

	private void loadMeeting() {
		// appKey must hold the bound phone number before updateDeleteVisibility runs, because that
		// method compares it with the member id.
		AppConfig.getInstance().appKey = AccountData.getInstance().getBindphonenumber();
		String confId = getIntent().getStringExtra("confid");
		this.conference = AppConfig.getInstance().findGroup(confId);
		// An unknown conference id closes the screen. The return keeps the member lookup from
		// running on a null group.
		if (conference == null) {
			finish();
			return;
		}
		String memberId = getIntent().getStringExtra("memberid");
		this.member = conference.findItem(memberId);
		// The same applies to a member id not found in the conference, for example after the
		// member has left and onItemUpdated reloads.
		if (member == null) {
			finish();
			return;
		}
		this.headImage.setMobile(memberId);
		this.nameText.setText(contactResolver.getDisplayName(memberId));
		updateCoverVisibility();
		updateCallVisibility();
		updateMuteVisibility();
		updateDeleteVisibility();
		// The speaker row is hidden on every load, so its click branch is reached only if the row
		// is made visible elsewhere.
		hideSpeakerLayout();
	}

	private void updateCoverVisibility() {
		if (member.isCover()) {
			coverText.setVisibility(View.VISIBLE);
		} else {
			coverText.setVisibility(View.GONE);
		}
	}

	private void updateCallVisibility() {
		if (member.isCallable()) {
			callLayout.setVisibility(View.VISIBLE);
		} else {
			callLayout.setVisibility(View.GONE);
		}
	}

	private void updateMuteVisibility() {
		// Mute is offered only for a member that is neither cover nor callable. The icon shows the
		// member's current muted state, so a muted member shows ic_conf_mute_on.
		if (member.isCover() || member.isCallable()) {
			muteLayout.setVisibility(View.GONE);
		} else {
			muteLayout.setVisibility(View.VISIBLE);
			if (member.isMuted()) {
				muteImage.setImageResource(R.drawable.ic_conf_mute_on);
			} else {
				muteImage.setImageResource(R.drawable.ic_conf_mute_off);
			}
		}
	}

	private void updateDeleteVisibility() {
		// Hides the delete action on the local user's own entry, matched by comparing the bound
		// phone number with the member id.
		if (AppConfig.getInstance().appKey.equals(member.id)) {
			deleteLayout.setVisibility(View.GONE);
		} else {
			deleteLayout.setVisibility(View.VISIBLE);
		}
	}

	private void hideSpeakerLayout() {
		speakerLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (R.id.topLayout == v.getId()) {
			finish();
		} else if (R.id.mute_ll == v.getId()) {
			showProgressDialog(R.string.wait, false);
			new MuteMemberTask().execute();
		} else if (R.id.del_ll == v.getId()) {
			showProgressDialog(R.string.wait, false);
			new DeleteMemberTask().execute();
		} else if (R.id.speaker_ll == v.getId()) {
			// Toggles audio output: speaker on switches to the earpiece, otherwise to the speaker.
			if (speakerToggle.isSpeakerOn()) {
				speakerToggle.enableEarpiece();
			} else {
				speakerToggle.enableSpeaker();
			}
		} else if (R.id.call_ll == v.getId()) {
			showProgressDialog(R.string.wait, false);
			new CallMemberTask().execute();
		}
	}

	@Override
	public void onItemsLoaded(List<Group> items) {
	}

	@Override
	public void onItemAdded(Group item) {
		// Compared by reference, so only the exact Group instance this screen resolved in
		// loadMeeting triggers the toast and close.
		if (item == conference) {
			toastToMessage(R.string.instant_meeting_ended);
			finish();
		}
	}

	@Override
	public void onItemRemoved(Group item) {
	}

	@Override
	public void onItemUpdated(Group item) {
		if (item == conference) {
			loadMeeting();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A position equal to the member count is the slot after the last member. Tapping it opens
		// ContactMsgCenterActivity with launch 5.
		if (position == conference.items.size()) {
			Intent intent = new Intent(MeetingMemberActivity.this, ContactMsgCenterActivity.class);
			intent.putExtra("launch", 5);
			startActivity(intent);
		}
	}

	class MuteMemberTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return toggleMute(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onMuteResult(result);
		}

		protected String toggleMute(String... params) {
			try {
				// Picks unmute when the member is muted and mute otherwise. Any exception logs and
				// returns "", which onMuteResult treats as failure.
				return (member.isMuted()
						? conferenceOperator.unmuteMember(conference, member, AppConfig.getInstance())
						: conferenceOperator.muteMember(conference, member, AppConfig.getInstance())).ordinal() + "";
			} catch (Exception e) {
				Logger.error(LogTags.logTag, e.getMessage(), e);
			}
			return "";
		}

		protected void onMuteResult(String result) {
			hideProgressDialog();
			if ("0".equals(result)) {
				// On success the icon is redrawn from member.isMuted() as it reads now.
				updateMuteVisibility();
			} else {
				toastToMessage(R.string.fail);
			}
		}
	}

	class CallMemberTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return callMember(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onCallResult(result);
		}

		protected String callMember(String... params) {
			try {
				// callMembers takes a list, so the single member is wrapped in a one-item list.
				List<Item> callMembers = new ArrayList<Item>();
				callMembers.add(member);
				return conferenceOperator.callMembers(callMembers, conference, AppConfig.getInstance()).ordinal() + "";
			} catch (Exception e) {
				Logger.error(LogTags.logTag, e.getMessage(), e);
			}
			return "";
		}

		protected void onCallResult(String result) {
			hideProgressDialog();
			if (!"0".equals(result)) {
				toastToMessage(R.string.fail);
			}
		}
	}

	class DeleteMemberTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return deleteMember(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onDeleteResult(result);
		}

		protected String deleteMember(String... params) {
			try {
				return conferenceOperator.deleteMember(conference, member, AppConfig.getInstance()).ordinal() + "";
			} catch (Exception e) {
				Logger.error(LogTags.logTag, e.getMessage(), e);
			}
			return "";
		}

		protected void onDeleteResult(String result) {
			hideProgressDialog();
			if ("0".equals(result)) {
				// After a successful removal the card has nothing left to show, so the screen
				// closes. Any other result keeps it open with a failure toast.
				MeetingMemberActivity.this.finish();
			} else {
				toastToMessage(R.string.fail);
			}
		}
	}
}
