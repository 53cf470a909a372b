package com.ralreno.oncon.app.cnf.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.oncon.data.AccountData;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.AppConfig2;
import unnamed.ConferenceApi;
import unnamed.Group;
import unnamed.ItemListener;
import unnamed.Logger;
import unnamed.SelectionManager;
import unnamed.SelectionResult;
import unnamed.StringUtils;

/**
 * 发起即时会议：填写会议主题、从联系人中选择参会人员（最多 16 人，含自己），创建后进入会议详情。
 */
public class CreateMeetingActivity extends BaseActivity {

    private static final int MAX_MEMBERS = 16;

    private EditText subjectEdit;
    private TextView membersView;
    private final ArrayList<String> mobiles = new ArrayList<String>();
    private final ArrayList<String> names = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_create_meeting);
        subjectEdit = (EditText) findViewById(R.id.confsubject);
        membersView = (TextView) findViewById(R.id.members);
        findViewById(R.id.add).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        AppConfig.getInstance().appKey = AccountData.getInstance().getBindphonenumber();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getIntExtra("launch", 0) == 5) {
            addSelectedMembers();
        }
    }

    /** The contacts picked (launch 5), less those already chosen and the user himself. */
    private void addSelectedMembers() {
        SelectionResult result = SelectionManager.getInstance().toSelectionResult();
        if (!TextUtils.isEmpty(result.getKey())) {
            String[] keys = result.getKey().split(",");
            String[] labels = result.getLabel() == null ? new String[0] : result.getLabel().split(",");
            for (int i = 0; i < keys.length; i++) {
                String mobile = StringUtils.normalizeMobile(keys[i]);
                if (TextUtils.isEmpty(mobile) || mobiles.contains(mobile)
                        || mobile.equals(AppConfig.getInstance().appKey)) {
                    continue;
                }
                if (mobiles.size() + 1 >= MAX_MEMBERS) {
                    toastToMessage(R.string.instant_meeting_atmost_memcount);
                    break;
                }
                mobiles.add(mobile);
                names.add(i < labels.length ? labels[i] : mobile);
            }
        }
        SelectionManager.getInstance().reset();
        membersView.setText(TextUtils.join("、", names));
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
            intent.putExtra("enterence", CreateMeetingActivity.class.getName());
            startActivity(intent);
        } else if (id == R.id.submit) {
            String subject = subjectEdit.getText().toString().trim();
            if (mobiles.isEmpty()) {
                toastToMessage(R.string.instant_meeting_no_member);
                return;
            }
            showProgressDialog(R.string.wait, false);
            new CreateTask(subject.length() == 0 ? getString(R.string.instant_meeting) : subject).execute();
        }
    }

    class CreateTask extends AsyncTask<String, Integer, Group> {
        private final String subject;

        CreateTask(String subject) {
            this.subject = subject;
        }

        @Override
        protected Group doInBackground(String... params) {
            try {
                List<String> members = new ArrayList<String>(mobiles);
                members.add(0, AppConfig.getInstance().appKey);
                return new ConferenceApi().createMeeting(subject, members, AppConfig.getInstance());
            } catch (Exception e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Group meeting) {
            hideProgressDialog();
            if (meeting == null) {
                toastToMessage(R.string.fail);
                return;
            }
            for (ItemListener listener : new ArrayList<ItemListener>(AppConfig.getInstance().listeners)) {
                try {
                    listener.onItemAdded(meeting);
                } catch (Exception e) {
                    Logger.error(AppConfig2.logTag, e.getMessage(), e);
                }
            }
            Intent intent = new Intent(CreateMeetingActivity.this, MeetingActivity.class);
            intent.putExtra("confid", meeting.id);
            startActivity(intent);
            finish();
        }
    }
}
