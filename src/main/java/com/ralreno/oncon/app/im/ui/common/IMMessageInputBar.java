package com.ralreno.oncon.app.im.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.manager.MsgSender;
import com.ralreno.oncon.app.im.ui.IMGroupMemberListActivity;
import com.ralreno.oncon.data.AtData;

import java.util.ArrayList;
import java.util.List;

import unnamed.AudioRecordTouchHandler;
import unnamed.ChatSession;
import unnamed.FaceGridAdapter;
import unnamed.ImManager;
import unnamed.CallHelperImpl;
import unnamed.PublicAccountManager;

/**
 * The input bar under a chat: the text box with its send button, a voice button that turns the
 * box into a press-to-record button, the face panel and the more-functions panel. It sends the
 * typed text to the chat it was set up for (one person, a group with its @-mentions, or a batch
 * of people).
 */
public class IMMessageInputBar extends LinearLayout {

    /** Request code of the group member picker opened by typing "@". */
    public static final int REQUEST_AT_MEMBER = 10000;

    public IMMessageFaceBar facePanel;
    /** The face panel, closed with the more panel when the message list is touched. */
    public View extraPanel;
    /** The more-functions panel. */
    public IMMessageMoreBtnBar toolPanel;

    private EditText inputEdit;
    public Button voiceButton;
    private Button recordButton;
    private ImageView faceButton;
    public ImageView moreButton;
    private Button sendButton;
    private TextView maskView;

    private ChatSession.ChatType chatType = ChatSession.ChatType.P2P;
    private String threadId = "";
    private String threadName = "";
    private String groupBizCode = "";
    private boolean needThreadBox;
    private List<SIXmppMessage> messages = new ArrayList<SIXmppMessage>();
    private ArrayList<AtData> atDataList = new ArrayList<AtData>();
    private CallHelperImpl sipController;
    private PublicAccountManager publicAccountController;
    private boolean voiceMode;

    public IMMessageInputBar(Context context) {
        super(context);
        init();
    }

    public IMMessageInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.app_im_message_inputbar, this);
        inputEdit = (EditText) findViewById(R.id.im_inputbar_edit);
        voiceButton = (Button) findViewById(R.id.im_inputbar_voice);
        recordButton = (Button) findViewById(R.id.im_message__button_record);
        faceButton = (ImageView) findViewById(R.id.im_inputbar_face);
        moreButton = (ImageView) findViewById(R.id.im_inputbar_more);
        sendButton = (Button) findViewById(R.id.im_inputbar_send);
        maskView = (TextView) findViewById(R.id.im_inputbar_mask);
        facePanel = (IMMessageFaceBar) findViewById(R.id.im_inputbar_facebar);
        extraPanel = facePanel;
        toolPanel = (IMMessageMoreBtnBar) findViewById(R.id.im_inputbar_morebar);
        toolPanel.setInputBar(this);
        toolPanel.setInputView(inputEdit);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // a single "@" typed in a group chat opens the member picker
                if (chatType == ChatSession.ChatType.GROUP && count == 1
                        && s.charAt(start) == '@' && getContext() instanceof Activity) {
                    Intent intent = new Intent(getContext(), IMGroupMemberListActivity.class);
                    intent.putExtra("groupId", threadId);
                    ((Activity) getContext()).startActivityForResult(intent, REQUEST_AT_MEMBER);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshInput();
            }
        });
        inputEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePanels();
            }
        });
        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVoiceMode(!voiceMode);
            }
        });
        faceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean show = facePanel.getVisibility() != VISIBLE;
                setVoiceMode(false);
                hideSoftInput();
                toolPanel.setVisibility(GONE);
                facePanel.setVisibility(show ? VISIBLE : GONE);
            }
        });
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean show = toolPanel.getVisibility() != VISIBLE;
                hideSoftInput();
                facePanel.setVisibility(GONE);
                toolPanel.setVisibility(show ? VISIBLE : GONE);
            }
        });
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                maskView.setVisibility(GONE);
                inputEdit.requestFocus();
            }
        });
    }

    /**
     * Sets the bar up for a chat: its type, id (a batch joins its numbers with ","), name and the
     * message list the face panel works on; needThreadBox is handed to the more panel.
     */
    public void init(ChatSession.ChatType type, String threadId, String threadName,
            List<SIXmppMessage> messages, boolean needThreadBox) {
        this.chatType = type == null ? ChatSession.ChatType.P2P : type;
        this.threadId = threadId == null ? "" : threadId;
        this.threadName = threadName == null ? "" : threadName;
        this.needThreadBox = needThreadBox;
        if (messages != null) {
            this.messages = messages;
        }
        facePanel.bindChat(this.chatType, this.threadId, this.messages, inputEdit);
        toolPanel.setChatInfo(this.chatType, this.threadId, this.threadName, needThreadBox, groupBizCode);
        // voice messages need the screen's recording views (mic level and cancel area)
        if (getContext() instanceof Activity
                && ((Activity) getContext()).findViewById(R.id.im_message__mic) != null) {
            recordButton.setOnTouchListener(new AudioRecordTouchHandler(getContext(), this, this.threadId, this.chatType));
        } else {
            voiceButton.setVisibility(GONE);
        }
        refreshInput();
    }

    /** As init, for a batch of numbers given as a list. */
    public void initSession(ChatSession.ChatType type, List<String> numbers, String threadName,
            List<SIXmppMessage> messages, boolean needThreadBox) {
        init(type, TextUtils.join(",", numbers == null ? new ArrayList<String>() : numbers), threadName,
                messages, needThreadBox);
    }

    public void setmOnconId(String onconId) {
        this.threadId = onconId == null ? "" : onconId;
    }

    public void setName(String name) {
        this.threadName = name;
        toolPanel.setName(name);
    }

    public void setGroupBizCode(String bizCode) {
        this.groupBizCode = bizCode == null ? "" : bizCode;
    }

    public void setSIPController(CallHelperImpl controller) {
        this.sipController = controller;
        toolPanel.setSIPController(controller);
    }

    public void setPublicAccountController(PublicAccountManager controller) {
        this.publicAccountController = controller;
    }

    /** The public account's menu above the input, when it has one to show; a tap runs its item. */
    public void setPublicAccount(final com.ralreno.oncon.data.PublicAccountData account) {
        final android.widget.GridView menuGrid = (android.widget.GridView) findViewById(R.id.im_inputbar_menu);
        if (account == null || publicAccountController == null || !publicAccountController.hasValidMenu(account)) {
            menuGrid.setVisibility(GONE);
            return;
        }
        menuGrid.setNumColumns(account.menus.size());
        menuGrid.setAdapter(new unnamed.MenuAdapter(getContext(), account.menus));
        menuGrid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                publicAccountController.showMenu(menuGrid, account.menus.size(), view,
                        account.menus.get(position), account.id);
            }
        });
        menuGrid.setVisibility(VISIBLE);
    }

    public void setFaceGroupLister(FaceGridAdapter.FaceSendCallback callback) {
        facePanel.setFaceGroupLister(callback);
    }

    public void setAtDataList(ArrayList<AtData> atDataList) {
        this.atDataList = atDataList == null ? new ArrayList<AtData>() : atDataList;
    }

    /** Puts the picked member's "@name " where the typed "@" stands (just before position). */
    public void insertAtMember(int position, String memberName) {
        Editable text = inputEdit.getText();
        int at = Math.max(0, Math.min(position, text.length()));
        if (at > 0 && text.charAt(at - 1) == '@') {
            text.replace(at - 1, at, memberName);
            at = at - 1 + memberName.length();
        } else {
            text.insert(at, memberName);
            at += memberName.length();
        }
        inputEdit.setSelection(at);
    }

    public String getText() {
        return inputEdit.getText().toString();
    }

    public void setText(String text) {
        inputEdit.setText(text == null ? "" : text);
    }

    public int getTextSelection() {
        return inputEdit.getSelectionStart();
    }

    public void setTextSelection(int position) {
        inputEdit.setSelection(Math.max(0, Math.min(position, inputEdit.length())));
    }

    /** The send button shows while there is text; the more button otherwise. */
    public void refreshInput() {
        boolean hasText = inputEdit.getText().toString().trim().length() > 0;
        sendButton.setVisibility(hasText && !voiceMode ? VISIBLE : GONE);
        moreButton.setVisibility(hasText && !voiceMode ? GONE : VISIBLE);
    }

    public void onTextRestored() {
        setVoiceMode(false);
        refreshInput();
    }

    public void resume() {
        refreshInput();
    }

    public void onResume() {
        resume();
    }

    public void pause() {
        hideSoftInput();
        resetRecordState();
    }

    public void onPause() {
        pause();
    }

    /** Closes the face and more panels; true when one was open. */
    public boolean hidePanels() {
        boolean open = facePanel.getVisibility() == VISIBLE || toolPanel.getVisibility() == VISIBLE;
        facePanel.setVisibility(GONE);
        toolPanel.setVisibility(GONE);
        return open;
    }

    public boolean collapsePanels() {
        return hidePanels();
    }

    /** Back closes an open panel or the mask first; false when there was nothing to close. */
    public boolean handleBackPressed() {
        boolean masked = maskView.getVisibility() == VISIBLE;
        maskView.setVisibility(GONE);
        return hidePanels() || masked;
    }

    /** Covers the input until it is tapped. */
    public void showMask() {
        hideSoftInput();
        hidePanels();
        maskView.setVisibility(VISIBLE);
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
    }

    public void showRecordingState() {
        recordButton.setText(R.string.im_press2record_end);
        recordButton.setPressed(true);
    }

    public void showCancelState() {
        recordButton.setText(R.string.publisher_record_text_cancel);
    }

    public void resetRecordState() {
        recordButton.setText(R.string.im_press2record);
        recordButton.setPressed(false);
    }

    private void setVoiceMode(boolean voice) {
        voiceMode = voice;
        voiceButton.setText(voice ? R.string.im_inputbar_keyboard : R.string.im_inputbar_voice);
        recordButton.setVisibility(voice ? VISIBLE : GONE);
        inputEdit.setVisibility(voice ? GONE : VISIBLE);
        if (voice) {
            hideSoftInput();
            hidePanels();
        }
        refreshInput();
    }

    /** Sends the typed text to the chat and empties the box; mentions still in the text go along. */
    private void sendText() {
        String text = getText();
        if (text.trim().length() == 0 || TextUtils.isEmpty(threadId)) {
            return;
        }
        if (chatType == ChatSession.ChatType.GROUP) {
            ArrayList<String> atList = new ArrayList<String>();
            for (AtData at : atDataList) {
                if (at != null && at.memberName != null && text.contains(at.memberName.trim())
                        && !atList.contains(at.membermobile)) {
                    atList.add(at.membermobile);
                }
            }
            ImManager.getInstance().getGroupChatManager().createChat(threadId).sendTextMessage(text, atList);
        } else if (chatType == ChatSession.ChatType.BATCH) {
            MsgSender.getInstance().sendTextMessage(threadId, text, SIXmppThreadInfo.Type.BATCH, true);
        } else {
            ImManager.getInstance().getChatManager().createChat(threadId).sendTextMessage(text);
        }
        atDataList.clear();
        inputEdit.setText("");
    }
}
