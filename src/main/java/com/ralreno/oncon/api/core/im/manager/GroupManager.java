/*
 * Manages group chats for the signed-in user. Server-side actions (membership, roles, renaming,
 * dissolution, search, join requests) go through NetInterface. Multi-user-chat rooms are created
 * over XMPP, and chat objects are kept in SIChatManager's per-group cache. Results are mirrored
 * into the IMDataDB store and announced to every registered SIXmppGroupManagerListener through the
 * static notify methods at the end. initGroupInfosFromServer reconciles the stored groups with the
 * server's list, and synGroups runs it on a background thread; both it and initMUC read and fill
 * the same SIChatManager cache that createGroupChat, changeGroupSubject and the destroy methods
 * rely on.
 */
package com.ralreno.oncon.api.core.im.manager;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupJoinInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.network.NetInterface;
import com.ralreno.oncon.api.core.im.network.NetInterface.STATUS;
import com.ralreno.oncon.api.core.im.network.NetworkStatusCheck;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;

import unnamed.JidUtils;
import unnamed.Logger;
import unnamed.MultiChatException;
import unnamed.NicknameUtils;

/**
 * mContext and mNetInterface are not declared in this class; they come from BaseManager. Some
 * methods use the shared mNetInterface, while others build a fresh NetInterface per call.
 */
public class GroupManager extends BaseManager {

    /**
     * Lazily created single instance. It is guarded by obj, which is used only as the lock in
     * getInstance.
     */
    private static GroupManager 			instance;
    private static final Object 			obj    = new Object();;
    /**
     * Counts the retries made by one failing initGroupInfosFromServer(true) chain. It is reset to
     * 0 on a successful query and when the chain gives up.
     */
    private int 							initGroupInfosFromServerTimes = 0;

    private static final int RETRY_TIMES = 3;        //获取群信息失败时的重试次数

    /**
     * The background sync thread last created by synGroups. synGroups uses it to avoid starting a
     * second sync while one is still running.
     */
    private Thread initThread = null;
    
    /**
     * Double-checked creation: the first null test avoids locking once the instance exists, and
     * the second stops two threads that both passed the first test from each building one.
     */
    public static GroupManager getInstance() {
        if (null == instance) {
            synchronized (obj) {
                if (null == instance) {
                    instance = new GroupManager();
                }
            }
        }
        return instance;
    }
    
    
    /**
     * Synchronized, so two callers cannot both see no thread and create two.
     * initGroupInfosFromServer is also synchronized, so even overlapping syncs would run one after
     * another.
     */
    public synchronized void synGroups(){
        try{
        	// A thread that exists and has not terminated is left alone; it is started only when
        	// it was never started. A finished or absent thread is replaced by a new one that
        	// syncs once, without retries.
        	if(initThread != null && initThread.getState() != Thread.State.TERMINATED){
        		if(!initThread.isAlive()){
        			initThread.start();
        		}
        	}else{
        		initThread = new Thread() {
                    public void run() {
                        initGroupInfosFromServer(false);
                    }
                };
                initThread.start();
        	}
        } catch(Exception e){
            Logger.error(Constants.LOG_TAG, e.getMessage(), e);
        }
    }
    
    
    /**
     * Returns null when there is no network, when an id or name is missing, or when any XMPP step
     * below throws. Any chat SIChatManager already yields for the id is returned as-is, and no
     * room is configured.
     */
    public MultiUserChat createGroupChat(SIXmppGroupInfo group) {
        
        if(!NetworkStatusCheck.isNetworkConnected(mContext)){
            return null;
        }
        
        MultiUserChat mc = SIChatManager.getInstance().createGroupChat(group.groupid);
        if (null != mc) {
            return mc;
        }

        // Checked only after the cache lookup, so a null id or name still reaches
        // SIChatManager.createGroupChat above.
        if (null == group.groupid || null == group.name) {
            return null;
        }
        
        MultiUserChat muc = null;

        try {
                muc = SIChatManager.getInstance().getGroupChatWithAdd(group.groupid);
                
                // An empty caller name is replaced with a fixed label before creation. The room name,
                // the subject, the stored record and the caller's object all end up with this
                // label.
                if (TextUtils.isEmpty(group.name)) {
                    group.name = "圈子";
                }
                
                // The room is created with the group name turned into a nickname. The user's own
                // group nickname is used later, in the join below.
                muc.create(NicknameUtils.toNickname(group.name));
                
                Form form = muc.getConfigurationForm();  
                Form submitForm = form.createAnswerForm();  
                
                // Every visible field with a variable first gets its default as the answer, so the
                // submitted form is complete. The five setAnswer calls that follow then override
                // just those options.
                for (FormField field : form.getFields()) 
                {
              	  if (!FormField.Type.hidden.equals(field.getType()) && field.getVariable() != null) 
              	  {  
              		  // Sets the default value as the answer  
              		  submitForm.setDefaultAnswer(field.getVariable());  
              	  }  
                }  
                
                // Both the room's configured name and the later subject are taken from group.name,
                // so they match the stored record.
                submitForm.setAnswer("muc#roomconfig_roomname",group.name);
                submitForm.setAnswer("muc#roomconfig_persistentroom", true);// 房间持久保存  
                submitForm.setAnswer("muc#roomconfig_allowinvites", true);  //是否允许成员邀人
                submitForm.setAnswer("muc#roomconfig_enablelogging", false);//是否公示房间日志
                submitForm.setAnswer("x-muc#roomconfig_registration", true);  
                
                muc.sendConfigurationForm(submitForm);
                
                try{
                    // A failed join or subject change is only logged. The room is still stored in
                    // the database and cache and returned to the caller.
                    muc.join(NicknameUtils.toNickname(ConnectionManager.getInstance().getIMNameInGroup()));
                }catch(Exception e){
                    Logger.error(Constants.LOG_TAG, e.getMessage(), e);
                }
                
                 try{
                     muc.changeSubject(group.name);
                 }catch(Exception e){
                     Logger.error(Constants.LOG_TAG, e.getMessage(), e);
                 }
                
                // The local record and the cached chat object are written only after the
                // configuration form was sent without error.
                IMDataDB.getInstance().group_insertGroup(group);
                SIChatManager.getInstance().putGroupChat(group.groupid, muc);
                return muc;
        } catch (XMPPException e) {
            Logger.error(Constants.LOG_TAG, e.getMessage(), e);
        } catch (SmackException.NotConnectedException e) {
            ConnectionManager.getInstance().notifyStatusChanged(1);
            Logger.error(Constants.LOG_TAG, e.getMessage(), e);
        } catch (SmackException.NoResponseException e) {
            ConnectionManager.getInstance().notifyStatusChanged(1);
            Logger.error(Constants.LOG_TAG, e.getMessage(), e);
        } catch (SmackException e) {
            Logger.error(Constants.LOG_TAG, e.getMessage(), e);
        } catch (MultiChatException e){
            Logger.error(Constants.LOG_TAG, e.getMessage(), e);
        }
        
        return null;
    }

    /**
     * 主动修改组名称
     * @param group
     */
    public boolean changeGroupSubject(SIXmppGroupInfo group){
        
        // The caller gets false for no network, no XMPP connection, an empty id or name, or no
        // cached chat object. In each case no request is sent.
        if(!NetworkStatusCheck.isNetworkConnected(mContext)){
            return false;
        }
        
        if(!ConnectionManager.getInstance().isConnected()){
        	return false;
        }
        
        
        if(TextUtils.isEmpty(group.groupid) || TextUtils.isEmpty(group.name)){
            return false;
        }
       
        
        //本地没有该群的聊天对象时不修改
        MultiUserChat muc = SIChatManager.getInstance().getGroupChat(group.groupid);
        if (muc == null) {
        	return false;
        }
        
        // Only a result of 0 counts as success. On success listeners are told the new name, but
        // this method writes nothing to the local store.
        int result = new NetInterface().group_update(group);
        if(result == 0){
            notifyUpdGroupName(group.groupid, group.name);
            return true;
        }
        return false;
    }
    
    /**
     *      邀请群成员
     *      @param groupid
     *      @param imname
     */
    public boolean inviteGroupMember(String groupid, String imname) {

        // Single-name form of inviteGroupMembers. The request is made as the current user, and the
        // one invitee gets the role "member".
        ArrayList<String> names = new ArrayList<String>();
        names.add(imname);
        ArrayList<String> roletypes = new ArrayList<String>();
        roletypes.add("member");
        STATUS result = mNetInterface.chatroom_member_add(groupid, 
                ConnectionManager.getInstance().getUsername(), names, roletypes);
        
        return result == STATUS.SUCCESS;
    }
    
    public boolean inviteGroupMembers(String groupid, ArrayList<String> names) {
        
        // Builds one "member" role per name so the two lists line up index by index. For example,
        // 3 names give 3 roles. An empty list still sends a request with two empty lists.
        ArrayList<String> roletypes =  new ArrayList<String>();
        for(int i = 0; i < names.size(); i++){
            roletypes.add("member");
        }
        STATUS result = mNetInterface.chatroom_member_add(groupid, 
                ConnectionManager.getInstance().getUsername(), names, roletypes);
        
        return result == STATUS.SUCCESS;
    }
    
    /**
     *      踢人
     *      @param groupid
     *      @param imname
     */
    public boolean kickMember(String groupid, String imname) {

        // The backend leave call with the current user as actor and imname as the one removed.
        // Neither the local store nor listeners are touched here.
        STATUS result = mNetInterface.chatroom_leave(groupid, 
                ConnectionManager.getInstance().getUsername(), imname);
        
        return result == STATUS.SUCCESS;
    }
    
    public boolean leaveGroup(String groupId, String groupName){
    
        // The same leave call as kickMember, with the current user as both actor and target. On
        // success listeners get leaveGroup, but the stored record is not deleted here.
        STATUS status = mNetInterface.chatroom_leave(groupId
                , ConnectionManager.getInstance().getUsername()
                , ConnectionManager.getInstance().getUsername());
        
        if(status == STATUS.SUCCESS){
            notifyLeaveGroup(groupId, groupName);
            return true;
        }
        
        return false;
    }
    
    public boolean onekey_destroyGroup(String groupId, String groupName){
        try {
        	
        	// A returned "0" means the backend dissolved the group. The local record is then
        	// deleted and listeners are told. Unlike destroyGroup, no cached chat object is
        	// needed.
        	if("0".equals(mNetInterface.m1_chatroom_dissolution(groupId, groupName))){
        		IMDataDB.getInstance().group_deleteGroup(groupId);
        		notifyLeaveGroup(groupId, groupName);
        		 return true;
        	}
           
            return false;
          
        } catch (Exception e) {
            Logger.error(Constants.LOG_TAG, e.getMessage(), e);
        }
        return false;
    }
    
    /**
     * Returns the server-assigned id, or "" when the backend gave none.
     */
    public String group_add(SIXmppGroupInfo group){
    	
    	String gid = "";
    	try{
    		// gid is assigned before the local steps run. If storing or initialising throws
    		// afterwards, the non-empty id is still returned.
    		gid = mNetInterface.group_add(group
                    , mContext.getPackageName(), ConnectionManager.getInstance().getUsername());
                    
            if(!TextUtils.isEmpty(gid)){
                group.groupid = gid;
                ArrayList<String> owners = new ArrayList<String>();
                // The owners list is replaced by a new list holding only the creator.
                owners.add(group.creator);
                group.owners = owners;
                IMDataDB.getInstance().group_insertGroup(group);
                // initMUC adds the chat object and announces the new group. The rejoin that
                // follows always returns true and does nothing with the chat.
                initMUC(group);
                
                MultiUserChat muc = SIChatManager.getInstance().getGroupChat(gid);
                groupRejoin(muc);
            }
            
    	}catch(Exception e){
    		Logger.error(Constants.LOG_TAG, e.getMessage(), e);
    	}
    	
    	return gid;
        
    }
    
    /**
     * An unknown group is inserted and announced as joined. A known group is renamed only when the
     * name really changed. A room without a subject (prosody's, whose groups the backend names)
     * names no group: a removed member's join answered after her removal made it again.
     */
    public void updateSubject(String groupId, String name) {
        // An empty name returns at once. A null stored name differs from any non-empty name, so
        // that group is renamed.
        try {
            if (TextUtils.isEmpty(name)) {
                return;
            }
            SIXmppGroupInfo group = IMDataDB.getInstance().getGroupById(groupId);
            if (group == null) {
                group = new SIXmppGroupInfo();
                group.groupid = groupId;
                group.name = name;
                IMDataDB.getInstance().group_insertGroup(group);
                notifyJoinNewGroup(group);
            } else {
            
                if (!name.equals(group.name)) {
                    IMDataDB.getInstance().group_setNickname(groupId, name);
                    notifyUpdGroupName(groupId, name);
                }
            }
        } catch (Exception e) {
            Logger.error(Constants.LOG_TAG, e.getMessage(), e);
        }
    }
    
  
    
    /**
     * Accepts any value, null included, and always reports success without using it.
     */
    public boolean groupRejoin(MultiUserChat muc){
        return true;
    }
    
    /**
     * 初始化群聊muc对象，并通知加入新群(此群已存在时不处理)
     *
     * @param group
     */
    public void initMUC(SIXmppGroupInfo group) {

        // A cached chat object means the group was already initialised, so nothing is added and no
        // listener is told again. This keeps repeated syncs from announcing the same group twice.
        MultiUserChat muc = SIChatManager.getInstance().getGroupChat(group.groupid);
        if (null != muc) {
            return;
        }
        
        // The result is not used here. The call is made so the group has an entry in
        // SIChatManager's cache, which the check above reads.
        SIChatManager.getInstance().getGroupChatWithAdd(group.groupid);

        notifyJoinNewGroup(group);
    }

    /**
     * 初始化所有群详细信息
     */
    public synchronized void initGroupInfosFromServer(boolean retry) {
        
        // Every stored group is initialised before the server is queried, so listeners hear about
        // local groups even when the query fails. A failure anywhere outside the per-group try
        // blocks is logged and ends the sync.
        try{
            
            NetInterface net = new NetInterface();
            ArrayList<SIXmppGroupInfo> serverGroups = new ArrayList<SIXmppGroupInfo>();
            IMDataDB imdb =  IMDataDB.getInstance();
            ArrayList<SIXmppGroupInfo> localGroups = imdb.group_queryAll();
            
            if(localGroups == null){
                localGroups = new ArrayList<SIXmppGroupInfo>();
            }
            
            //先登录已加入的群
            for(SIXmppGroupInfo localGroup : localGroups){
                initMUC(localGroup);
            }
            
            // The query fills serverGroups in place and reports only a status.
            if (net.chatroom_query(ConnectionManager.getInstance().getUsername(), serverGroups) == STATUS.SUCCESS) { //查询我参加的所有聊天室名称和ID
                
                initGroupInfosFromServerTimes = 0;
                
                // Only runs on the first sync, when nothing is stored locally; each server group
                // is stored with its owners and members and initialised on its own. An exception
                // from one group is logged and does not stop the others.
                if (localGroups.size() == 0 && serverGroups.size() > 0) {//第一次登陆，初始化群ID、群名称
                    for (SIXmppGroupInfo group : serverGroups) { //初始化相关群
                        try{
                            imdb.group_insertGroup(group);
                            initMUC(group);
                        }catch(Exception e) {
                            Logger.error(Constants.LOG_TAG, e.getMessage(), e);
                        }
                    }
                } else {
                    //更新本地数据库和服务器不一致的地方
                    
                    //删除已退出的群聊(服务器上没有而本地有的群聊)
                    boolean hit = false;
                    // Each stored group whose id is missing from the server list is deleted and
                    // announced as left. The chat object cached for it is not removed by this
                    // method.
                    for (SIXmppGroupInfo localGroup : localGroups){
                        hit = true;
                        for (SIXmppGroupInfo serverGroup : serverGroups) {
                            if (localGroup.groupid.equals(serverGroup.groupid)) {
                                hit = false;
                                break;
                            }
                        }
                        
                        if(hit){
                            imdb.group_deleteGroup(localGroup.groupid);
                            notifyLeaveGroup(localGroup.groupid, localGroup.name);
                        }
                    }
                    
                    //处理新增和变更的群
                    for (SIXmppGroupInfo serverGroup : serverGroups) {
                        // For each server group, the stored group with the same id is updated from
                        // it. Nothing is done for ids seen only locally, since those were handled
                        // above.
                        hit = false;
                        for (SIXmppGroupInfo localGroup : localGroups) {
                            if (localGroup.groupid.equals(serverGroup.groupid)) {
                                hit = true;
                                // When the app id, room id and mobile space url all match, only
                                // the name or room type is brought in line. A new name is saved
                                // and re-announced through joinNewGroup. A room type change is
                                // saved silently and only when the name is unchanged; for example,
                                // a group whose name and type both changed gets only the new name
                                // on this pass.
                                if (serverGroup.thdappid.equals(localGroup.thdappid)
                                        && serverGroup.thdroomid.equals(localGroup.thdroomid)
                                        && serverGroup.mspace_url.equals(localGroup.mspace_url)) {
                                    if (!serverGroup.name.equals(localGroup.name)){  //群名称不同,保存新的群名称
                                        localGroup.name = serverGroup.name;
                                        imdb.insertOrUpdateGroupBaseInfo(localGroup);
                                        notifyJoinNewGroup(localGroup);
                                    } else if(!serverGroup.roomtype.equals(localGroup.roomtype)){ //群类型不同，以服务器为准
                                        localGroup.roomtype = serverGroup.roomtype;
                                        imdb.insertOrUpdateGroupBaseInfo(localGroup);
                                    }
                                } else {  //群的基本信息不同，以服务器为准
                                    // If any of the three key fields differs, seven base fields
                                    // are copied from the server and the group is re-announced.
                                    // Owners and members are not copied in this branch.
                                    localGroup.thdappid = serverGroup.thdappid;
                                    localGroup.thdroomid = serverGroup.thdroomid;
                                    localGroup.dep_id = serverGroup.dep_id;
                                    localGroup.wspace_url = serverGroup.wspace_url;
                                    localGroup.mspace_url = serverGroup.mspace_url;
                                    localGroup.name = serverGroup.name;
                                    localGroup.roomtype = serverGroup.roomtype;
                                    imdb.insertOrUpdateGroupBaseInfo(localGroup);
                                    notifyJoinNewGroup(localGroup);
                                }
                                
                                break;
                            }
                        }
                        
                        // A new group is copied field by field into a fresh object instead of
                        // reusing the server object. Only the fields copied here, owners and members
                        // among them, are stored before initMUC runs.
                        if(!hit){ //新增的群
                            
                            try{
                                SIXmppGroupInfo group = new SIXmppGroupInfo();
                                group.groupid = serverGroup.groupid;
                                group.thdappid = serverGroup.thdappid;
                                group.thdroomid = serverGroup.thdroomid;
                                group.dep_id = serverGroup.dep_id;
                                group.wspace_url = serverGroup.wspace_url;
                                group.mspace_url = serverGroup.mspace_url;
                                group.name = serverGroup.name;
                                group.roomtype = serverGroup.roomtype;
                                group.owners = serverGroup.owners;
                                group.members = serverGroup.members;
                                imdb.group_insertGroup(group);
                               
                                initMUC(group);
                            }catch(Exception e){
                                Logger.error(Constants.LOG_TAG, e.getMessage(), e);
                            }
                        }
                    }

                }
            } else {
                 // Without retry the failed query is simply dropped, as in the thread started by
                 // synGroups. With retry, each failure sleeps 5 seconds and recurses while the
                 // counter is below 3. A server that keeps failing is therefore queried 4 times,
                 // with 20 seconds of sleep, before the counter is reset to 0. The recursion works
                 // because the method's lock is reentrant.
                 if(retry){
                     Thread.sleep(5 * 1000);
                      if (initGroupInfosFromServerTimes < RETRY_TIMES) {
                          initGroupInfosFromServerTimes++;
                          initGroupInfosFromServer(retry);
                         } else {
                          initGroupInfosFromServerTimes = 0;
               
                         }
                     }
            }
        } catch(Exception e){
            Logger.error(Constants.LOG_TAG, e.getMessage(), e);
        }
    }
    

    /**
     * Local removal happens whatever the server does. Any exception from destroying the cached
     * room is dropped without logging.
     */
    public boolean forceDestroyGroup(String groupId){
    	
    	  try {
              
    		   MultiUserChat muc = SIChatManager.getInstance().getGroupChat(groupId);
               
               if (null != muc) {
                   muc.destroy("", JidUtils.toJid(""));
               }
               
             
          } catch (Exception e) {
          }
    	
    	try{
    		
    		
    		 // The stored name is read before the record is deleted so that listeners still get
    		 // it. An unknown group is announced with "". The method returns true unless the local
    		 // delete or the notification throws.
    		 SIXmppGroupInfo group = IMDataDB.getInstance().getGroupById(groupId);
    		  String name="";
             if(group!=null){
             	 name=group.name;
              }
             IMDataDB.getInstance().group_deleteGroup(groupId);
    		 GroupManager.notifyLeaveGroup(groupId, name);
    		 
    		return true;
    	}catch(Exception e){
    		Logger.error(Constants.LOG_TAG, e.getMessage(), e);
    	}
    	
    	return false;
    }
    
    /**
     * Unlike forceDestroyGroup, local data is removed only after destroy succeeds, and only when a
     * chat object is cached. Without one, this returns false and changes nothing.
     */
    public boolean destroyGroup(String groupId, String groupName){
        
    	 // The cached chat object is only checked for presence; the dissolution itself goes
    	 // through the backend call.
    	 try {
             
    		   MultiUserChat muc = SIChatManager.getInstance().getGroupChat(groupId);
               
               if (null != muc) {
                   // the backend keeps the group (group_add), not a MUC room: it dissolves it
                   if (!"0".equals(mNetInterface.m1_chatroom_dissolution(groupId, groupName))) {
                       return false;
                   }
                   IMDataDB.getInstance().group_deleteGroup(groupId);
                   notifyLeaveGroup(groupId, groupName);
                   
                   return true;
               }
               
             
          } catch (Exception e) {
              Logger.error(Constants.LOG_TAG, e.getMessage(), e);
          }
    	
    	return false;
    }
    
    /**
     * Moves imname from the members list to the owners list of the stored record, adding no
     * duplicates. The whole record is then written back. Listeners are told even when the group is
     * not stored locally. If a list is null, the exception is logged and no one is told.
     */
    public void setOwner(String groupId, String imname){
        
        try {
            SIXmppGroupInfo group = IMDataDB.getInstance().getGroupById(groupId);
            if(group != null){
                if(!group.owners.contains(imname)){
                    group.owners.add(imname);
                }
                if(group.members.contains(imname)){
                    group.members.remove(imname);
                }
                IMDataDB.getInstance().group_insertGroup(group);
            }
            
            notifyUpdRoleType(groupId, imname, SIXmppGroupInfo.RoleType.TYPE_OWNER);
            
        } catch (Exception e) {
            Logger.error(Constants.LOG_TAG, e.getMessage(), e);
        }
        
    }
    
    /**
     * Mirror of setOwner: imname is moved from owners to members, and TYPE_MEMBER is announced.
     */
    public void setMember(String groupId, String imname){
        
        try {
            SIXmppGroupInfo group = IMDataDB.getInstance().getGroupById(groupId);
            if(group != null){
                if(group.owners.contains(imname)){
                    group.owners.remove(imname);
                }
                if(!group.members.contains(imname)){
                    group.members.add(imname);
                }
                IMDataDB.getInstance().group_insertGroup(group);
            }
            
            notifyUpdRoleType(groupId, imname, SIXmppGroupInfo.RoleType.TYPE_MEMBER);
            
        } catch (Exception e) {
            Logger.error(Constants.LOG_TAG, e.getMessage(), e);
        }
        
    }
    
    /**
     * Any status other than FAILED counts as success here. The fresh object filled by the query is
     * stored, and listeners get queryMember.
     */
    public void chatroom_members_query(String groupId) {
        
        SIXmppGroupInfo group = new SIXmppGroupInfo();
                        
        STATUS st = new NetInterface().chatroom_members_query(groupId, group);
        if(st == STATUS.FAILED){
            return;
        }
                        
        IMDataDB.getInstance().group_insertGroup(group);
       
        notifyQueryMember(groupId);
    	
    }
    
    public static void chatroom_members_query2(String groupId) {
        
        STATUS st;
        SIXmppGroupInfo group = new SIXmppGroupInfo();
        
        // Same flow as the instance method, through the paged query. It differs from the overload
        // below only in the fourth argument, 4 versus 0.
        st = new NetInterface().chatroom_members_query2(groupId, group,
        		0,4,"0");
        if (st == STATUS.FAILED) {
            return;
        }
        
        IMDataDB.getInstance().group_insertGroup(group);
        
        notifyQueryMember(groupId);
    }
    
    
    /**
     * Fills the caller's own object in place, so the caller sees the queried data. On FAILED
     * nothing is stored or announced.
     */
    public static void chatroom_members_query2(final SIXmppGroupInfo group) {
        
        STATUS st;
        
        st = new NetInterface().chatroom_members_query2(group.groupid, group, 
        		0,0,"0");
        if (st == STATUS.FAILED) {
            return;
        }
        
        IMDataDB.getInstance().group_insertGroup(group);
        
        notifyQueryMember(group.groupid);
    }
    
    
    /**
     * Returns the backend result unchanged. Only a result of 0 updates the local roles, and the
     * role is matched case-insensitively, so "OWNER" reaches setOwner. Any role other than owner
     * or member changes nothing locally.
     */
    public int m1_chatroom_role_set(String groupId, String imname, String role){
        
        String localImName = ConnectionManager.getInstance().getUsername();
        
        int result = new NetInterface().m1_chatroom_role_set(groupId, localImName, imname, role);
        if(result == 0){
            if("owner".equalsIgnoreCase(role)){
                setOwner(groupId, imname);
            }
            else if("member".equalsIgnoreCase(role)){
                setMember(groupId, imname);
            }
        }
        return result;
    }
     /**
      * Pass-through to the backend with no local change; the same holds for group_edit and
      * group_join below.
      */
     public  String  check_chatroom_role(String groupId, String imname){
    
    	return mNetInterface.check_chatroom_role(groupId, imname);
    	
    }
     
     public int group_edit(SIXmppGroupInfo group){
    	 return mNetInterface.group_edit(group);
     }
    
     
     public  int group_join(SIXmppGroupJoinInfo group){
     	
     	return mNetInterface.group_join(group);
     	
     }
     
     /**
      * A result of 0 marks the join request's message in thread "901" by appending the operation
      * type to its text. For example, text "abc" with operateType 1 becomes "abc|||operateType=1".
      * The message is then saved back.
      */
     public  int group_audit(SIXmppGroupJoinInfo group){
         
       int result=  mNetInterface.group_audit(group);
       if(result==0){
    	   SIXmppMessage newMessage =IMDataDB.getInstance().queryMessageOfThreadById("901", group.msgId);
    	   newMessage.textContent+="|||operateType="+group.operateType;
    	   IMDataDB.getInstance().updateMessage("901", newMessage);
       }
     	
     	return  result;
     	
     }
     
     public List<SIXmppGroupInfo> group_search(String search,int page,int rows){
       	
       	// The search runs on behalf of the current user; the page and rows values pass through
       	// unchanged.
       	return  mNetInterface.group_search(search, page, rows, ConnectionManager.getInstance().getUsername());
       	
     }

    /**
     * Each notify method copies the listener list first, so listeners added or removed during a
     * callback do not disturb the loop. Null entries are skipped. An exception from any listener
     * silently ends the loop, and the listeners after it are not called.
     */
    public static void notifyUpdGroupName(String groupid, String name){
        ArrayList<SIXmppGroupManagerListener> listeners = ListenerManager.getInstance().getGroupManagerListener();
        if (null != listeners) {
            try {
                ArrayList<SIXmppGroupManagerListener> listenerTmp = new ArrayList<SIXmppGroupManagerListener>();
                listenerTmp.addAll(listeners);
                
                for (SIXmppGroupManagerListener listener : listenerTmp) {
                    if (null != listener) {
                        listener.updGroupName(groupid, name);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Used both for groups that are really new and, during a sync, for stored groups whose name or
     * base info changed.
     */
    public static void notifyJoinNewGroup(SIXmppGroupInfo group){
        ArrayList<SIXmppGroupManagerListener> listeners = ListenerManager.getInstance().getGroupManagerListener();
        if (null != listeners) {
            try {
                ArrayList<SIXmppGroupManagerListener> listenerTmp = new ArrayList<SIXmppGroupManagerListener>();
                listenerTmp.addAll(listeners);
                
                for (SIXmppGroupManagerListener listener : listenerTmp) {
                    if (null != listener) {
                        listener.joinNewGroup(group);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Listeners get the name the caller passed in, which may be "" when forceDestroyGroup found no
     * stored record.
     */
    public static void notifyLeaveGroup(String groupid, String name){
        ArrayList<SIXmppGroupManagerListener> listeners = ListenerManager.getInstance().getGroupManagerListener();
        if (null != listeners) {
            try {
                ArrayList<SIXmppGroupManagerListener> listenerTmp = new ArrayList<SIXmppGroupManagerListener>();
                listenerTmp.addAll(listeners);
                
                for (SIXmppGroupManagerListener listener : listenerTmp) {
                    if (null != listener) {
                        listener.leaveGroup(groupid, name);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
  
    
public static void notifyRemoveMember(String groupid, String name){
    ArrayList<SIXmppGroupManagerListener> listeners = ListenerManager.getInstance().getGroupManagerListener();
    if (null != listeners) {
        try {
                ArrayList<SIXmppGroupManagerListener> listenerTmp = new ArrayList<SIXmppGroupManagerListener>();
                listenerTmp.addAll(listeners);
                
                for (SIXmppGroupManagerListener listener : listenerTmp) {
                    if (null != listener) {
                        listener.removeMember(groupid, name);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

/**
 * Every listener receives the same members list object.
 */
public static void notifyJoinMember(String groupid, ArrayList<String> members ){
    ArrayList<SIXmppGroupManagerListener> listeners = ListenerManager.getInstance().getGroupManagerListener();
    if (null != listeners) {
        try {
                ArrayList<SIXmppGroupManagerListener> listenerTmp = new ArrayList<SIXmppGroupManagerListener>();
                listenerTmp.addAll(listeners);
                
                for (SIXmppGroupManagerListener listener : listenerTmp) {
                    if (null != listener) {
                        listener.joinMember(groupid, members);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The role is passed through as given. setOwner and setMember call this even when the group is
     * not stored locally.
     */
    public static void notifyUpdRoleType(String groupid, String name,SIXmppGroupInfo.RoleType type){
        ArrayList<SIXmppGroupManagerListener> listeners = ListenerManager.getInstance().getGroupManagerListener();
        if (null != listeners) {
            try {
                    ArrayList<SIXmppGroupManagerListener> listenerTmp = new ArrayList<SIXmppGroupManagerListener>();
                    listenerTmp.addAll(listeners);
                    
                    for (SIXmppGroupManagerListener listener : listenerTmp) {
                        if (null != listener) {
                            listener.updRoleType(groupid, name, type);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    
    /**
     * Signals that the stored member data for the group was refreshed by one of the query methods
     * above.
     */
    public static void notifyQueryMember(String groupid){
        ArrayList<SIXmppGroupManagerListener> listeners = ListenerManager.getInstance().getGroupManagerListener();
        if (null != listeners) {
            try {
                    ArrayList<SIXmppGroupManagerListener> listenerTmp = new ArrayList<SIXmppGroupManagerListener>();
                    listenerTmp.addAll(listeners);
                    
                    for (SIXmppGroupManagerListener listener : listenerTmp) {
                        if (null != listener) {
                            listener.queryMember(groupid);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

}
