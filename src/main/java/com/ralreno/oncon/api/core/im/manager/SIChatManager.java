/*
 * Caches one Smack Chat per user name and one MultiUserChat per room id, so repeated lookups reuse
 * the same objects. The ChatManager and MultiUserChatManager must be supplied through the setters
 * before chats can be created; clear empties both caches but keeps the managers.
 */
package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.oncon.api.SIXmppAccout;

import java.util.HashMap;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

import unnamed.JidUtils;
import unnamed.MultiChatException;

public class SIChatManager {
	private static SIChatManager instance = null;
	private static final Object obj = new Object();
	
	private HashMap<String, Chat> mChats ;
	private HashMap<String, MultiUserChat> mGroupChats ;
	
	private ChatManager mChatManager = null;
	private MultiUserChatManager multiUserChatManager = null;
	
	private SIChatManager(){
        mChats = new HashMap<String, Chat>();
        mGroupChats = new HashMap<String, MultiUserChat>();
	}
	
	public static SIChatManager getInstance(){
		if(instance == null){
			synchronized (obj) {
				if(instance == null){
					instance = new SIChatManager();
				}
			}
		}
		return instance;
	}
	
	public void setChatManager(ChatManager chatManager2) {
		this.mChatManager = chatManager2;
	}
	public void setMultiChatManager(MultiUserChatManager multiUserChatManager2) {
		this.multiUserChatManager = multiUserChatManager2;
	}
	
	public void clear(){
		if(mChats != null){
			mChats.clear();
		}
		if(mGroupChats != null){
			mGroupChats.clear();
		}
	}
	
	public synchronized Chat createChat(String userName){
		if(mChats.containsKey(userName)){
			return mChats.get(userName);
		}else{
			if(mChatManager != null){
				try{
					Chat mChat = mChatManager.createChat(JidUtils.toJid(userName + "@" + SIXmppAccout.domain), null);
					mChats.put(userName, mChat);
					return mChat;
				}catch(Exception XMPPException){
					XMPPException.printStackTrace();
					return null;
				}
			}else{
				return null;
			}
		}
	}
	
	public MultiUserChat getGroupChat(String roomJID){
		if(mGroupChats.containsKey(roomJID)){
			return mGroupChats.get(roomJID);
		}else{
			return null;
		}
	}
	
	/**
	 * Unlocked lookup first, then a second check under the static lock, so two threads asking for
	 * the same new room create it only once.
	 */
	public MultiUserChat getGroupChatWithAdd(String roomJID){
		if(mGroupChats.containsKey(roomJID)){
			return mGroupChats.get(roomJID);
		}else{
			synchronized (obj) {
				if(mGroupChats.containsKey(roomJID)){
					return mGroupChats.get(roomJID);
				}else{
					MultiUserChat mMultiUserChat = createGroupChat(roomJID);
					mGroupChats.put(roomJID, mMultiUserChat);
					return mMultiUserChat;
				}
			}
		}
	}
	
	public MultiUserChat createGroupChat(String roomJID){
		try{
			MultiUserChat multiUserChat = multiUserChatManager
					.getMultiUserChat(JidUtils.toJid(roomJID + "@" + SIXmppAccout.conferenceDomain));
			return multiUserChat;
		}catch(MultiChatException e){
		    e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The first entry stored for a room wins; later calls with the same id are ignored.
	 */
	public void putGroupChat(String roomJID, MultiUserChat mMultiUserChat){
		if(mGroupChats.containsKey(roomJID)){
			return;
		}
		mGroupChats.put(roomJID, mMultiUserChat);
	}
	
}
