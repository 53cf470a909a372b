package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;

import com.ralreno.oncon.api.SIXmppGroupJoinInfo;

/**
 * Asks to join a group the user is not in (extras "groupID", "groupName"): the user may add a
 * note for the group's owner, and the request goes to the IM server (group_join), which hands it to the group's owners. Status "0" means the request
 * was taken, "2" that the group refuses requests, anything else that it failed.
 */
public class JoinGroupActivity extends BaseActivity {

    private String groupId;
    private EditText noteEdit;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("groupID");
        String groupName = getIntent().getStringExtra("groupName");
        setTitle(R.string.join_group_op);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView nameView = new TextView(this);
        nameView.setText(groupName == null ? groupId : groupName);
        layout.addView(nameView);
        noteEdit = new EditText(this);
        noteEdit.setHint(R.string.join_group_tips);
        layout.addView(noteEdit);
        Button joinButton = new Button(this);
        joinButton.setText(R.string.join_group_op);
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestJoin();
            }
        });
        layout.addView(joinButton);
        setContentView(layout);
    }

    private void requestJoin() {
        if (groupId == null) {
            toastToMessage(R.string.add_room_fail);
            return;
        }
        final SIXmppGroupJoinInfo join = new SIXmppGroupJoinInfo();
        join.groupId = groupId;
        join.joiner = AccountData.getInstance().getBindphonenumber();
        join.joinReason = noteEdit.getText().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int status = join.group_join();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (status == 0) {
                            toastToMessage(R.string.join_group_sent);
                            JoinGroupActivity.this.finish();
                        } else if (status == 2) {
                            toastToMessage(R.string.add_room_refuse);
                        } else {
                            toastToMessage(R.string.add_room_fail);
                        }
                    }
                });
            }
        }).start();
    }
}
