package com.ralreno.oncon.api.core.im.dealer;

import com.ralreno.oncon.api.SIXmppVideoConfInfo;
import com.ralreno.oncon.api.core.im.manager.VideoConfManager;

import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;

/**
 * Video conference notices (extended message type 22): opt 0 a conference started, opt 1 it
 * ended, any other opt its details changed. The conference is kept in VideoConfManager's list
 * and the video conference listeners are told.
 */
public class VideoConfMNGMsgDealer extends BaseMsgDealer {

	public void handleVideoConfMessage(Message msg, HashMap<String, String> xmls) {
		String confno = xmls.get("confno");
		if (confno == null || confno.length() == 0) {
			sendFeedbackMessage(msg);
			return;
		}
		String opt = xmls.get("opt");
		String confname = xmls.get("confname");
		VideoConfManager manager = VideoConfManager.getInstance();
		if ("0".equals(opt)) {
			SIXmppVideoConfInfo info = manager.getInfoWithAdd(confno);
			info.confno = confno;
			VideoConfManager.notifyStartConf(confno, confname == null ? "" : confname);
		} else if ("1".equals(opt)) {
			manager.removeInfo(confno);
			VideoConfManager.notifyEndConf(confno);
		} else {
			SIXmppVideoConfInfo info = manager.getInfoWithAdd(confno);
			info.confno = confno;
			VideoConfManager.notifyUpdConf(info);
		}
		sendFeedbackMessage(msg);
	}
}
