package com.ralreno.oncon.api.core.im.network;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupJoinInfo;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.SIXmppVideoConfInfo;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.Logger;
import unnamed.UrgeNotifyResult;

/**
 * The IM server's HTTP interface: group (chat room) management, member and role queries, batch
 * messages, read and urge state, intercom and video conference lists.
 *
 * Each call posts {id, version:"1.0", type:ACTION, action:"request", appid, fromusername,
 * ...parameters} as JSON to common_https?type=ACTION&version=1.0, the address given by the server
 * configuration, and reads a reply {status, desc, ...}; status "0" is success. With no address,
 * no network or an unreadable reply the call fails.
 */
public class NetInterface {

    /** Address of the JSON interface ("common_https" in the server configuration). */
    public static String common_https = "";

    private static final String VERSION = "1.0";
    private static final int TIMEOUT = 30 * 1000;

    public enum STATUS {
        SUCCESS, FAILED
    }

    // ------------------------------------------------------------------ plumbing

    /** Posts the action with its key/value parameters; null when nothing usable came back. */
    private JSONObject call(String action, Object... keyValues) {
        if (TextUtils.isEmpty(common_https)) {
            return null;
        }
        HttpURLConnection con = null;
        try {
            JSONObject request = new JSONObject();
            request.put("id", UUID.randomUUID().toString());
            request.put("version", VERSION);
            request.put("type", action);
            request.put("action", "request");
            request.put("appid", IMConfig.getInstance().APPKEY == null ? "" : IMConfig.getInstance().APPKEY);
            request.put("fromusername", ConnectionManager.getInstance().getUsername());
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                request.put((String) keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
            }
            String url = common_https + (common_https.indexOf('?') >= 0 ? "&" : "?") + "type=" + action
                    + "&version=" + VERSION;
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream out = con.getOutputStream();
            out.write(request.toString().getBytes("UTF-8"));
            out.close();
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            String text = buf.toString("UTF-8").trim();
            return text.length() == 0 ? null : new JSONObject(text);
        } catch (Exception e) {
            Logger.error(Constants.LOG_TAG, e.getMessage(), e);
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private static boolean ok(JSONObject reply) {
        return reply != null && "0".equals(reply.optString("status"));
    }

    /** 0 on success, else the reply's status as a number (1 when there is none). */
    private static int code(JSONObject reply) {
        if (reply == null) {
            return 1;
        }
        try {
            return Integer.parseInt(reply.optString("status", "1"));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static STATUS status(JSONObject reply) {
        return ok(reply) ? STATUS.SUCCESS : STATUS.FAILED;
    }

    private static JSONArray list(ArrayList<String> values) {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (String v : values) {
                array.put(v);
            }
        }
        return array;
    }

    private static ArrayList<String> strings(JSONArray array) {
        ArrayList<String> values = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            values.add(array.optString(i));
        }
        return values;
    }

    private static JSONObject groupJson(SIXmppGroupInfo g) throws Exception {
        JSONObject json = new JSONObject();
        json.put("groupid", g.groupid == null ? "" : g.groupid);
        json.put("name", g.name == null ? "" : g.name);
        json.put("roomtype", g.roomtype == null ? "" : g.roomtype);
        json.put("dep_id", g.dep_id == null ? "" : g.dep_id);
        json.put("bizcode", g.bizcode == null ? "" : g.bizcode);
        json.put("biztype", g.biztype == null ? "" : g.biztype);
        json.put("category", g.category == null ? "" : g.category);
        json.put("place", g.place == null ? "" : g.place);
        json.put("geo", g.geo == null ? "" : g.geo);
        json.put("introduct", g.introduct == null ? "" : g.introduct);
        json.put("groupImage", g.groupImage == null ? "" : g.groupImage);
        json.put("thdappid", g.thdappid == null ? "" : g.thdappid);
        json.put("thdroomid", g.thdroomid == null ? "" : g.thdroomid);
        json.put("members", list(g.members));
        return json;
    }

    /** Copies a group object of a reply into g; absent fields keep g's values. */
    private static void readGroup(JSONObject json, SIXmppGroupInfo g) {
        g.groupid = json.optString("groupid", g.groupid);
        g.name = json.optString("name", g.name);
        g.roomtype = json.optString("roomtype", g.roomtype);
        g.dep_id = json.optString("dep_id", g.dep_id);
        g.bizcode = json.optString("bizcode", g.bizcode);
        g.biztype = json.optString("biztype", g.biztype);
        g.category = json.optString("category", g.category);
        g.place = json.optString("place", g.place);
        g.geo = json.optString("geo", g.geo);
        g.introduct = json.optString("introduct", g.introduct);
        g.groupImage = json.optString("groupImage", g.groupImage);
        g.thdappid = json.optString("thdappid", g.thdappid);
        g.thdroomid = json.optString("thdroomid", g.thdroomid);
        g.mspace_url = json.optString("mspace_url", g.mspace_url);
        g.wspace_url = json.optString("wspace_url", g.wspace_url);
        g.creator = json.optString("creator", g.creator);
        g.size = json.optInt("size", g.size);
        g.count = json.optInt("count", g.count);
        if (json.has("owners")) {
            g.owners = strings(json.optJSONArray("owners"));
        }
        if (json.has("members")) {
            g.members = strings(json.optJSONArray("members"));
        }
    }

    private static void readGroups(JSONArray array, List<SIXmppGroupInfo> groups) {
        for (int i = 0; array != null && i < array.length(); i++) {
            SIXmppGroupInfo g = new SIXmppGroupInfo();
            readGroup(array.optJSONObject(i), g);
            groups.add(g);
        }
    }

    // ------------------------------------------------------------------ groups

    /** Creates the group; returns the new group id, "" on failure. */
    public String group_add(SIXmppGroupInfo group, String packageName, String creator) {
        try {
            JSONObject reply = call("group_add", "group", groupJson(group), "package", packageName,
                    "creator", creator);
            return ok(reply) ? reply.optString("groupid") : "";
        } catch (Exception e) {
            Logger.error(Constants.LOG_TAG, e.getMessage(), e);
            return "";
        }
    }

    /** Renames the group; 0 on success. */
    public int group_update(SIXmppGroupInfo group) {
        return code(call("group_update", "groupid", group.groupid, "name", group.name));
    }

    /** Saves the group's details; 0 on success. */
    public int group_edit(SIXmppGroupInfo group) {
        try {
            return code(call("group_edit", "group", groupJson(group)));
        } catch (Exception e) {
            Logger.error(Constants.LOG_TAG, e.getMessage(), e);
            return 1;
        }
    }

    /** Asks to join a group; 0 when the request was taken. */
    public int group_join(SIXmppGroupJoinInfo join) {
        return code(call("group_join", "groupid", join.groupId, "joiner", join.joiner,
                "reason", join.joinReason));
    }

    /** Accepts or rejects a join request; 0 on success. */
    public int group_audit(SIXmppGroupJoinInfo join) {
        JSONObject reply = call("group_audit", "groupid", join.groupId, "joiner", join.joiner,
                "auditor", join.auditor, "optype", join.operateType, "reason", join.rejectReason,
                "blacklist", join.blacklist, "msgid", join.msgId);
        if (reply != null) {
            join.resultMsg = reply.optString("desc");
        }
        return code(reply);
    }

    /** Groups whose name matches search, a page of rows at a time. */
    public List<SIXmppGroupInfo> group_search(String search, int page, int rows, String username) {
        List<SIXmppGroupInfo> groups = new ArrayList<SIXmppGroupInfo>();
        JSONObject reply = call("group_search", "search", search, "page", page, "rows", rows,
                "username", username);
        if (ok(reply)) {
            readGroups(reply.optJSONArray("list"), groups);
        }
        return groups;
    }

    /** Fills groups with every group username belongs to. */
    public STATUS chatroom_query(String username, ArrayList<SIXmppGroupInfo> groups) {
        JSONObject reply = call("chatroom_query", "username", username);
        if (!ok(reply)) {
            return STATUS.FAILED;
        }
        readGroups(reply.optJSONArray("list"), groups);
        return STATUS.SUCCESS;
    }

    /** Fills group with the room's details, owners and members. */
    public STATUS chatroom_members_query(String groupId, SIXmppGroupInfo group) {
        return chatroom_members_query2(groupId, group, 0, 0, "0");
    }

    /**
     * Like chatroom_members_query, for one page of members: from start, rows of them (0 for all),
     * of the given member type ("0" for all).
     */
    public STATUS chatroom_members_query2(String groupId, SIXmppGroupInfo group, int start, int rows,
            String type) {
        JSONObject reply = call("chatroom_members_query", "groupid", groupId, "start", start, "rows", rows,
                "membertype", type);
        if (!ok(reply)) {
            return STATUS.FAILED;
        }
        group.groupid = groupId;
        JSONObject json = reply.optJSONObject("group");
        readGroup(json == null ? reply : json, group);
        return STATUS.SUCCESS;
    }

    /** Adds members, each with the role at the same index ("member" or "owner"). */
    public STATUS chatroom_member_add(String groupId, String operator, ArrayList<String> names,
            ArrayList<String> roles) {
        return status(call("chatroom_member_add", "groupid", groupId, "operator", operator,
                "members", list(names), "roles", list(roles)));
    }

    /** Removes imname from the group; operator and imname are the same when leaving. */
    public STATUS chatroom_leave(String groupId, String operator, String imname) {
        return status(call("chatroom_leave", "groupid", groupId, "operator", operator, "member", imname));
    }

    /** Dissolves the group; the reply's status, "0" on success. */
    public String m1_chatroom_dissolution(String groupId, String groupName) {
        JSONObject reply = call("m1_chatroom_dissolution", "groupid", groupId, "groupname", groupName);
        return reply == null ? "" : reply.optString("status");
    }

    /** Makes imname an "owner" or "member"; 0 on success. */
    public int m1_chatroom_role_set(String groupId, String operator, String imname, String role) {
        return code(call("m1_chatroom_role_set", "groupid", groupId, "operator", operator,
                "member", imname, "role", role));
    }

    /** The role of imname in the group ("owner" or "member"), "" when unknown. */
    public String check_chatroom_role(String groupId, String imname) {
        JSONObject reply = call("check_chatroom_role", "groupid", groupId, "member", imname);
        return ok(reply) ? reply.optString("role") : "";
    }

    // ------------------------------------------------------------------ messages

    /** Sends a message to several numbers (comma separated); 0 on success. */
    public int m1_contact_p2p_send(String msgId, String from, String to, String content) {
        return code(call("m1_contact_p2p_send", "msgid", msgId, "from", from, "to", to, "content", content));
    }

    /** Extended status messages (read notices) waiting for the user; empty when none. */
    public ArrayList<String> get_msg_status() {
        JSONObject reply = call("get_msg_status", "username", ConnectionManager.getInstance().getUsername());
        return ok(reply) ? strings(reply.optJSONArray("list")) : new ArrayList<String>();
    }

    /**
     * Read state of a group message as JSON text ({"readlist":[...],"noreadlist":[...]}); ""
     * when unknown.
     */
    public String query_groupmsg_state(String roomJID, String msgId) {
        JSONObject reply = call("query_groupmsg_state", "groupid", roomJID, "msgid", msgId);
        if (!ok(reply)) {
            return "";
        }
        JSONObject state = new JSONObject();
        try {
            state.put("readlist", reply.has("readlist") ? reply.optJSONArray("readlist") : new JSONArray());
            if (reply.has("noreadlist")) {
                state.put("noreadlist", reply.optJSONArray("noreadlist"));
            }
        } catch (Exception e) {
            return "";
        }
        return state.toString();
    }

    /**
     * Urges the recipients of a message by the given notification type; chattype is "1" for one
     * person and "2" for a group. The result carries the reply's status and description.
     */
    public UrgeNotifyResult urgent_notify(String appid, String msgId, String content, String notificationType,
            String fromMobile, String toMobile, String entercode, String chattype) {
        JSONObject reply = call("urgent_notify", "urge_appid", appid, "msgid", msgId, "content", content,
                "notify_type", notificationType, "from", fromMobile, "to", toMobile, "entercode", entercode,
                "chattype", chattype);
        UrgeNotifyResult result = new UrgeNotifyResult();
        result.setResult(reply == null ? "1" : reply.optString("status", "1"));
        result.setText(reply == null ? "" : reply.optString("desc"));
        result.setTag(msgId);
        return result;
    }

    // ------------------------------------------------------------------ intercom, conference, push

    /** Fills threads with the intercom sessions username can join. */
    public STATUS talk_query(String username, ArrayList<SIXmppThreadInfo> threads) {
        JSONObject reply = call("talk_query", "username", username);
        if (!ok(reply)) {
            return STATUS.FAILED;
        }
        JSONArray array = reply.optJSONArray("list");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            SIXmppThreadInfo thread = new SIXmppThreadInfo();
            thread.username = json.optString("id");
            thread.nickname = json.optString("name");
            thread.type = "GROUP".equalsIgnoreCase(json.optString("type")) ? SIXmppThreadInfo.Type.GROUP
                    : SIXmppThreadInfo.Type.P2P;
            thread.intercomMembers = strings(json.optJSONArray("members"));
            thread.intercomCount = json.optInt("count", thread.intercomMembers.size());
            threads.add(thread);
        }
        return STATUS.SUCCESS;
    }

    /** The video conferences going on for the user; empty when none or on failure. */
    public ArrayList<SIXmppVideoConfInfo> m1_video_conf_query() {
        ArrayList<SIXmppVideoConfInfo> confs = new ArrayList<SIXmppVideoConfInfo>();
        JSONObject reply = call("m1_video_conf_query", "username", ConnectionManager.getInstance().getUsername());
        if (ok(reply)) {
            JSONArray array = reply.optJSONArray("list");
            for (int i = 0; array != null && i < array.length(); i++) {
                SIXmppVideoConfInfo conf = new SIXmppVideoConfInfo();
                conf.confno = array.optJSONObject(i).optString("confno");
                confs.add(conf);
            }
        }
        return confs;
    }

    /** Registers the device's push token of another push service for username; 0 on success. */
    public int report_terminal_info(String appid, String username, String otherAppid, String otherToken,
            String account) {
        return code(call("report_terminal_info", "terminal_appid", appid, "username", username,
                "other_appid", otherAppid, "other_token", otherToken, "account", account));
    }
}
