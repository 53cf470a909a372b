package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupInfo.RoleType;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.api.SIXmppHistoryManager;
import com.ralreno.oncon.api.SIXmppIntercomManageListener;
import com.ralreno.oncon.api.SIXmppLuckyPacketListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.ContentType;
import com.ralreno.oncon.api.SIXmppP2PInfo;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.SIXmppThreadInfo.Type;
import com.ralreno.oncon.api.SIXmppVideoConfInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeEnterAccountMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeOvertimeMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;
import com.ralreno.oncon.app.im.ui.IMIntercomActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.LoginDevInfo;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.data.ResponseMessage;
import com.ralreno.oncon.data.TlvBean;
import com.ralreno.onloc.activity.AnnounceActivity;
import com.ralreno.onloc.activity.AttendanceSignInActivity;
import com.ralreno.onloc.activity.CustomerInfoListActivity;
import com.ralreno.onloc.activity.InfoOfCollAddUpdateActivity;
import com.ralreno.onloc.activity.LocationManActivity;
import com.ralreno.onloc.activity.ProductActivity;
import com.ralreno.onloc.activity.ProductDirectoryActivity;
import com.ralreno.onloc.activity.TaskFeebackListActivity;
import com.ralreno.onloc.activity.TaskListActivity;
import com.ralreno.onloc.busi.BusiDealService;
import com.ralreno.onloc.busi.LogDealService;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.preferences.PreferencesMan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.CallDirection;

import unnamed.ChatSession.ChatType;

public class ChatSessionManager {
    private static ChatSessionManager instance;
	private static final Object instanceLock = new Object();

	static final Object threadLock = new Object();
	private List<MessageDeleteListener> deleteListeners;
	private ConcurrentHashMap<String, ChatSession> threadMap = null;
	private SIXmppHistoryManager historyManager = null;
	private ConcurrentHashMap<String, ImGroupInfo> groupInfos = null;
	private ConcurrentHashMap<String, SIXmppP2PInfo> p2pInfos = null;
	private SIXmppReceiveMessageListener receiveListener = null;
    private SIXmppSendMessageListener sendListener = null;
	private SIXmppLuckyPacketListener luckyPacketListener = null;
	private SIXmppGroupManagerListener groupListener = null;
	private SIXmppIntercomManageListener intercomListener = null;
	private ToggleCallback syncListener = null;
	private ChatNameResolver contactHelper = new ChatNameResolver(MyApplication.getInstance());
	private PublicAccountManager publicAccountManager = new PublicAccountManager(MyApplication.getInstance());
	private CallHelperImpl notificationManager = new CallHelperImpl(
			MyApplication.getInstance());
	private AppCenterManager locManager = new AppCenterManager(MyApplication.getInstance()) ;
	private LuckyPacketController luckyPacketManager = new LuckyPacketController(MyApplication.getInstance());
	
	public static interface ThreadChangeListener {
		public void onThreadChanged(String threadId);
		}
	
	public static interface MessageDeleteListener {
		public void onMessageDeleted(String sessionId, String messageId);
		public void onSessionCleared(String sessionId);
	}
	
	public static boolean isCreated() {
		return instance != null;
	}
	
	public static ChatSessionManager getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new ChatSessionManager();
				}
					
			}
		}

		return instance;
	}
    
	public ChatNameResolver getContactHelper() {
		if (this.contactHelper == null) {
			synchronized (instanceLock) {
				if (this.contactHelper == null) {
					this.contactHelper = new ChatNameResolver(MyApplication.getInstance());
				}
			}
		}
		return this.contactHelper;
	}

	public ArrayList<SIXmppMessage> getMessagesByLimit(String username, int start, int limit, String searchKey) {
		return this.historyManager.getMsgByLimit(username, start, limit, searchKey);
	}
	
	public SIXmppMessage getLatestMessage(String userName) {
		return this.historyManager.getLatestMsgById(userName);
	}
	
	public int getMessageCount(String userName) {
		return this.historyManager.getMsgCount(userName);
	}
	
	public int getAllThreadsMessageCount() {
		return this.historyManager.queryAllThreadsMessageCount();
	}
	
	public void deleteThreadMessagesBefore(String beforeTime) {
		ArrayList<String> deletedUsers = this.historyManager.deleteAllThreadsMessageByTime(beforeTime);
		for (int i = 0; i < deletedUsers.size(); i++) {
			this.threadMap.remove(deletedUsers.get(i));
		}
		this.refreshThreads();
	}
	
	public ArrayList<SIXmppGroupInfo> getAllGroups() {
		return this.historyManager.getAllGroupInfos();
	}
	
	public ArrayList<SIXmppGroupInfo> getContactGroups() {
		return this.historyManager.getContactGroup();
	}
	
	public boolean setGroupAttributes(String groupId, String attName, String attValue) {
		return IMDataDB.getInstance().groupSetMoreAttributes(groupId, attName, attValue) >= 0;
	}

	private synchronized void loadFromDatabase() {
		ArrayList<SIXmppGroupInfo> groupList = IMDataDB.getInstance().group_queryAll();
		if (groupList != null) {
			for (SIXmppGroupInfo data : groupList) {
	    		ImGroupInfo g = new ImGroupInfo(data);
	    		this.groupInfos.put(g.getGroupId(), g);
	    	}
		}
		
		ArrayList<SIXmppP2PInfo> p2pList = IMDataDB.getInstance().p2p_query_all();
		for (SIXmppP2PInfo data : p2pList) {
			this.p2pInfos.put(data.onconid, data);
		}
		
		ArrayList<SIXmppThreadInfo> dbThreads = IMDataDB.getInstance().queryAllThreads();
		if (dbThreads == null) {
			return;
		}
		
		for (SIXmppThreadInfo ti : dbThreads) {
			// Thread types other than P2P and BATCH all map to GROUP.
			ChatType sessionType = ti.type == Type.P2P ? ChatType.P2P : ti.type == Type.BATCH ? ChatType.BATCH : ChatType.GROUP;
			ChatSession session = this.threadMap.get(ti.username) ;
			if ( session == null ) {
				session = new ChatSession(ti.username, ti.nickname, new ArrayList<SIXmppMessage>(), sessionType);
				this.threadMap.put(ti.username, session);
			} else {
				session.setDisplayName(ti.nickname);
			}
			// Unread count and mention flag are reset from the database even when the session
			// already exists in memory.
			session.unreadCount.set(ti.newmsgcount);
			if (ti.atStatus == 1) {
				session.hasMention.set(true);
			} else {
				session.hasMention.set(false);
			}
		}
			
		// Latest messages are loaded off the caller's thread, over a snapshot of the map, so
		// sessions added meanwhile are not visited.
		new Thread() { //异步加载最新消息，加载完成后刷新列表
            @Override
            public void run() {
				Map<String, ChatSession> _threads = new HashMap<String, ChatSession>();
				_threads.putAll(threadMap);
		    	for (Map.Entry<String, ChatSession> entry : _threads.entrySet()) {
		            ChatSession session = entry.getValue();
					if (session != null) {
						String username = session.getUserName();
						
						SIXmppMessage msg = historyManager.getLatestMsgById(username);
						if (msg == null) {
							continue;
						} else {
							// A message still marked draft at startup was never sent, so it is
							// marked failed both in memory and in the database.
							if (msg.status == SIXmppMessage.SendStatus.STATUS_DRAFT) {
								msg.status = SIXmppMessage.SendStatus.STATUS_ERROR;
								IMDataDB.getInstance().updateMessageStatusError(username, msg.id);
							}
							session.updateLatestMessage(msg);
						}
					}
		        }
		    	
		    	// Listeners are told only once the whole pass ends, so the list refreshes once
		    	// rather than per session.
		    	notifyChangeListeners();
		    	
		    	// 初始化会话列表后发广播，给消息列表等界面使用
		    	Intent intent = new Intent("ONCON_IM_RECVNEWMSG");
				AppUtil.sendLocalBroadcastWithContext(MyApplication.getInstance(), intent);
            }
		}.start();
	}
	
	private ChatSessionManager() {
		this.threadMap = new ConcurrentHashMap<String, ChatSession>();
		this.historyManager = new SIXmppHistoryManager(MyApplication.getInstance().getApplicationContext(), AccountData.getInstance().getIMUsername());
		this.groupInfos = new ConcurrentHashMap<String, ImGroupInfo>();
		this.p2pInfos = new ConcurrentHashMap<String, SIXmppP2PInfo>();
		// The database load runs before any listener is registered, so live messages cannot reach
		// a session map that is still being filled.
		this.loadFromDatabase();
		
		this.receiveListener = new SIXmppReceiveMessageListener() {
			
			@Override
			public void receiveMessage(String sessionId, SIXmppMessage message) {
				
				HashMap<String, String> extMsg = null;
				if (!TextUtils.isEmpty(message.textContent)) {
					extMsg = OnconIMMessage.parseExtMsg(message.textContent);
				}
				
				if (SIXmppMessage.ContentType.TYPE_SYSTEM == message.contentType) {
					// 群聊系统消息
					if (message.textContent.startsWith("m1_chatroom_msg@@@ralreno-oncon@@@v1.0")) {
						// 通知：你已被管理员移出群组！
						if (ImUtils.isSelfKicked(message)) {
							MessageNotifier.getInstance().showOnlineNotification(
									ImUtils.describeGroupChatEvent(message, contactHelper));
						// 本地没有该群组时，不保存踢人消息
						} else if (message.textContent.indexOf("opt=kick") > -1
								&& !groupInfos.containsKey(sessionId)) {
							
						} else {
							addMessage(sessionId, message);
						}
            		// 收卡通知
					} else if (extMsg != null && "15".equals(extMsg.get("type")) && "1".equals(extMsg.get("subtype"))) {
						// 保存未读数，不提示
						addMessage(sessionId, message);
					// 转卡通知
					} else if (extMsg != null && "15".equals(extMsg.get("type")) && "2".equals(extMsg.get("subtype"))) {
						MessageNotifier.getInstance().showOnlineNotification(
								ImUtils.describeExtendMessage(message, contactHelper));
					// 发卡通知
					} else if (extMsg != null && "15".equals(extMsg.get("type")) && "3".equals(extMsg.get("subtype"))) {
						// 保存未读数，不提示
						addMessage(sessionId, message);
					// 其他系统消息
					} else {
						addMessage(sessionId, message);

						MessageNotifier.getInstance().onNewMessage(sessionId, message, isGroupThread(sessionId));
            			
						// 添加消息后发广播，给消息列表等界面使用
						Intent intent = new Intent("ONCON_IM_RECVNEWMSG");
						AppUtil.sendLocalBroadcastWithContext(MyApplication.getInstance(), intent);
					}
				
				// 公众号消息
				} else if(SIXmppMessage.ContentType.TYPE_PUBLICACCOUNT_SYS_NOTI == message.contentType) {
					handlePublicAccount(message);
					
				// 易位发送的广播
				} else if(SIXmppMessage.ContentType.TYPE_APP_NOTI == message.contentType) {
					handleExtendMessage(sessionId, message);
					
				} else if (SIXmppMessage.ContentType.TYPE_APP_MSG != message.contentType) {
					if (MyApplication.getInstance().getString(R.string.sip_msg_info).equals(message.textContent)) {
						addMessage(sessionId, message);
					} else if (SIXmppMessage.ContentType.TYPE_SIP_CALL == message.contentType) {
						addMessage(sessionId, message);
					} else if (message.from.equals(AccountData.getInstance().getBindphonenumber())) {
						addMessage(sessionId, message);
					// 朋友圈变化通知、news中心
					} else if(SIXmppMessage.ContentType.TYPE_FRIENDCIRCLE_NOTI == message.contentType) {
						if (ScanLauncher.isBlank(message.textContent)) {
							
						} else {
							// 解析消息内容
							parseNewsMessage(message);
							
							notifyChangeListeners();
						}
					// 系统控制消息
					} else if(SIXmppMessage.ContentType.TYPE_TEAM == message.contentType) {
						handleSystemControl(message, extMsg);
					} else if (SIXmppMessage.ContentType.TYPE_ORDER_APP == message.contentType) {
						AppDataSync.startSync();
					} else if (SIXmppMessage.ContentType.TYPE_CHANGE_ENTER_CONTACT == message.contentType) {
						DeptHideSync.startSync();
					} else if(SIXmppMessage.ContentType.TYPE_CHANGE_SKIN == message.contentType) {
						SkinUpdater.startUpdate();
					} else if(SIXmppMessage.ContentType.TYPE_CHANGE_WEBAPP == message.contentType) {
						// 发现模块变更
						CacheMap.refresh(true);
					} else if(SIXmppMessage.ContentType.TYPE_CHANGE_IMMOREFUNC == message.contentType) {
						MoreFuncSync.startSync(true);
					// 会议类消息不保存到会话列表中
					} else if (!(SIXmppMessage.ContentType.TYPE_CONFERENCE == message.contentType 
					    || SIXmppMessage.ContentType.TYPE_CONFMNG == message.contentType)) {
						// 撤回消息，转变消息显示内容
						if(SIXmppMessage.ContentType.TYPE_REPEAL == message.contentType) {
							onRepealedById(sessionId, message.id);
						// 直播
						} else if(SIXmppMessage.ContentType.TYPE_CONF_LIVE == message.contentType) {
							handleConfLive(message, extMsg);
						// 登录设备状态通知
						} else if(SIXmppMessage.ContentType.TYPE_LOGIN == message.contentType){
							handleLoginNotice(extMsg);
						} else {
							// 弹框通知消息
							if (SIXmppMessage.ContentType.TYPE_POPUP == message.contentType) {
							    PopupMessage popup = (PopupMessage) MessageFactory.create(message);
							    popup.show();
							}

							addMessage(sessionId, message);

							MessageNotifier.getInstance().onNewMessage(sessionId, message, isGroupThread(sessionId));
            			
							// 添加消息后发广播，给消息列表等界面使用
							Intent intent = new Intent("ONCON_IM_RECVNEWMSG");
							AppUtil.sendLocalBroadcastWithContext(MyApplication.getInstance(), intent);
						}
					}
				}
			}

			@Override
			public void viewMessage(String sessionId, ArrayList<SIXmppMessage> messageList) {
				MessageNotifier.getInstance().syncUnreadCount(sessionId);
				
				notifyChangeListeners();
				
				// 已读消息后发广播，给消息列表等界面使用
				Intent intent = new Intent("ONCON_IM_RECVNEWMSG");
				AppUtil.sendLocalBroadcastWithContext(MyApplication.getInstance(), intent);
			}
		};
		ImManager.getInstance().getConnection().addReceivedMessageListener(this.receiveListener);
		this.sendListener = new SIXmppSendMessageListener() {
			@Override
			public void statusChanged(SIXmppMessage message) {
				String userName = message.to;
				
				// 撤回消息，转变消息显示内容
				if (SIXmppMessage.ContentType.TYPE_REPEAL == message.contentType) {
					onMessageRepealed(message);
				} else {
					String sessionId;
					// Status updates for an unknown session are ignored; within a session only the
					// first message with the same id is replaced.
					if (threadMap.containsKey(userName)) {
						sessionId  = userName;
					} else {
						return;
					}
					List<SIXmppMessage> list = threadMap.get(sessionId).getMessages();
					for (int i = 0; i < list.size(); i++) {
						SIXmppMessage m  = list.get(i);
						if (m != null && m.id != null && m.id.equals(message.id)) {
							list.set(i, message);
							return;
						}
					}
				}
			}

			/**
			 * 更新会话中最后一条消息的发送状态
			 */
			@Override
			public void statusChanged(ArrayList<SIXmppMessage> messageList) {
				if (messageList != null && messageList.size() > 0) {
					SIXmppMessage message = messageList.get(messageList.size() - 1);
					String userName = message.to;
					String sessionId;
					if (threadMap.containsKey(userName)) {
						sessionId  = userName;
					} else {
						return;
					}
					List<SIXmppMessage> list = threadMap.get(sessionId).getMessages();
					if (list != null && list.size() > 0) {
						SIXmppMessage lastMsg = list.get(list.size() - 1);
						// 只更新聊天界面最后一条消息
						if (message.id.equals(lastMsg.id) // 必须是最后一条消息
								&& (lastMsg.status.ordinal() == SIXmppMessage.SendStatus.STATUS_DRAFT.ordinal()
								|| lastMsg.status.ordinal() == SIXmppMessage.SendStatus.STATUS_ERROR.ordinal()) // 之前的发送状态必须是STATUS_ERROR或STATUS_DRAFT
								&& message.status.ordinal() != lastMsg.status.ordinal()) { // 更新后的状态不能与之前的一样
							lastMsg.status = message.status;
							notifyChangeListeners();
						}
					} 
				}
			}
			
		};
		ImManager.getInstance().getConnection().addSendMessageListener(this.sendListener);
		
		// 注册群组创建，人员变动等监听
		this.groupListener = new SIXmppGroupManagerListener() {
				public void removeMember(String groupId, String member) {
					ImGroupInfo group = getGroup(groupId);
			         if (group != null) {
			        	group.removeMember(member);
			         }
			     };
			     
			     //自己被踢出群组
			     public void leaveGroup(String groupId, String member) {
			         // The group name read here is never used; removal of the group and its thread
			         // happens in every case.
			         SIXmppGroupInfo group = getGroup(groupId);
			         if (group != null && TextUtils.isEmpty(member)) {
			             String groupName = group.name;
			         }
			         removeGroup(groupId);
			         removeThread(groupId);
			         MessageNotifier.getInstance().clearUnreadForSession(groupId);
			     };
			     
			     public void joinNewGroup(SIXmppGroupInfo groupInfo) {
			    	 addGroup(new ImGroupInfo(groupInfo));
			    	 // A session first created as P2P for this id is switched to GROUP once the
			    	 // group is joined.
			    	 changeThreadType(groupInfo.groupid, ChatType.P2P, ChatType.GROUP);
			     };
			     
			     public void joinMember(String groupId, ArrayList<String> memberList) {
			         ImGroupInfo group = getGroup(groupId);
			         if (group != null && memberList != null && memberList.size() > 0) {
			        	 for (String member : memberList) {
			        		 group.addMember(member);
			        	 }
			         }
			     };
			     
			     public void updGroupName(String groupId, String groupName) {
			         ImGroupInfo group = getGroup(groupId);
			         if (group != null) {
			             group.name = groupName;
			         }
			     };
			     
			     public void updRoleType(String groupId, String member, RoleType newUserType) {
			         ImGroupInfo group = getGroup(groupId);
			         if (group != null) {
			             // Owner and member lists are kept disjoint: promoting moves the member
			             // into owners, demoting moves it back.
			             if (RoleType.TYPE_OWNER.ordinal() == newUserType.ordinal()) {
			            	 if (!group.owners.contains(member)) {
			            		 group.owners.add(member);
			            	 }
			            	 group.members.remove(member);

			             } else if (RoleType.TYPE_MEMBER.ordinal() == newUserType.ordinal()) {
			            	 if (!group.members.contains(member)) {
			            		 group.members.add(member);
			            	 }
			            	 group.owners.remove(member);
			             }
			         }
			     };
			     
			     public void queryMember(String groupId) {
			         //从数据库重新加载群组信息
			         SIXmppGroupInfo groupInfo = historyManager.getGroupById(groupId);
			         if(null != groupInfo){
			             ImGroupInfo group = getGroup(groupId);
			             if (group != null) {
			            	 // The group is locked while the lists are cleared and refilled so a
			            	 // reader holding the same lock never sees them empty halfway.
			            	 synchronized (group) {
					             group.owners.clear();
					             group.owners.addAll(groupInfo.owners);
					             
					             group.members.clear();
					             group.members.addAll(groupInfo.members);
					             
					             group.thdappid = groupInfo.thdappid;
					             group.thdroomid = groupInfo.thdroomid;
					             group.dep_id = groupInfo.dep_id;
					             group.wspace_url = groupInfo.wspace_url;
					             group.mspace_url = groupInfo.mspace_url;
					             group.name = groupInfo.name;
							     group.roomtype = groupInfo.roomtype;
							     group.biztype = groupInfo.biztype;
							     group.bizcode = groupInfo.bizcode;
			            	 }
			             }						
			         }
			     };
		    };
			ImManager.getInstance().getGroupChatManager().addGroupManagerListener(this.groupListener);
		
		// 对讲管理	
		this.intercomListener = new SIXmppIntercomManageListener() {

			@Override
			public void newIntercom(SIXmppThreadInfo thread, SIXmppMessage msg) {
				addMessage(thread.username, msg);
				ChatSession session = threadMap.get(thread.username);
				// addMessage above ensures the session exists, so the lookup is not null unless
				// the thread username is null.
				if (ChatType.P2P == session.getType()) {
					session.setDisplayName(contactHelper.getDisplayName(thread.username));
				} else {
					session.setDisplayName(getGroup(session.getUserName()) != null ? getGroup(session.getUserName()).getDisplayName() : "");
				}
				session.setPosition(thread.intercomCount);
				session.getMemberList().clear();
				session.getMemberList().addAll(thread.intercomMembers);
				
				//更新通话状态
				if (CallManager.getInstance().getCurrentCall() != null) {
					String username;
					if (CallDirection.Incoming.toString().equals(
							CallManager.getInstance().getCurrentCall().getCallLog().getDirection().toString())) {
						username = CallManager.getInstance().getCurrentCall().getCallLog().getFrom().getUserName();
					} else {
						username = CallManager.getInstance().getCurrentCall().getCallLog().getTo().getUserName();
					}
					// A call peer starting with "1*" is an intercom call; the in-call notification
					// is shown only when that peer contains this thread's id.
					if (username.startsWith("1*")) {
						//如果是当前正在对讲,发送notify,界面只更新显示人数
						if (username.indexOf(thread.username) >= 0) {
							Intent intent3 = new Intent(MyApplication.getInstance(), IMIntercomActivity.class);
							intent3.putExtra("number", session.getUserName());
							intent3.putExtra("name", session.getDisplayName());
							intent3.putExtra("type", "INTERCOM");
							intent3.putExtra("numType", session.getType().toString());

							notificationManager.showNotification(session.getDisplayName(), 
									MyApplication.getInstance().getString(R.string.im_intercom_incall, session.getPosition() + ""), 
									1002, intent3);
						//否则提示新消息
						} else {
							MessageNotifier.getInstance().onNewMessage(session.getUserName(), msg, isGroupThread(session.getUserName()));
						}
					//非对讲通话，提示新消息
					} else {
						MessageNotifier.getInstance().onNewMessage(session.getUserName(), msg, isGroupThread(session.getUserName()));
					}					
				//没有通话，提示新消息
				} else {
					MessageNotifier.getInstance().onNewMessage(session.getUserName(), msg, isGroupThread(session.getUserName()));
				}
			}

			@Override
			public void updIntercomMems(SIXmppThreadInfo thread) {
				ChatSession session = threadMap.get(thread.username);
				if (session == null) {
					session = new ChatSession(thread.username, thread.nickname, new ArrayList<SIXmppMessage>(),
							thread.type == Type.P2P ? ChatType.P2P : ChatType.GROUP);
					addThread(thread.username, session);
				}
				if (ChatType.P2P == session.getType()) {
					session.setDisplayName(contactHelper.getDisplayName(thread.username));
				} else {
					session.setDisplayName(getGroup(session.getUserName()) != null ? getGroup(session.getUserName()).getDisplayName() : "");
				}
				session.setPosition(thread.intercomCount);
				session.getMemberList().clear();
				session.getMemberList().addAll(thread.intercomMembers);
				
				//更新通话状态
				if (CallManager.getInstance().getCurrentCall() != null) {
					String username;
					if (CallDirection.Incoming.toString().equals(
							CallManager.getInstance().getCurrentCall().getCallLog().getDirection().toString())) {
						username = CallManager.getInstance().getCurrentCall().getCallLog().getFrom().getUserName();
					} else {
						username = CallManager.getInstance().getCurrentCall().getCallLog().getTo().getUserName();
					}
					if (username.startsWith("1*")) {
						//如果是当前正在对讲,发送notify,界面只更新显示人数
						if (username.indexOf(thread.username) >= 0) {
							Intent intent3 = new Intent(MyApplication.getInstance(), IMIntercomActivity.class);
							intent3.putExtra("number", session.getUserName());
							intent3.putExtra("name", session.getDisplayName());
							intent3.putExtra("type", "INTERCOM");
							intent3.putExtra("numType", session.getType().toString());
							notificationManager.showNotification(session.getDisplayName(), 
									MyApplication.getInstance().getString(R.string.im_intercom_incall, session.getPosition() + ""), 
									1002, intent3);
						} 
					} 					
				}
			}

			@Override
			public void destoryIntercom(SIXmppThreadInfo thread) {
				try {
				List<String> copiedThreadNames = new ArrayList<String>();
				copiedThreadNames.addAll(threadMap.keySet());
				for (int i = 0; i < copiedThreadNames.size(); i++) {
					String username = copiedThreadNames.get(i);
					// Thread ids match case-insensitively here, unlike the map lookups elsewhere;
					// only the first match is cleared.
					if (username.equalsIgnoreCase(thread.username)) {
						ChatSession session = threadMap.get(username);
						//更新session的正在讲话的mem为空
						session.setPosition(0);
						session.getMemberList().clear();
						//清理notification
						notificationManager.cancelNotification(1002);
						break;
					}
				}
				} catch (Exception ex) {
					
				}
				
			}

			@Override
			public void initIntercom(List<SIXmppThreadInfo> threads) {
				for (SIXmppThreadInfo thread : threads) {
					ChatSession session = threadMap.get(thread.username);
					if (session == null) {
						session = new ChatSession(thread.username, thread.nickname, new ArrayList<SIXmppMessage>(),
								thread.type == Type.P2P ? ChatType.P2P : ChatType.GROUP);
						addThread(thread.username, session);
					}
					if (ChatType.P2P == session.getType()) {
						session.setDisplayName(contactHelper.getDisplayName(thread.username));
					} else {
						session.setDisplayName(getGroup(session.getUserName()) != null ? getGroup(session.getUserName()).getDisplayName() : "");
					}
					session.setPosition(thread.intercomCount);
					session.getMemberList().clear();
					session.getMemberList().addAll(thread.intercomMembers);						
				}	
			}
			
		};
		ImManager.getInstance().getConnection().addIntercomManageListener(intercomListener);
		
		//添加luckypacket消息监听器
		this.luckyPacketListener = new SIXmppLuckyPacketListener() {
			
			@Override
			public void luckyPacketMessageSend(LuckyPackeSendMessage message) {
			}
			
			@Override
			public void luckyPacketMessageOvertime(LuckyPackeOvertimeMessage message) {
				
			}
			
			@Override
			public void luckyPacketMessageEnterAccount(LuckyPackeEnterAccountMessage message) {
			}
			
			@Override
			public void luckyPacketMessageDisburse(LuckyPackeDisburseMessage message) {
				// Only a packet paid to the user's own bound number is passed on; a null bound
				// number compares as empty.
				if (StringUtils.nullToEmpty(AccountData.getInstance().getBindphonenumber()).equals(message.coupon_payto)) {
					LuckyPacket luckyPacket = new LuckyPacket();
					luckyPacket.packetId = message.couponid;
					luckyPacket.sendMobile = message.coupon_sender;
					luckyPacket.subType = message.coupon_type;
					luckyPacketManager.savePacket(luckyPacket);
				}
			}
		};
		ListenerManager.getInstance().addLuckyPacketListener(luckyPacketListener);
		
		// 通讯录同步监听
		this.syncListener = new ToggleCallback() {
			@Override
			public void onToggled(boolean isSynced) {
				contactHelper.loadGroups();
			}
		};
		MyApplication.getInstance().addListener("LISTENER_SYNC_ENTER_CONTACTS", this.syncListener);
		
	}
	
	public Map<String, ChatSession> getThreads() {
		return this.threadMap;
	}
    
	public synchronized void updateThreads(HashMap<String, SIXmppMessage> pAccountMsgsMap) {
		// 对map根据时间排序
		List<Map.Entry<String, SIXmppMessage>> entries = new ArrayList<Map.Entry<String, SIXmppMessage>>(pAccountMsgsMap.entrySet());
        // Entries are sorted by the time value as text, so times of different length do not sort
        // numerically.
        Collections.sort(entries, new Comparator() {
			public int compare(Object o1, Object o2) {
				return compareEntries((Map.Entry) o1, (Map.Entry) o2);
			}
			public int compareEntries(Map.Entry<String, SIXmppMessage> entry1, Map.Entry<String, SIXmppMessage> entry2){
				return String.valueOf(entry1.getValue().time).compareTo(String.valueOf(entry2.getValue().time));
			}
		});
		for (int i=0; i<entries.size(); i++) {
			
			Map.Entry<String, SIXmppMessage> entry = entries.get(i);
			String key = entry.getKey();
			// A null key or value stops the whole loop, leaving later entries unprocessed and
			// skipping the change notice.
			if (key == null || pAccountMsgsMap.get(key) == null) {
				return;
			}
			if (!this.threadMap.containsKey(key)) {
				ChatSession session = new ChatSession(key, StringUtils.nullToEmpty(pAccountMsgsMap.get(key).nickname), 
						new ArrayList<SIXmppMessage>(), ChatType.P2P);
				if (this.getGroup(key) != null) {
					session.setType(ChatType.GROUP);
					session.setDisplayName("");
				}
				this.addThread(key, session);
			}
			if (this.threadMap.containsKey(key)) {
				this.threadMap.get(key).updateLatestMessage(pAccountMsgsMap.get(key));
			}
		}
		this.notifyChangeListeners();
	}
	
	/**
	 * 添加消息，会话不存在时先创建会话
	 * @param key
	 * @param message
	 */
	public void addMessage(String key, SIXmppMessage message) {
		if (key == null || message == null) {
			return;
		}
		//如果thread不存在，添加			
		if (!this.threadMap.containsKey(key)) {
			// Check, lock, check again so two callers cannot each create a session for the same
			// key.
			synchronized (threadLock) {
				if (!this.threadMap.containsKey(key)) {
					ChatSession session = new ChatSession(key, StringUtils.nullToEmpty(message.nickname), 
							new ArrayList<SIXmppMessage>(), ChatType.P2P);
					// A key counts as a group if the message says so or a group with that id is
					// already cached.
					if (message.chatType.ordinal() == SIXmppThreadInfo.Type.GROUP.ordinal() || this.groupInfos.containsKey(key)) {
						session.setType(ChatType.GROUP);
						session.setDisplayName("");
					}
					this.addThread(key, session);
				}
			}	
		}
		
		if (this.threadMap.containsKey(key)) {
			this.threadMap.get(key).updateLatestMessage(message);
		}
		
		notifyThreadChanged(key);
	}
	
	/**
	 * 添加会话
	 * @param key
	 * @param session
	 */
	public void addThread(String key, ChatSession session) {
		// Empty or null keys and existing keys are rejected, so an existing session is never
		// replaced here.
		if (key == null || key.equals("") || session == null) {
			return;
		}
		//如果thread已存在，不添加			
		if (this.threadMap.containsKey(key)) {
			return;
		}
		this.threadMap.put(key, session);
		
		notifyThreadChanged(key);
	}
	
	/**
	 * 修改某一session的聊天类型
	 * @param threadId 会话id（群id或者用户name）
	 * @param destroyType 原类型
	 * @param resetType 要修改成的
	 */
	public synchronized void changeThreadType(String threadId, ChatType destroyType, ChatType resetType) {
		if (this.threadMap != null && !TextUtils.isEmpty(threadId)) {
			ChatSession session = this.threadMap.get(threadId);
			if (session != null && destroyType == session.getType()) {
				session.setType(resetType);
				
				notifyThreadChanged(threadId);
			}
		}
	}
	
	public synchronized void setAtStatus(String sipNumber, int atStatus) {
		if (sipNumber == null || atStatus < 0) {
			return ;
		}
		this.historyManager.updateAtStatus(sipNumber, atStatus);
		// 通知界面更新
		notifyThreadChanged(sipNumber);
	}
	
	public void refreshThreads() {
		notifyChangeListeners();
	}
	
	public synchronized void removeThread(String username) {
		if (username != null && this.threadMap.containsKey(username)) {
			this.threadMap.remove(username);
			this.historyManager.deleteAllMessageByUsername(username);
			this.refreshThreads();
		}
	}
	
	public synchronized void clearAll() {
		this.threadMap.clear();
		this.historyManager.deleteAllMessage();
		this.refreshThreads();
		
		notifyChangeListeners();
	}
	
	public synchronized void clearThreadsKeepMessages() {
		this.threadMap.clear();
		
		this.historyManager.deleteAllThreadsExceptMsgs();
		this.refreshThreads();
		
		notifyChangeListeners();
	}
	
	public synchronized void deleteMessage(String username, String messageId) {
		if (username != null && this.threadMap.containsKey(username)) {
			this.historyManager.deleteMessageById(username, messageId);

			// The in-memory list is rebuilt to hold at most the latest message left in the
			// database after the delete.
			this.threadMap.get(username).getMessages().clear();
			SIXmppMessage latestmsg = this.getLatestMessage(username);
			if (null != latestmsg) this.threadMap.get(username).getMessages().add(latestmsg);
			
			notifyThreadChanged(username);
			
			try {
				if (this.deleteListeners != null && this.deleteListeners.size() > 0) {
					for (MessageDeleteListener listener : this.deleteListeners) {
						listener.onMessageDeleted(username, messageId);
					}
				}
			} catch(Exception e) {
				
			}
			
			this.refreshThreads();
		}
	}
	
	public synchronized void clearMessages(String username) {
		if (username != null && this.threadMap.containsKey(username)) {
			this.historyManager.deleteAllMessageByUsername(username);
			
			this.threadMap.get(username).getMessages().clear();
			
			notifyThreadChanged(username);
			
			try {
				if (this.deleteListeners != null && this.deleteListeners.size() > 0) {
					for (MessageDeleteListener listener : this.deleteListeners) {
						listener.onSessionCleared(username);
					}
				}
			} catch(Exception e) {
				
			}
			
			this.refreshThreads();
		}
	}
	
	public synchronized void release() {
		if (this.threadMap != null)
			this.threadMap.clear();
		
		if (this.groupInfos != null)
			this.groupInfos.clear();
		
		if (this.p2pInfos != null)
			this.p2pInfos.clear();
		
		// Listeners are removed only while ImManager exists; the intercom listener is not removed
		// here.
		if (ImManager.isCreated()) {
			ImManager.getInstance().getConnection().removeReceivedMessageListener(this.receiveListener);
			ImManager.getInstance().getConnection().removeSendMessageListener(this.sendListener);
			ImManager.getInstance().getGroupChatManager().removeGroupManagerListener(this.groupListener);
			ListenerManager.getInstance().removeLuckyPacketListener(this.luckyPacketListener);
		}
		
		MyApplication.getInstance().removeListener("LISTENER_SYNC_ENTER_CONTACTS", this.syncListener);
		
		this.contactHelper.release();
		
		// Clearing the instance lets the next getInstance build a fresh manager for the current
		// account.
		instance = null; 
	}
	
	public void addGroup(ImGroupInfo groupInfo) {
		// 群组名称为空的时候，取已有的群组名称
		if (TextUtils.isEmpty(groupInfo.getName()) && groupInfos.containsKey(groupInfo.getGroupId())) {
			ImGroupInfo existedGroup = groupInfos.get(groupInfo.getGroupId());
			if (existedGroup != null) {
				groupInfo.name = existedGroup.getName();
			}
		}
		this.groupInfos.put(groupInfo.getGroupId(), groupInfo);
	}
	
	public ImGroupInfo getGroup(String groupId) {
		ImGroupInfo g = this.groupInfos.get(groupId);
		// On a cache miss the group is loaded from history and cached; a record with an empty
		// group id counts as absent.
		if (g == null) {
			SIXmppGroupInfo gi = this.historyManager.getGroupById(groupId);
			if (gi == null) {
				return null;
			} else if (TextUtils.isEmpty(gi.groupid)) {
				return null;
			} else {
				g = new ImGroupInfo();
				g.groupid = gi.groupid;
				g.members = gi.members;
				g.name = gi.name;
				g.owners = gi.owners;
				g.save = gi.save;
				g.push = gi.push;
				g.tone = gi.tone;
				g.top = gi.top;
				g.thdappid = gi.thdappid;
				g.thdroomid = gi.thdroomid;
				g.roomtype = gi.roomtype;
				this.groupInfos.put(groupId, g);
			}
		}
		return g;
	}
	
	public boolean isGroupExist(String groupId) {
		SIXmppGroupInfo gi = this.historyManager.getGroupById(groupId);
		if (gi == null) {
			return false;
		} else if (TextUtils.isEmpty(gi.groupid)) {
			return false;
		}
		return true;
	}
	
	public void removeGroup(String groupId) {
		this.groupInfos.remove(groupId);
	}
	
	public boolean isGroupThread(String threadId) {
		ChatSession session = this.threadMap.get(threadId);
		return session != null && session.getType() == ChatType.GROUP;
	}

	private List<ThreadChangeListener> changeListeners;
	public void addThreadChangeListener(ThreadChangeListener l) {
		if (this.changeListeners == null) {
			this.changeListeners = new ArrayList<ThreadChangeListener>();
		}
		this.changeListeners.add(l);
	}

	public void removeThreadChangeListener(ThreadChangeListener l) {
		if (this.changeListeners == null) {
			this.changeListeners = new ArrayList<ThreadChangeListener>();
		}
		this.changeListeners.remove(l);
	}
	
	public List<ThreadChangeListener> getThreadChangeListeners(){
		if(this.changeListeners == null){
			this.changeListeners = new ArrayList<ThreadChangeListener>();
		}
		return this.changeListeners;
	}

	public void addMessageDeleteListener(MessageDeleteListener l) {
		if (this.deleteListeners == null) {
			this.deleteListeners = new ArrayList<MessageDeleteListener>();
		}
		this.deleteListeners.add(l);
	}
	
	public void removeMessageDeleteListener(MessageDeleteListener l) {
		if (this.deleteListeners == null) {
			this.deleteListeners = new ArrayList<MessageDeleteListener>();
		}
		this.deleteListeners.remove(l);
	}

	/**
	 *  1-置顶，0或其他-未置顶
	 */
	public boolean isTopThread(ChatSession session) {
		// Only a top value of "1", in any case, pins a session; other session types are never
		// pinned.
		boolean is_top = false;

		if (ChatType.GROUP.ordinal() == session.getType().ordinal()) {
			ImGroupInfo group_info = this.groupInfos.get(session.getUserName());
			if (group_info != null && "1".equalsIgnoreCase(group_info.top)) {
				is_top = true;
			}
			
		} else if (ChatType.P2P.ordinal() == session.getType().ordinal()) {
			SIXmppP2PInfo p2p_info = this.p2pInfos.get(session.getUserName());
			if (p2p_info != null && "1".equalsIgnoreCase(p2p_info.top)) {
				is_top = true;
			}
		}
		return is_top;
	}
	
	/**
	 *  群或p2p top置顶
	 */
	//此方法暂不考虑同步数据库
	public synchronized void setTop(String username, String top, boolean isGroupTop) {
		if (isGroupTop) {
			ImGroupInfo group = getGroup(username);
			if (group != null) {
				group.top = top;
				// 修改置顶后通知界面更新
				notifyThreadChanged(username);
			}
		} else {
			SIXmppP2PInfo p2p = getP2PInfo(username);
			if (p2p != null) {
				p2p.top = top;
				// 修改置顶后通知界面更新
				notifyThreadChanged(username);
			}
		}
	}
	
	/**
	 * 查单人p2p信息
	 */
	public SIXmppP2PInfo getP2PInfo(String sipNumber) {
		SIXmppP2PInfo p2p_info = this.p2pInfos.get(sipNumber);
		if (p2p_info == null) {// 缓存中没有
			p2p_info = IMDataDB.getInstance().p2p_query(sipNumber);
			// A missing record is cached as an empty info object, so later lookups skip the
			// database and never return null.
			if (p2p_info == null || TextUtils.isEmpty(p2p_info.onconid)) { // 数据库中没有
				p2p_info = new SIXmppP2PInfo();
			} 
			// 更新缓存
			p2pInfos.put(sipNumber, p2p_info);
		}
		return p2p_info;
	}
	
	//此方法暂不考虑同步缓存
	public boolean setP2PAttributes(String sipNumber, String attName, String attValue) {
		return IMDataDB.getInstance().p2p_setAttributes(sipNumber, attName, attValue) >= 0;
	}
	
	/**
	 * 按照messageid查询message
	 */
	public SIXmppMessage getMessage(String userName,String messageId)
	{
		return this.historyManager.getMessageById(userName, messageId);
	}

	/**
	 * 处理公众号订阅或取消订阅消息
	 * @param msg
	 */
	private void handlePublicAccount(SIXmppMessage msg) {
		HashMap<String, String> map = ChatMessageUtils.parseParams(msg.textContent);
		PublicAccountData account = new PublicAccountData();
		account.id = map.get("pubaccount");
		account.name = map.get("pubaccountName");
		// 订阅
		if ("1".equals(map.get("subtype"))) {
			publicAccountManager.updateAccount(account, 0);
			
			publicAccountManager.refreshAccount(account, false, false);
			
			//通知订阅界面刷新列表
			List<Object> listeners = MyApplication.getInstance().getListeners("LISTENER_PUBLIC_ACCOUNT_SYN");
			if (listeners != null && listeners.size() > 0) {
				List<PublicAccountListener> listenersTmp = new ArrayList<PublicAccountListener>();
				// Listeners are copied first so one removing itself during the callback does not
				// break the loop; each failure is swallowed.
				listenersTmp.addAll((List<PublicAccountListener>)(Object)listeners);
				for (int i = 0; i < listenersTmp.size(); i++) {
					PublicAccountListener l = listenersTmp.get(i);
					try {
						l.onAccountLoaded(account);
					} catch(Exception e) {
					}
				}
			}
		// 退订
		} else if ("2".equals(map.get("subtype"))) {
			publicAccountManager.deleteAccount(account);
			MessageNotifier.getInstance().clearUnreadForSession(account.id);
			MessageNotifier.getInstance().cancelSessionNotification(account.id);
			removeThread(account.id);
		
			//通知订阅界面刷新列表
			List<Object> listeners = MyApplication.getInstance().getListeners("LISTENER_PUBLIC_ACCOUNT_SYN");
			if (listeners != null && listeners.size() > 0) {
				List<PublicAccountListener> listenersTmp = new ArrayList<PublicAccountListener>();
				listenersTmp.addAll((List<PublicAccountListener>)(Object)listeners);
				for (int i = 0; i < listenersTmp.size(); i++) {
					PublicAccountListener l = listenersTmp.get(i);
					try {
						l.onError(account.id);
					} catch(Exception e) {
					}
				}
			}
		}
	}
	
	private static final String MESSAGE_ROUTINE = "m1_extend_msg@@@sitech-oncon@@@v1.0|||";
	private static final int ROUTINE_LEN = MESSAGE_ROUTINE.length();
	private String cmdValue;
	private String inMessage;
	private String broadcastText;

	/**
	 * 处理扩展消息
	 * @param username
	 * @param msg
	 */
	private void handleExtendMessage(String username, SIXmppMessage msg) {
		try {
			HashMap<String, String> map1 =  ChatMessageUtils.parseParams(msg.textContent);
			int end = ROUTINE_LEN + "type=13|||".length();
			// The body starts after the fixed extend-message prefix plus "type=13|||"; a shorter
			// text makes substring throw, which the outer catch logs.
			inMessage = msg.textContent.substring(end);
			Logger.info(AppConfig2.logTag, "\u6536\u5230\u6613\u4f4d\u53d1\u9001\u7684\u5e7f\u64ad\u4fe1\u606f==" + inMessage);

			broadcastText = "\u60a8\u6709\u4e00\u6761\u65b0\u7684\u901a\u77e5\u6d88\u606f";

			// An empty body after the prefix leaves only the default notice text set and starts no
			// command handling.
			if (StringUtil.isNull(inMessage))
			    return;
			

			//若有消息内容
			//消息内容text
			broadcastText = map1.containsKey("text") ? map1.get("text") : broadcastText;
			//码动中心codeid
			String codeid = map1.containsKey("codeid") ? map1.get("codeid") : "";
			
			final ResponseMessage response =  new ResponseMessage(codeid);
			
			"9001".equals(response.commandId);
			"9002".equals(response.commandId);
			// 获取指定日志
			if (("0003").equals(response.commandId)) {
				new Thread(new Runnable() {
					public void run() {
						try {
							handleCommands(response);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
				}}).start();
			}
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}
	}
	
	/**
	 * 处理码动返回结果
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public String handleCommands(ResponseMessage response) throws Exception {
		List<TlvBean> list= response.list;
		TlvBean currentTlv = null;
		BusiDealService bizService = new BusiDealService(MyApplication.getInstance());

		String businessMethod = "";
		// Each TLV is handled in order; businessMethod keeps the text from the last business tag
		// that set it, so one notification is shown for the whole list.
		for (TlvBean tlvBean : list) {
			currentTlv = tlvBean;
			String commandCode = currentTlv.tag;

			//码动URL，返回URL地址
			if ("2222".equals(commandCode)) {
				if(("7001").equals(tlvBean.value))
				{
					new LogDealService(MyApplication.getInstance())
							.getLogFetchRecord();
				}
				else if(("7002").equals(tlvBean.value))
				{
					Logger.info(AppConfig2.logTag,"\u4e0a\u4f20\u6613\u4f4d\u72b6\u6001\u65e5\u5fd7\u63d0\u9192\u63a5\u6536");
					AnalyticsAgent.logRecord(MyApplication.getInstance(),
							LogModule.ONLOC, new UploadCallback() {
						@Override
						public void afterUpload(int result, List<String> filePathes) {
							Logger.info(AppConfig2.logTag, "\u6613\u4fe1\u65e5\u5fd7\u6846\u67b6\u4e0a\u4f20\u65e5\u5fd7\uff0c\u8fd4\u56de\u72b6\u6001\uff1a" + result + ";\u4e0a\u4f20\u65e5\u5fd7\u5217\u8868\uff1a" + filePathes);
						}
					});
				}
				//码动URL值
				else if (locManager !=  null) {
					cmdValue = tlvBean.value;
					locManager.addAppNoti(tlvBean.value, inMessage);
				}
				// URL tags never set businessMethod, so a list holding only "2222" entries shows
				// no notification.
				continue;
			//业务处理
			} else {
				//新增定位规则
				if ("1001".equals(commandCode)){
					NetInterfaceStatusDataStruct netRslt = bizService.dealLocRule();
					if (netRslt != null &&  "1".equalsIgnoreCase(netRslt.getStatus())) {
						businessMethod = MyApplication.getInstance().getString(R.string.rec_new_loc_rule);
					} else {
						businessMethod = MyApplication.getInstance().getString(R.string.loc_rule_rec_fail);
					}
					
					LocationManActivity.class.getName();
				}
				//取消定位规则
				else if ("1002".equals(commandCode)) {
					businessMethod = MyApplication.getInstance().getString(R.string.cancel_loc_by_admin);
					bizService.dealLocCancel();
					LocationManActivity.class.getName();
				}
				//立即定位
				else if ("1003".equals(commandCode)) {
					businessMethod = "";
					bizService.dealLocImmediate();
				}
				//客户信息模板获取
				else if ("1004".equals(commandCode)) {
					if (bizService.dealCustTemplate()) {
						businessMethod = MyApplication.getInstance().getString(R.string.rec_new_customer_template);
					} else {
						businessMethod = MyApplication.getInstance().getString(R.string.customer_template_rec_fail);
					}
					CustomerInfoListActivity.class.getName();
				}
				// 获取新的信息采集模板
				else if ("1025".equals(commandCode)) {
					NetInterfaceStatusDataStruct netRslt = bizService.dealInfoCollTemplate();
					if (netRslt != null
							&& "1".equalsIgnoreCase(netRslt.getStatus())) {
						businessMethod = MyApplication.getInstance().getString(R.string.rec_new_info_coll_template);
					} else {
						businessMethod = MyApplication.getInstance().getString(R.string.info_coll_template_rec_fail);
					}
					PreferencesMan.getInstance(MyApplication.getInstance())
							.addInfoCollectRemindNum();
					InfoOfCollAddUpdateActivity.class
							.getName();
				}
				//客户信息验证
				else if ("1005".equals(commandCode)) {
					NetInterfaceStatusDataStruct netRslt = bizService.dealCustomerInfoValidate();
					if(netRslt != null && "1".equalsIgnoreCase(netRslt.getStatus())){
						businessMethod = MyApplication.getInstance().getString(R.string.rec_customer_verified_info);
					}else{
						businessMethod = MyApplication.getInstance().getString(R.string.customer_verify_info_rec_fail);
					}
					PreferencesMan.getInstance(MyApplication.getInstance())
							.addCustRemindNum();
					CustomerInfoListActivity.class.getName();
				}
				//客户信息状态修改
				else if ("1010".equals(commandCode)) {
					NetInterfaceStatusDataStruct netRslt = bizService.dealCustomerInfoValidate();
					if(netRslt != null && "1".equalsIgnoreCase(netRslt.getStatus())){
						businessMethod = MyApplication.getInstance().getString(R.string.rec_new_customer_info_changed);
					}else{
						businessMethod = MyApplication.getInstance().getString(R.string.customer_info_change_rec_fail);
					}
					PreferencesMan.getInstance(MyApplication.getInstance()).addCustRemindNum();
					CustomerInfoListActivity.class.getName();
				}
				//任务下达
				else if ("1007".equals(commandCode)) {
					businessMethod = MyApplication.getInstance().getString(R.string.have_new_task_info);
					PreferencesMan.getInstance(MyApplication.getInstance())
							.addTaskRemindNum();
					TaskFeebackListActivity.class.getName();
				}
				//任务完成
				else if ("1008".equals(commandCode)) {
					businessMethod = MyApplication.getInstance().getString(R.string.task_completed);
					TaskListActivity.class.getName();
				}
				// 客户拜访验证
				else if ("1012".equals(commandCode)) {
					PreferencesMan.getInstance(MyApplication.getInstance()).addActiveRemindNum();
					businessMethod = MyApplication.getInstance().getString(R.string.rec_new_customer_visite_verity_info);
					TaskFeebackListActivity.class.getName();
				}
				//公告下达
				else if ("1009".equals(commandCode)) {
					businessMethod = MyApplication.getInstance().getString(R.string.have_new_announce_info);
					PreferencesMan.getInstance(MyApplication.getInstance())
							.addNoticeRemindNum();
					bizService.dealNoticeGet();
					AnnounceActivity.class.getName();
				}
				//日志提取
				else if ("1011".equals(commandCode)) {
					bizService.dealMobileLogPost();
				}
				//反馈结果修改
				else if ("1013".equals(commandCode)) {
					businessMethod = MyApplication.getInstance().getString(R.string.rec_feedback_info_changed);
					TaskFeebackListActivity.class.getName();
				} else if ("1024".equals(commandCode)) {// 有新签到定位模板信息
					if (bizService.dealNewAttendance()) {
						businessMethod = MyApplication.getInstance().getString(R.string.rec_new_attendance_rule);
					} else {
						businessMethod = MyApplication.getInstance().getString(R.string.attendance_rule_rec_fail);
					}
					PreferencesMan.getInstance(MyApplication.getInstance()).addAttendanceRemindNum();
					AttendanceSignInActivity.class.getName();
				} else if ("1023".equals(commandCode) ) {
					// 上传移动端状态信息
					bizService.uploadMobileStatus();
				}else if("1000".equals(commandCode)){
					String pram = tlvBean.value;
					continue;
				}
				else if("1026".equals(commandCode)) {   // 产品组获取
					if (bizService.dealproductGroupGet()) {
						businessMethod = MyApplication.getInstance().getString(R.string.rec_new_products_catalog);
					} else {
						businessMethod = MyApplication.getInstance().getString(R.string.product_catalog_rec_fail);
					}
					ProductDirectoryActivity.class.getName();
				}
				else if("1027".equals(commandCode)) {   // 产品获取模板
					if (bizService.dealProductDirectorTemplate()) {
						businessMethod = MyApplication.getInstance().getString(R.string.rec_new_products_template);
					} else {
						businessMethod = MyApplication.getInstance().getString(R.string.products_template);
					}
					ProductActivity.class.getName();
				}
				else if("1028".equals(commandCode)) {
					businessMethod = MyApplication.getInstance().getString(R.string.rec_new_attendance_rule);
				} 
			}
		}

		// cmdValue is an instance field, so a value left by an earlier command list still builds
		// the URL here when this list has no "2222" tag.
		String url = "";
		if (!TextUtils.isEmpty(cmdValue)) {
			url = locManager.getAppLoadUrl(cmdValue);
		}
		// An empty businessMethod means nothing is shown; "1003", "1011", "1023" and "1000" never
		// set it.
		if (!TextUtils.isEmpty(businessMethod)) {
			MessageNotifier.getInstance().showAppNotification(businessMethod, broadcastText, url, cmdValue, null);
		}
		
		return businessMethod;
	}
	
	/**
	 * 解析news消息
	 * @param msg
	 * @return
	 */
	private synchronized BlogItem parseNewsMessage(SIXmppMessage msg) {
		String content = msg.textContent;
		BlogItem item = new BlogItem();
		String subType = null;
		String postId = "";
		String postContent = "";
		String operator = "";
		String optime = "";
		
		// The content is split on "|||"; the first field is the message prefix and is skipped, and
		// a pair is used only when it splits into exactly two parts, so a value holding "=" is
		// dropped.
		String[] params = content.split("\\|\\|\\|");
		if (params != null && params.length > 1) {
            for (int p_i = 1; p_i < params.length; p_i++) {
                String[] p_pairs = params[p_i].split("=");
                if (p_pairs != null && p_pairs.length == 2) {
                    if (p_pairs[0].equals("type")) {
                    } else if (p_pairs[0].equals("subtype")) {
                        subType = p_pairs[1];
                    } else if (p_pairs[0].equals("post_id")) {
                        postId = p_pairs[1];
                    } else if (p_pairs[0].equals("post_content")) {
                    	postContent = p_pairs[1];
                    } else if (p_pairs[0].equals("operator")) {
                    	operator = p_pairs[1];
                    } else if (p_pairs[0].equals("optime")) {
                    	optime = p_pairs[1];
                    } else if (p_pairs[0].equals("postType")) {
                        String postType = p_pairs[1];
                    }
                }
            }
        }
		
		// a notice of the post older than the one kept, delivered late, leaves the newer one
		BlogItem kept = locManager.getAppHelper().getFcNoti(postId);
		if (kept != null && StringUtils.nullToEmpty(kept.opTime).compareTo(optime) > 0) {
			return item;
		}
		if (!StringUtils.isEmpty(postContent)) {
			// Base64 decoding throws on malformed input; this method has no catch of its own.
			byte[] dat = Base64.decode(postContent, Base64.NO_WRAP);
			String blogCont = new String(dat);
			// The decoded post is wrapped as {"response": ...} so parseNewsJson can read it as one
			// object under a fixed key.
			String updData = "{\"response\":".concat(blogCont).concat("}");
			parseNewsJson(updData, item);
			item.subType = subType;
			item.postId = postId;
			item.operator = operator;
			item.opTime = optime;
			locManager.addFcNoti(item);
			String key = item.id;
			// The cache key becomes a file name, so a key with a path separator, NUL, "." or ".."
			// is not saved; a null key passes the check.
			if (item != null && isPlainCacheKey(key)) {
				item.cacheKey = key;
				SerializableFileStore.saveObject(item, key, MyApplication.getInstance());
			}
		} else {
			//某些操作不包含news正文
			item.subType = subType;
			item.postId = postId;
			item.operator = operator;
			item.opTime = optime;
			locManager.addFcNoti(item);
		}
		
		return item;
	}
	
	/**
	 * 缓存key只能是单个文件名，不能包含路径
	 */
	private static boolean isPlainCacheKey(String key) {
		// Null is accepted as plain; callers must not rely on this check to reject a missing key.
		if (key == null) {
			return true;
		}
		return !".".equals(key) && !"..".equals(key)
				&& key.indexOf('/') < 0 && key.indexOf('\\') < 0 && key.indexOf('\0') < 0;
	}
	
	/**
	 * 解析json格式的news消息
	 * @param jsonStr
	 * @param item
	 */
	private void parseNewsJson(String jsonStr, BlogItem item) {
		try {
			if (StringUtils.isEmpty(jsonStr)) {
				return;
			}
			
			JSONObject jsons = JsonUtils.parseJsonObject(jsonStr);
			if (jsons.isNull("response") || "null".equalsIgnoreCase(jsons.getString("response"))) {
				return;
			}
			
	        JSONObject json = JsonUtils.getJsonObject(jsons, "response");
			
	        item.id = json.isNull("id") ? "" : json.getString("id");
	        item.resId = json.isNull("resId") ? "" : json.getString("resId");
	        item.resType = json.isNull("resType") ? "" : json.getString("resType");
			item.title = json.isNull("title") ? "" : json.getString("title");
			item.userId = json.isNull("userId") ? "" : json.getString("userId");
			item.nickName = json.isNull("nickName") ? "" : json.getString("nickName");
			item.source = json.isNull("source") ? "" : json.getString("source");
			item.mobile = json.isNull("mobile") ? "" : json.getString("mobile");
			item.createTime = json.isNull("createTime") ? "" : json.getString("createTime");
			item.detail = json.isNull("detail") ? "" : json.getString("detail");
			item.content = item.detail; item.time = item.createTime; item.ownerMobile = item.mobile;
			item.likeNum = json.isNull("likeNum") ? "" : json.getString("likeNum");
			item.singer = json.isNull("singer") ? "" : json.getString("singer");
			item.commentNum = json.isNull("commentNum") ? "" : json.getString("commentNum");
			if (!json.isNull("location")) { // the post's place, as text
				item.location = new com.ralreno.oncon.data.UI_ActivityLocationInfo();
				item.location.locationContent = json.getString("location");
			}
			item.link = json.isNull("link") ? "" : json.getString("link");
			item.shareUrl = item.link;
			item.icon = json.isNull("icon") ? "" : json.getString("icon");
			item.shareContent = json.isNull("shareContent") ? "" : json.getString("shareContent");
			item.shareType = json.isNull("shareType") ? "" : json.getString("shareType");
			item.postType = json.isNull("postType") ? "" : json.getString("postType");
			
			// 照片列表
			if (!(json.isNull("photoList"))
					&& !"null".equalsIgnoreCase(json.getString("photoList"))) {
				JSONArray photoListArray = JsonUtils.getJsonArray(json, "photoList");
				if (photoListArray != null && photoListArray.length() > 0) {
					ArrayList<AdvertiseImage> photoList = new ArrayList<AdvertiseImage>();
					for (int i = 0; i < photoListArray.length(); i++) {
						JSONObject photoObj = photoListArray.getJSONObject(i);
						AdvertiseImage photo = new AdvertiseImage();
						photo.small = photoObj.isNull("small") ? "" : photoObj.getString("small");
						photo.medium = photoObj.isNull("mid") ? "" : photoObj.getString("mid");
						photo.source = photoObj.isNull("src") ? "" : photoObj.getString("src");
						photoList.add(photo);
					}
					item.photos = photoList; item.images = photoList;
				}
			}
			
			// 评论列表
			if (!(json.isNull("commentList"))
					&& !"null".equalsIgnoreCase(json.getString("commentList"))) {
				JSONArray commentArray = JsonUtils.getJsonArray(json, "commentList");
				if (commentArray != null && commentArray.length() > 0) {
					ArrayList<BlogComment> commentList = new ArrayList<BlogComment>();
					for (int i = 0; i < commentArray.length(); i++) {
						JSONObject commentObj = commentArray.getJSONObject(i);
						BlogComment comment = new BlogComment();
						comment.id = commentObj.isNull("id") ? "" : commentObj.getString("id");
						comment.type = commentObj.isNull("type") ? "" : commentObj.getString("type");
						comment.content = commentObj.isNull("content") ? "" : commentObj.getString("content");
						comment.source = commentObj.isNull("source") ? "" : commentObj.getString("source");
						comment.userId = commentObj.isNull("userId") ? "" : commentObj.getString("userId");
						comment.mobile = commentObj.isNull("mobile") ? "" : commentObj.getString("mobile");
						comment.commentTopicEntity = commentObj.isNull("commentTopicEntity") ? "" : commentObj.getString("commentTopicEntity");
						comment.createTime = commentObj.isNull("createTime") ? "" : commentObj.getString("createTime");
						comment.resId = commentObj.isNull("resId") ? "" : commentObj.getString("resId");
						comment.resUserId = commentObj.isNull("resUserId") ? "" : commentObj.getString("resUserId");
						comment.topicId = commentObj.isNull("topicId") ? "" : commentObj.getString("topicId");
						comment.toUserId = commentObj.isNull("toUserId") ? "" : commentObj.getString("toUserId");
						comment.resType = commentObj.isNull("resType") ? "" : commentObj.getString("resType");
						comment.parentId = commentObj.isNull("parentId") ? "" : commentObj.getString("parentId");
						comment.dynamicType = commentObj.isNull("dynamicType") ? "" : commentObj.getString("dynamicType");
						comment.feedId = commentObj.isNull("feedId") ? "" : commentObj.getString("feedId");
						comment.toMobile = commentObj.isNull("toMobile") ? "" : commentObj.getString("toMobile");
						comment.time = comment.createTime; comment.replyMobile = comment.toMobile; comment.replyId = StringUtils.isEmpty(comment.toMobile) ? "0" : "1";
						commentList.add(comment);
					}
					item.comments = commentList;
				}
			}
			
			// 赞用户列表
			if (!(json.isNull("feedLikeUserList"))
					&& !"null".equalsIgnoreCase(json.getString("feedLikeUserList"))) {
				JSONArray likeArray = JsonUtils.getJsonArray(json, "feedLikeUserList");
				if (likeArray != null && likeArray.length() > 0) {
					ArrayList<BlogLike> likeList = new ArrayList<BlogLike>();
					for (int i = 0; i < likeArray.length(); i++) {
						JSONObject likeObj = likeArray.getJSONObject(i);
						BlogLike like = new BlogLike();
						like.upId = likeObj.isNull("id") ? "" : likeObj.getString("id");
						like.userId = likeObj.isNull("userId") ? "" : likeObj.getString("userId");
						like.feedId = likeObj.isNull("feedId") ? "" : likeObj.getString("feedId");
						like.nickname = likeObj.isNull("nickname") ? "" : likeObj.getString("nickname");
						like.createTime = likeObj.isNull("createTime") ? "" : likeObj.getString("createTime");
						like.mobile = like.phone = likeObj.isNull("phone") ? "" : likeObj.getString("phone");
						likeList.add(like);
					}
					item.likes = likeList;
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public ArrayList<SIXmppMessage> getImageMessages(String username) {
		return this.historyManager.queryAllImageMsgOfThread(username);
	}
	
	public SIXmppVideoConfInfo getVideoConfInfo(String confno) {
		if (TextUtils.isEmpty(confno))
			return null;
		SIXmppVideoConfInfo conf = null;
		ArrayList<SIXmppVideoConfInfo> confs = ImManager.getInstance().getConnection().getVideoConfs();
		if (confs != null && confs.size() > 0) {
			for (SIXmppVideoConfInfo c : confs) {
				if (c != null && confno.equals(c.confno)) {
					return c;
				}
			}
		}
		return conf;
	}

	/**
	 * Listeners are copied before the call so adds or removes during notification do not break
	 * iteration; an empty id means the whole list changed.
	 */
	private void notifyChangeListeners() {
		List<ThreadChangeListener> listenersTmp = new ArrayList<ThreadChangeListener>();
		if (this.changeListeners != null && this.changeListeners.size() > 0) {
			listenersTmp.addAll(this.changeListeners);
			for (ThreadChangeListener l : listenersTmp) {
				if (l != null) {
					try {
						l.onThreadChanged("");
					} catch(Exception e) {
						
					}
				}
			}
		}
	}
	
	private void notifyThreadChanged(String sessionId) {
		List<ThreadChangeListener> listenersTmp = new ArrayList<ThreadChangeListener>();
		if (this.changeListeners != null && this.changeListeners.size() > 0) {
			listenersTmp.addAll(this.changeListeners);
			for (ThreadChangeListener l : listenersTmp) {
				if (l != null) {
					try {
						l.onThreadChanged(sessionId);
					} catch(Exception e) {
						
					}
					
				}
			}
		}
	}

	/**
	 * 显示弹框
	 */
	private void showBroadcastPopup(SIXmppMessage msg) {
		if (StringUtils.isEmpty(msg.textContent)) {
			return;
		}
		
		HashMap<String, String> map = ChatMessageUtils.parseParams(msg.textContent);
		String content = map.get("content");
		// The content is Base64 JSON, wrapped under "response" like news messages.
		String jsons = "{\"response\":".concat(new String(Base64.decode(content, Base64.NO_WRAP))).concat("}");
		JSONObject json = JsonUtils.parseJsonObject(jsons);
		try {
			if (json.isNull("response") || "null".equalsIgnoreCase(json.getString("response"))) {
				return;
			}
			
	        JSONObject res = JsonUtils.getJsonObject(json, "response");
	        
	        final String imgUrl = res.isNull("img_url") ? "" : res.getString("img_url");
	        final String title = res.isNull("title") ? "" : res.getString("title");
	        final String contentText = res.isNull("content") ? "" : res.getString("content");
	        final String detailBtnText = res.isNull("detail_button_title") ? "" : res.getString("detail_button_title");
	        final String detailUrl = res.isNull("detail_button_url") ? "" : res.getString("detail_button_url");
	        final String closeBtnText = res.isNull("close_button_title") ? "" : res.getString("close_button_title");

			// The dialog opens on whichever activity is current, on its UI thread.
			final Activity activity = MyApplication.getInstance().appController.getCurrentActivity();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					NoticeDialog dialog = new NoticeDialog(activity, R.style.CircleSpaceDialog,
							imgUrl, title, contentText, detailBtnText, detailUrl, closeBtnText);
					dialog.setCancelable(false);
					dialog.show();
				}
			});
		} catch (Exception e) {
			Logger.error("com.ralreno.rhtx", e.getMessage(), e);
		}
	}
	
	Handler handler;
	
	/**
	 * 撤回消息
	 */
	public void repealMessage(String receiverNumber, String msgId , boolean isGroup) {
		
		final BaseActivity activity = (BaseActivity) MyApplication.getInstance().appController.getCurrentActivity();
		activity.showProgressDialog(R.string.repeal_msg_ing, true);
		ImManager.getInstance().getConnection().repealMessage(receiverNumber, msgId, isGroup);

		// 定时关闭loading条
		if (handler == null) {
			handler = new Handler();
		}
		// The progress dialog is closed after 150000 ms (150 s) if no repeal result has closed it
		// first.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Activity activity = MyApplication.getInstance().appController.getCurrentActivity();
				if (activity instanceof BaseActivity) {
					((BaseActivity) activity).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							BaseActivity activity = (BaseActivity) MyApplication.getInstance().appController.getCurrentActivity();
							activity.hideProgressDialog();
						}
					});
				}

			}
		}, 150000L);
	}
	
	/**
	 * 当消息撤回成功后调用该方法，将对应的消息改为撤回消息
	 */
	private void onMessageRepealed(SIXmppMessage message) {
		Activity activity = MyApplication.getInstance().appController.getCurrentActivity();
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BaseActivity activity = (BaseActivity) MyApplication.getInstance().appController.getCurrentActivity();
					activity.hideProgressDialog();
				}
			});
		}
		
		String username = message.to;
		
		ChatSession chatSession = getThreads().get(username);
		
		SIXmppMessage lastMessage = chatSession.getLastMessage(); 
		
		// Only the session's last message is shown as repealed; an earlier message keeps its
		// display.
		if(lastMessage.id.equals(message.id)){
			chatSession.getLastMessage().contentType = ContentType.TYPE_REPEAL;
		}
		
		notifyChangeListeners();
	}
	
	/**
	 * 接收到消息撤销通知，刷新列表
	 * @param messageId
	 */
	private void onRepealedById(String username, String messageId) {
		ChatSession chatSession = getThreads().get(username);
		
		SIXmppMessage lastMessage = chatSession.getLastMessage(); 
		
		if(lastMessage.id.equals(messageId)){
			chatSession.getLastMessage().contentType = ContentType.TYPE_REPEAL;
		}
		notifyChangeListeners(); 
		
        MessageNotifier.getInstance().syncUnreadCount(username);
		
		// 发广播，给消息列表等界面使用
		Intent intent = new Intent("ONCON_IM_RECVNEWMSG");
		AppUtil.sendLocalBroadcastWithContext(MyApplication.getInstance(), intent);
	}
	
	/**
	 * 收到系统控制消息
	 */
	private void handleSystemControl(SIXmppMessage msg, HashMap<String, String> extInfos) {
		if (extInfos == null) {
			return;
		}
		// Only ext type 32 is handled; subtype 1 pops up a notice and syncs, 2 syncs, clears
		// cookies and restarts web views, 3 runs the listed actions.
		if (!("32".equals(extInfos.get("type")))) {
			return;
		}

		if ("1".equals(extInfos.get("subtype"))) {
		    showBroadcastPopup(msg);
			AppUtil.startSynServiceWithAlerts(true, false);
			CompanyListSync.startSync();
            SyncScheduler.startSync(true);
		} else if ("2".equals(extInfos.get("subtype"))) {
	        AppUtil.startSynServiceWithAlerts(true, false);
            CompanyListSync.startSync();
            SyncScheduler.startSync(true);
            CacheCleaner.clearCookies();

            // 先stop所有界面，休眠8秒，再开启
            try {
            	List<Object> listeners = MyApplication.getInstance().getListeners("LISTENER_WEBVIEW");
            	List<WebViewListener> listenersTmp = new ArrayList<WebViewListener>();
            	listenersTmp.addAll((List<WebViewListener>)(Object)listeners);
            	for (WebViewListener l : listenersTmp) {
            		if (l != null) {
            			try {
                    		l.onClearCache();
                		} catch (Exception e) {
                			Logger.error(AppConfig2.logTag, e.getMessage(), e);
                		}
            		}
            	}

            	try {
            		// Web views stay stopped for 8000 ms before restart; this blocks the calling
            		// thread for that time.
            		Thread.sleep(8000);
            	} catch (Exception e) {
            		Logger.error(AppConfig2.logTag, e.getMessage(), e);
            	}
            	for (WebViewListener l : listenersTmp) {
            		if (l != null) {
            			try {
            				l.onRefresh();
            			} catch (Exception e) {
            				Logger.error(AppConfig2.logTag, e.getMessage(), e);
            			}
            		}
            	}
            } catch (Exception e) {
            	Logger.error(AppConfig2.logTag, e.getMessage(), e);
            }
            
            SerializableFileStore.clearOldCache(MyApplication.getInstance());
		// 按action逐项处理
		} else if ("3".equals(extInfos.get("subtype")) && !TextUtils.isEmpty(extInfos.get("action")) ) {
			// Actions come comma-separated, such as "1,2", and run in order; unknown codes are
			// skipped.
			String[] actions = extInfos.get("action").split(",");
			if (actions != null && actions.length > 0) {
				for (String action : actions) {
					if ("1".equals(action)) {
						CompanyListSync.startSync();
						SyncScheduler.startSync(true);
						AppUtil.startSynServiceWithAlerts(true, false);
						
					} else if ("2".equals(action)) {
						CacheCleaner.clearCookies();
			            
			            // 先stop所有界面，休眠8秒，再开启
			            try {
			            	List<Object> listeners = MyApplication.getInstance().getListeners("LISTENER_WEBVIEW");
			            	List<WebViewListener> listenersTmp = new ArrayList<WebViewListener>();
			            	listenersTmp.addAll((List<WebViewListener>)(Object)listeners);
			            	for (WebViewListener l : listenersTmp) {
			            		if (l != null) {
			            			try {
			                    		l.onClearCache();
			                		} catch (Exception e) {
			                			Logger.error(AppConfig2.logTag, e.getMessage(), e);
			                		}
			            		}
			            	}

			            	try {
			            		Thread.sleep(8000);
			            	} catch (Exception e) {
			            		Logger.error(AppConfig2.logTag, e.getMessage(), e);
			            	}
			            	for (WebViewListener l : listenersTmp) {
			            		if (l != null) {
			            			try {
			            				l.onRefresh();
			            			} catch (Exception e) {
			            				Logger.error(AppConfig2.logTag, e.getMessage(), e);
			            			}
			            		}
			            	}
			            } catch (Exception e) {
			            	Logger.error(AppConfig2.logTag, e.getMessage(), e);
			            }
					}
				}
			}
		}
	}
	
	/**
	 * 直播
	 */
	private void handleConfLive(SIXmppMessage msg, HashMap<String, String> extInfos) {
		String event = extInfos.get("event");
		
		// 直播列表
		if ("live_list".equals(event)) {
			// 回调结果
			try {
				List<Object> listeners = MyApplication.getInstance().getListeners("LISTENER_IM_CONF_LIVE");
				List<ConfLiveListListener> listenersTmp = new ArrayList<ConfLiveListListener>();
				listenersTmp.addAll((List<ConfLiveListListener>)(Object)listeners);
				for (ConfLiveListListener l : listenersTmp) {
					if (l != null) {
						try {
							l.onResult(extInfos);
						} catch (Exception e) {
		        			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		        		}
					}
				}
        	} catch (Exception e) {
        		Logger.error(AppConfig2.logTag, e.getMessage(), e);
        	}
		}
	}

	/**
	 * 处理登录设备状态通知
	 */
	private void handleLoginNotice(HashMap<String, String> extInfos) {
		// 未登录
		if (TextUtils.isEmpty(AccountData.getInstance().getBindphonenumber())) {
			return;
		}
		// not self
		if (! AccountData.getInstance().getBindphonenumber().equals(extInfos.get("username"))) {
			return;
		}
		// 本设备
		String phoneId = DeviceInfo.getDeviceUuid(MyApplication.getInstance());
		if (!TextUtils.isEmpty(phoneId) && phoneId.equals(extInfos.get("devUUID"))) {
			return;
		}
		// PC不处理
		if ("2".equals(extInfos.get("devGID"))) {
			return;
		}
		// 只处理登录时间不早于当前时间的通知
		Date optime = DateUtils.parseDateTime(extInfos.get("optime"), "-", ":");
		if (optime == null) {
			return;
		}
		if (optime.before(Calendar.getInstance().getTime())) {
			return;
		}

		try {
			final Activity activity = MyApplication.getInstance().appController.getCurrentActivity();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ConflictDialog conflictDialog = new ConflictDialog(activity);
					conflictDialog.setConfirmButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Confirming the conflict dialog exits the app.
							AppUtil.exitApp(activity);
						}
					});
					conflictDialog.show();
				}
			});
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}
	}
	
	/**
	 * 标记会话为未读
	 * @param username
	 */
	public void markThreadRead(String username) {
		ChatSession chatsession = getThreads().get(username);
		// Setting the flag to "1" marks the last message unread again, and the notifier is told so
		// the badge updates.
		chatsession.getLastMessage().newMsgFlag = "1";
		// The session type is mapped to the thread type by ordinal, so both enums must keep the
		// same order.
		IMDataDB.getInstance().updateMessageStatusUnReaded(chatsession.getUserName(), chatsession.getLastMessage(), Type.values()[chatsession.getType().ordinal()]);
		
		MessageNotifier.getInstance().onNewMessage(username, chatsession.getLastMessage(), isGroupThread(username));
		//更新小红点
		Intent intent = new Intent("ONCON_IM_RECVNEWMSG");
		AppUtil.sendLocalBroadcastWithContext(MyApplication.getInstance(), intent);
	}

    // 异步检测登录设备，如果被踢则给出相应提示在handleLoginNotice方法中
	public void checkLoginDevice() {
		if (AppConfig2.LOGIN_DEVICE_CHECK_DISABLED) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				LoginDeviceService service = new LoginDeviceService(MyApplication.getInstance());
                ServiceResult result = service.queryLoginDevices();
				if (result == null) {
					return;
				}
				// Result code "0" means success; the device info is then run through the same
				// checks as a pushed login notice.
				if ("0".equals(result.getCode())) { // succ
					if (result.getData() != null && (result.getData() instanceof LoginDevInfo)) {
						LoginDevInfo dev = (LoginDevInfo) result.getData();
						HashMap<String, String> extInfos = new HashMap<String, String>();
						extInfos.put("username", dev.username);
						extInfos.put("res", dev.res);
						extInfos.put("devUUID", dev.devUUID);
						extInfos.put("devGID", dev.devGID);
						extInfos.put("appId", dev.appId);
						extInfos.put("optime", dev.optime);
						handleLoginNotice(extInfos);
					}
				}
			}
		}).start();
	}
}
