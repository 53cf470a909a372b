/*
 * Carries a request to join a group and the auditor's answer to it. group_join and group_audit
 * both hand the whole object to the GroupManager singleton and return its int result. The fields
 * are read there, so they must be set before either call.
 */
package com.ralreno.oncon.api;

import com.ralreno.oncon.api.core.im.manager.GroupManager;

public class SIXmppGroupJoinInfo {

    public static final int OPTYPE_ACCEPT = 1;       //同意
    public static final int OPTYPE_REJECT = 2;       //拒绝

    public static final int SUBTYPE_JOIN = 1;      //申请入群
    public static final int SUBTYPE_ACCEPT = 2;    //同意
    public static final int SUBTYPE_REJECT = 3;    //拒绝

    /**
     * Values for the blacklist field, which starts at BLACKLIST_N.
     */
    public static final int BLACKLIST_N = 0;    //否
    public static final int BLACKLIST_Y = 1;    //是

    /**
     * 申请人user_id
     */
    public String joiner;
    /**
     * 群id
     */
    public String groupId;
    /**
     * 申请理由
     */
    public String joinReason;
    /**
     * 入群申请消息id
     */
    public String msgId;

    /**
     * 审核人user_id
     */
    public String auditor;

    /**
     * 操作类型
     *
     * 1，同意
     * 2，拒绝
     */
    public String operateType;

    /**
     * 拒绝加群申请的理由
     */
    public String rejectReason;

    /**
     * 是否加入黑名单
     */
    public int blacklist = BLACKLIST_N;

    /**
     * 结果消息
     */
    public String resultMsg;


    /**
     * 申请加群
     */
    public int group_join() {
        return GroupManager.getInstance().group_join(this);
    }


    /**
     * 同意或拒绝加群
     */
    public int group_audit() {
        return GroupManager.getInstance().group_audit(this);
    }

}
