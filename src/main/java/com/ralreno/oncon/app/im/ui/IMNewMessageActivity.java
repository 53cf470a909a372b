package com.ralreno.oncon.app.im.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ImManager;
import unnamed.SelectionManager;

/**
 * A new text message to the contacts picked in the chooser (SelectionManager): shows the
 * receivers, takes the text and sends it to each of them as a one-to-one chat message. The
 * selection is cleared once the message is sent.
 */
public class IMNewMessageActivity extends BaseActivity {

    private EditText contentEdit;
    private final ArrayList<String> receivers = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.im_new_message_title);
        HashMap<String, String> names = SelectionManager.getInstance().getIdMap();
        receivers.addAll(SelectionManager.getInstance().getSelectedIds());

        StringBuilder shown = new StringBuilder(getString(R.string.receiver)).append(":");
        for (String id : receivers) {
            String name = names.get(id);
            shown.append(' ').append(TextUtils.isEmpty(name) ? id : name);
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView receiverView = new TextView(this);
        receiverView.setText(shown);
        layout.addView(receiverView);
        contentEdit = new EditText(this);
        contentEdit.setHint(R.string.im_new_message_hint);
        contentEdit.setMinLines(3);
        layout.addView(contentEdit);
        Button sendButton = new Button(this);
        sendButton.setText(R.string.submit);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        layout.addView(sendButton);
        setContentView(layout);
    }

    private void send() {
        String text = contentEdit.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        if (receivers.isEmpty()) {
            toastToMessage(R.string.no_receiver_selected);
            return;
        }
        for (String receiver : receivers) {
            ImManager.getInstance().getChatManager().createChat(receiver).sendTextMessage(text);
        }
        SelectionManager.getInstance().clearSelected();
        toastToMessage(R.string.im_new_message_sent);
        finish();
    }
}
