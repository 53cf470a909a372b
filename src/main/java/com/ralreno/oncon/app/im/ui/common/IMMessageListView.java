package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralreno.oncon.api.SIXmppMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ChatSessionManager;

/**
 * The message list of a chat. It loads the newest page of stored messages, loads an older page
 * each time it is scrolled to the top, and keeps a tip (IMMessageMsgPop) with the number of new
 * or unread messages that lie below or above what is on screen.
 */
public class IMMessageListView extends ListView implements AbsListView.OnScrollListener {

    private static final int PAGE_SIZE = 20;

    private String chatId;
    private List<SIXmppMessage> messages = new ArrayList<SIXmppMessage>();
    private int loadedCount;
    private boolean loadingOlder;
    private IMMessageMsgPop newMsgPop;
    private int newMessageCount;
    private int unreadMsgCount;

    public IMMessageListView(Context context) {
        super(context);
        init();
    }

    public IMMessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setTranscriptMode(TRANSCRIPT_MODE_NORMAL);
        setStackFromBottom(true);
        setOnScrollListener(this);
    }

    /** Fills messages with the newest page of the chat's stored messages, oldest first. */
    public void loadChat(String chatId, List<SIXmppMessage> messages) {
        this.chatId = chatId;
        this.messages = messages;
        this.newMessageCount = 0;
        List<SIXmppMessage> page = ChatSessionManager.getInstance().getMessagesByLimit(chatId, 0, PAGE_SIZE, "desc");
        Collections.reverse(page);
        synchronized (messages) {
            messages.clear();
            messages.addAll(page);
        }
        loadedCount = page.size();
    }

    public void setNewMsgPop(IMMessageMsgPop pop) {
        this.newMsgPop = pop;
        if (pop != null) {
            pop.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (unreadMsgCount > 0) {
                        // the first unread message is unreadMsgCount rows from the end
                        setSelection(Math.max(0, getCount() - unreadMsgCount));
                        unreadMsgCount = 0;
                    } else {
                        scrollToBottom();
                    }
                    newMessageCount = 0;
                    newMsgPop.hide();
                }
            });
        }
    }

    /** Unread messages waiting when the chat opens; the tip shows them when they are many. */
    public void setUnreadMsgCount(int count) {
        this.unreadMsgCount = count;
        if (newMsgPop != null && count > PAGE_SIZE / 2) {
            newMsgPop.show(count);
        }
    }

    /** A message arrived for chatId: counted in the tip when the list is not at its end. */
    public void onNewMessage(String chatId, SIXmppMessage message) {
        if (this.chatId == null || !this.chatId.equals(chatId) || message == null) {
            return;
        }
        loadedCount++;
        if (!isAtBottom()) {
            newMessageCount++;
            if (newMsgPop != null) {
                newMsgPop.show(newMessageCount);
            }
        }
    }

    public void refreshMessages() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof android.widget.BaseAdapter) {
            markShownTimes(adapter);
            ((android.widget.BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter != null) {
            markShownTimes(adapter);
        }
        super.setAdapter(adapter);
    }

    /**
     * The time line (a row's time4show) stands over the first message and over each one that
     * comes five minutes or more after the last time shown.
     */
    private static void markShownTimes(ListAdapter adapter) {
        long shown = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof SIXmppMessage) {
                SIXmppMessage m = (SIXmppMessage) item;
                m.time4show = shown == 0 || m.time - shown >= 5 * 60 * 1000 ? m.time : 0;
                shown = m.time4show != 0 ? m.time : shown;
            }
        }
    }

    public void scrollToBottom() {
        post(new Runnable() {
            @Override
            public void run() {
                if (getCount() > 0) {
                    setSelection(getCount() - 1);
                }
            }
        });
    }

    public void unregisterListener() {
        setOnScrollListener(null);
        if (newMsgPop != null) {
            newMsgPop.setOnClickListener(null);
        }
    }

    private boolean isAtBottom() {
        return getCount() == 0 || getLastVisiblePosition() >= getCount() - 2;
    }

    /** Puts the next older page before the loaded messages and keeps the same row in sight. */
    private void loadOlder() {
        if (chatId == null || loadingOlder) {
            return;
        }
        int total = ChatSessionManager.getInstance().getMessageCount(chatId);
        if (loadedCount >= total) {
            return;
        }
        loadingOlder = true;
        List<SIXmppMessage> page = ChatSessionManager.getInstance().getMessagesByLimit(chatId, loadedCount, PAGE_SIZE, "desc");
        Collections.reverse(page);
        synchronized (messages) {
            messages.addAll(0, page);
        }
        loadedCount += page.size();
        refreshMessages();
        setSelection(page.size());
        loadingOlder = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            if (getFirstVisiblePosition() == 0) {
                loadOlder();
            }
            if (isAtBottom() && newMessageCount > 0) {
                newMessageCount = 0;
                if (newMsgPop != null) {
                    newMsgPop.hide();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
