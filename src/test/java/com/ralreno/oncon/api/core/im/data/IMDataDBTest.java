package com.ralreno.oncon.api.core.im.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The user's IM store: a received message opens its thread, is found by id, and goes with it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IMDataDBTest {

    @Test
    public void receivedMessageIsStoredInItsThreadAndDeletedWithIt() {
        IMDataDB db = IMDataDB.getInstance();
        assertNull(db.queryMessageOfThreadById("13800000002", "m1"));
        db.init(RuntimeEnvironment.getApplication(), "13800000001");

        SIXmppMessage msg = new SIXmppMessage();
        msg.id = "m1";
        msg.from = "13800000002";
        msg.to = "13800000001";
        msg.textContent = "你好";
        msg.contentType = SIXmppMessage.ContentType.TYPE_TEXT;
        msg.sourceType = SIXmppMessage.SourceType.RECEIVE_MESSAGE;
        msg.time = 1700000000000L;
        assertTrue(db.insertMessage("13800000002", "张三", msg, SIXmppThreadInfo.Type.P2P));

        SIXmppMessage read = db.queryMessageOfThreadById("13800000002", "m1");
        assertEquals("你好", read.textContent);
        assertEquals("13800000002", read.from);
        assertEquals(SIXmppMessage.SourceType.RECEIVE_MESSAGE, read.sourceType);
        assertEquals(1700000000000L, read.time);
        ArrayList<SIXmppThreadInfo> threads = db.queryAllThreads();
        assertEquals(1, threads.size());
        assertEquals("13800000002", threads.get(0).username);
        assertEquals(1, db.queryMsgCount("13800000002"));

        db.deleteThread("13800000002");
        assertTrue(db.queryAllThreads().isEmpty());
        assertNull(db.queryMessageOfThreadById("13800000002", "m1"));
        db.close();
    }

    /** The first message of a group thread that @s the user marks the new thread as mentioned. */
    @Test
    public void firstMessageThatMentionsTheUserMarksItsNewThread() {
        IMDataDB db = IMDataDB.getInstance();
        db.init(RuntimeEnvironment.getApplication(), "13800000001");

        SIXmppMessage msg = new SIXmppMessage();
        msg.id = "g1";
        msg.from = "13800000002";
        msg.to = "20001";
        msg.textContent = "@张伟 开会";
        msg.contentType = SIXmppMessage.ContentType.TYPE_TEXT;
        msg.sourceType = SIXmppMessage.SourceType.RECEIVE_MESSAGE;
        msg.time = 1700000000000L;
        msg.atList = new ArrayList<String>();
        msg.atList.add("13800000001");
        assertTrue(db.insertMessage("20001", "研发群", msg, SIXmppThreadInfo.Type.GROUP));

        ArrayList<SIXmppThreadInfo> threads = db.queryAllThreads();
        assertEquals(1, threads.size());
        assertEquals(1, threads.get(0).atStatus);
        db.deleteThread("20001");
        db.close();
    }
}
