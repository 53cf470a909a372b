/*
 * The backend stand-in's IM interface (see Backend): the types the app's IM HTTP client
 * (NetInterface, common_https) and the IM calls of OnconServiceClient send. Groups are kept here,
 * and prosody learns each group's members from here (Xmpp.setGroup) so that it delivers the
 * room's messages; each change of a group reaches its members as a notice from 900@ (group
 * management: m1_chatroom_msg, extended type 15) or 901@ (join requests and their audit:
 * extended type 9). Batch messages go to each receiver as a chat message from the sender
 * (Xmpp.send); when prosody can't be reached they are kept for each receiver until the receiver's
 * client takes them (im_download_lately_msg, im_report_msg_mark). The history that the clients
 * import (im_download_p2p/group/all_msg) is prosody's archive (Xmpp.archive), handed out as a zip
 * of p2p.txt and group.txt lines "time###id###from###to###base64(body)" under /im/history/; the
 * read state of each user's threads (get_msg_status) comes from the read receipts prosody saw.
 *
 * Tables: "im_groups" groupid -> {groupid, name, ..., creator, owners[], members[]} (owners and
 * members apart, as the client keeps them); "im_joins" [{msgid, groupid, joiner, reason, state}];
 * "im_pending" user -> [{messageId, from, to, body, time}]; "im_batch" [{msgid, from, to[],
 * content, time}]; "im_urges" [...]; "im_terminals" user -> {...}; "im_intercoms" [{id (a group
 * id, or a chat's two numbers "A_B"), name, type, members[]}], the running intercoms that the
 * intercom calls join (/sip/intercom, from the linphone stand-in). Seed: "im_more_funcs" (the more
 * functions the server offers), "im_sms_template", "im_faces" (face classes), "im_songs" (the
 * music catalogue); the songs' and faces' media are made from their names (media()).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class Im {
    /** Group management notices come from 900@, join requests and audits from 901@. */
    static final String MNG = "900";
    static final String SYS = "901";

    private Im() {
    }

    public static void register(Backend b) {
        for (java.util.Map.Entry<String, JsonElement> e : b.store.map("im_groups").entrySet()) {
            Xmpp.setGroup(e.getKey(), all(e.getValue().getAsJsonObject()));
        }
        b.type("group_add", Im::groupAdd);
        b.type("group_update", Im::groupUpdate);
        b.type("group_edit", Im::groupEdit);
        b.type("chatroom_query", Im::chatroomQuery);
        b.type("chatroom_members_query", Im::membersQuery);
        b.type("chatroom_member_add", Im::memberAdd);
        b.type("chatroom_leave", Im::leave);
        b.type("m1_chatroom_dissolution", Im::dissolve);
        b.type("m1_chatroom_role_set", Im::roleSet);
        b.type("check_chatroom_role", Im::roleCheck);
        b.type("group_search", Im::search);
        b.type("group_join", Im::join);
        b.type("group_audit", Im::audit);
        b.type("get_installed_members", Im::notInstalled);
        b.type("m1_contact_p2p_send", Im::batchSend);
        b.type("im_download_lately_msg", Im::pending);
        b.type("im_report_msg_mark", Im::pendingTaken);
        b.type("query_groupmsg_state", Im::groupMsgState);
        b.type("get_msg_status", Im::msgStatus);
        b.type("urgent_notify", Im::urge);
        b.type("talk_query", Im::talkQuery);
        b.path("/sip/intercom", Im::intercom);
        b.type("report_terminal_info", Im::terminal);
        b.type("get_sms_template", Im::smsTemplate);
        b.type("get_more_func_list", r -> seedList(r, "im_more_funcs", "funclist"));
        b.type("get_expression_list", Im::faces);
        b.type("music_search", Im::musicSearch);
        b.type("music_song_info", Im::songInfo);
        b.type("music_song_path", Im::songInfo);
        b.type("im_download_p2p_msg", r -> history(r, "p2p"));
        b.type("im_download_group_msg", r -> history(r, "group"));
        b.type("im_download_all_msg", r -> history(r, "all"));
        b.path("/im/history/", Im::historyFile);
        b.path("/music/", Im::media);
        b.path("/im/faces/", Im::media);
    }

    // ------------------------------------------------------------------ groups

    private static JsonObject groups(Request r) {
        return r.backend.store.map("im_groups");
    }

    private static JsonObject group(Request r) {
        String id = r.param("groupid");
        JsonElement g = id == null ? null : groups(r).get(id);
        return g == null ? null : g.getAsJsonObject();
    }

    private static JsonArray array(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    private static boolean contains(JsonArray a, String v) {
        for (JsonElement e : a) {
            if (v.equals(Backend.str(e))) {
                return true;
            }
        }
        return false;
    }

    private static void remove(JsonArray a, String v) {
        for (Iterator<JsonElement> it = a.iterator(); it.hasNext(); ) {
            if (v.equals(Backend.str(it.next()))) {
                it.remove();
            }
        }
    }

    /** The owners, then the members. */
    static List<String> all(JsonObject g) {
        Set<String> users = new LinkedHashSet<>();
        for (JsonElement e : array(g, "owners")) {
            users.add(Backend.str(e));
        }
        for (JsonElement e : array(g, "members")) {
            users.add(Backend.str(e));
        }
        return new ArrayList<>(users);
    }

    private static boolean isOwner(JsonObject g, String user) {
        return user != null && contains(array(g, "owners"), user);
    }

    /** The group as the client reads it (NetInterface.readGroup). */
    private static JsonObject view(JsonObject g) {
        JsonObject v = g.deepCopy();
        v.addProperty("count", all(g).size());
        return v;
    }

    private static void addMember(JsonObject g, String user, String role) {
        if (user == null || user.isEmpty() || contains(array(g, "owners"), user) || contains(array(g, "members"), user)) {
            return;
        }
        array(g, "owner".equals(role) ? "owners" : "members").add(user);
    }

    /** The room's JID as the notices name it. */
    private static String roomJid(String groupId) {
        return groupId + "@conference." + Xmpp.domain();
    }

    /** A management notice (GroupMNGMsgDealer) to each of the users but the one who acted (none when null). */
    private static void roomNotice(JsonObject g, String opt, List<String> changed, List<String> to, String actor) {
        String body = Xmpp.CHATROOM + "|||roomJID=" + roomJid(Backend.str(g.get("groupid")))
                + "|||memberJID=" + String.join("&&", changed) + "|||opt=" + opt
                + "|||userJID=" + Backend.str(g.get("creator"))
                + "|||thdappid=" + nz(g.get("thdappid")) + "|||thdroomid=" + nz(g.get("thdroomid"));
        for (String user : to) {
            if (!user.equals(actor)) {
                Xmpp.notice(MNG, user, body);
            }
        }
    }

    /** A notice of extended type (ExtMsgDealer) to one user: the "k=v" parts after the header. */
    private static void extNotice(String from, String user, String... parts) {
        Xmpp.notice(from, user, Xmpp.EXT + "|||" + String.join("|||", parts));
    }

    private static String nz(JsonElement e) {
        String s = Backend.str(e);
        return s == null ? "" : s;
    }

    private static String actor(Request r) {
        return r.param("operator", r.param("fromusername"));
    }

    private static Response groupAdd(Request r) {
        JsonObject in = r.json != null && r.json.has("group") && r.json.get("group").isJsonObject()
                ? r.json.getAsJsonObject("group") : new JsonObject();
        String creator = r.param("creator", r.param("fromusername"));
        if (creator == null || creator.isEmpty()) {
            return Response.json(Backend.answer("1", "缺少创建者"));
        }
        String id = r.backend.store.newId();
        JsonObject g = new JsonObject();
        for (String k : new String[]{"name", "roomtype", "dep_id", "bizcode", "biztype", "category", "place",
                "geo", "introduct", "groupImage", "thdappid", "thdroomid"}) {
            g.addProperty(k, nz(in.get(k)));
        }
        g.addProperty("groupid", id);
        g.addProperty("creator", creator);
        g.addProperty("package", r.param("package", ""));
        g.addProperty("size", 500);
        array(g, "owners").add(creator);
        array(g, "members");
        if (in.has("members") && in.get("members").isJsonArray()) {
            for (JsonElement m : in.getAsJsonArray("members")) {
                addMember(g, Backend.str(m), "member");
            }
        }
        groups(r).add(id, g);
        Xmpp.setGroup(id, all(g));
        roomNotice(g, "invite", all(g), all(g), creator);
        JsonObject a = Backend.ok();
        a.addProperty("groupid", id);
        return Response.json(a);
    }

    private static Response groupUpdate(Request r) {
        JsonObject g = group(r);
        if (g == null) {
            return Response.json(Backend.answer("1", "群不存在"));
        }
        String name = r.param("name");
        if (name == null || name.trim().isEmpty()) {
            return Response.json(Backend.answer("1", "群名称不能为空"));
        }
        g.addProperty("name", name.trim());
        return Response.json(Backend.ok());
    }

    private static Response groupEdit(Request r) {
        JsonObject in = r.json != null && r.json.has("group") && r.json.get("group").isJsonObject()
                ? r.json.getAsJsonObject("group") : null;
        JsonElement found = in == null ? null : groups(r).get(nz(in.get("groupid")));
        if (found == null) {
            return Response.json(Backend.answer("1", "群不存在"));
        }
        JsonObject g = found.getAsJsonObject();
        for (String k : new String[]{"name", "category", "place", "geo", "introduct", "groupImage"}) {
            if (in.has(k) && !nz(in.get(k)).isEmpty()) {
                g.addProperty(k, nz(in.get(k)));
            }
        }
        return Response.json(Backend.ok());
    }

    private static Response chatroomQuery(Request r) {
        String user = r.param("username", r.param("fromusername"));
        JsonArray list = new JsonArray();
        for (java.util.Map.Entry<String, JsonElement> e : groups(r).entrySet()) {
            JsonObject g = e.getValue().getAsJsonObject();
            if (user != null && all(g).contains(user)) {
                list.add(view(g));
            }
        }
        JsonObject a = Backend.ok();
        a.add("list", list);
        return Response.json(a);
    }

    private static Response membersQuery(Request r) {
        JsonObject g = group(r);
        if (g == null) {
            return Response.json(Backend.answer("1", "群不存在"));
        }
        JsonObject v = view(g);
        int start = Math.max(0, Integer.parseInt(r.param("start", "0")));
        int rows = Integer.parseInt(r.param("rows", "0"));
        JsonArray members = array(g, "members");
        if (rows > 0 || start > 0) {
            JsonArray page = new JsonArray();
            for (int i = start; i < members.size() && (rows <= 0 || i < start + rows); i++) {
                page.add(members.get(i));
            }
            v.add("members", page);
        }
        JsonObject a = Backend.ok();
        a.add("group", v);
        return Response.json(a);
    }

    private static Response memberAdd(Request r) {
        JsonObject g = group(r);
        if (g == null) {
            return Response.json(Backend.answer("1", "群不存在"));
        }
        String operator = actor(r);
        if (operator == null || !all(g).contains(operator)) {
            return Response.json(Backend.answer("1", "不是群成员，不能邀请"));
        }
        JsonArray names = r.json != null && r.json.has("members") && r.json.get("members").isJsonArray()
                ? r.json.getAsJsonArray("members") : new JsonArray();
        JsonArray roles = r.json != null && r.json.has("roles") && r.json.get("roles").isJsonArray()
                ? r.json.getAsJsonArray("roles") : new JsonArray();
        List<String> added = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            String user = Backend.str(names.get(i));
            if (user != null && !user.isEmpty() && !all(g).contains(user)) {
                addMember(g, user, i < roles.size() ? Backend.str(roles.get(i)) : "member");
                added.add(user);
            }
        }
        if (added.isEmpty()) {
            return Response.json(Backend.answer("1", "没有新成员"));
        }
        Xmpp.setGroup(Backend.str(g.get("groupid")), all(g));
        roomNotice(g, "invite", added, all(g), operator);
        return Response.json(Backend.ok());
    }

    /** Kick (an owner removes a member) or leave (operator and member are the same). */
    private static Response leave(Request r) {
        JsonObject g = group(r);
        String member = r.param("member");
        if (g == null || member == null || !all(g).contains(member)) {
            return Response.json(Backend.answer("1", "不是群成员"));
        }
        String operator = actor(r);
        if (!member.equals(operator) && !isOwner(g, operator)) {
            return Response.json(Backend.answer("1", "只有群主可以移除成员"));
        }
        List<String> before = all(g);
        remove(array(g, "owners"), member);
        remove(array(g, "members"), member);
        String id = Backend.str(g.get("groupid"));
        if (all(g).isEmpty()) {
            groups(r).remove(id);
        } else if (array(g, "owners").size() == 0) {
            // the group keeps an owner: the first member takes over
            JsonElement next = array(g, "members").remove(0);
            array(g, "owners").add(next);
        }
        Xmpp.setGroup(id, all(g));
        List<String> gone = new ArrayList<>();
        gone.add(member);
        // a removal reaches every member, the owner who removed too (his client keeps its list by the notice);
        // one who left tells the others
        roomNotice(g, "kick", gone, before, member.equals(operator) ? operator : null);
        return Response.json(Backend.ok());
    }

    private static Response dissolve(Request r) {
        JsonObject g = group(r);
        if (g == null) {
            return Response.json(Backend.answer("1", "群不存在"));
        }
        String operator = actor(r);
        if (!isOwner(g, operator)) {
            return Response.json(Backend.answer("1", "只有群主可以解散群"));
        }
        String id = Backend.str(g.get("groupid"));
        groups(r).remove(id);
        Xmpp.setGroup(id, new ArrayList<>());
        for (String user : all(g)) {
            if (!user.equals(operator)) {
                extNotice(MNG, user, "type=15", "subtype=2", "groupId=" + id);
            }
        }
        return Response.json(Backend.ok());
    }

    private static Response roleSet(Request r) {
        JsonObject g = group(r);
        String member = r.param("member");
        String role = r.param("role", "");
        if (g == null || member == null || !all(g).contains(member)) {
            return Response.json(Backend.answer("1", "不是群成员"));
        }
        if (!isOwner(g, actor(r))) {
            return Response.json(Backend.answer("1", "只有群主可以设置管理员"));
        }
        if (!"owner".equals(role) && !"member".equals(role)) {
            return Response.json(Backend.answer("1", "角色错误"));
        }
        if ("member".equals(role) && isOwner(g, member) && array(g, "owners").size() == 1) {
            return Response.json(Backend.answer("1", "群至少要有一位群主"));
        }
        remove(array(g, "owners"), member);
        remove(array(g, "members"), member);
        array(g, "owner".equals(role) ? "owners" : "members").add(member);
        for (String user : all(g)) {
            if (!user.equals(actor(r))) {
                extNotice(MNG, user, "type=15", "subtype=3", "groupId=" + Backend.str(g.get("groupid")),
                        "role=" + role, "userjid=" + member);
            }
        }
        return Response.json(Backend.ok());
    }

    private static Response roleCheck(Request r) {
        JsonObject g = group(r);
        String member = r.param("member");
        if (g == null || member == null || !all(g).contains(member)) {
            return Response.json(Backend.answer("1", "不是群成员"));
        }
        JsonObject a = Backend.ok();
        a.addProperty("role", isOwner(g, member) ? "owner" : "member");
        return Response.json(a);
    }

    private static Response search(Request r) {
        String text = r.param("search", "").trim();
        int page = Math.max(1, Integer.parseInt(r.param("page", "1")));
        int rows = Math.max(1, Integer.parseInt(r.param("rows", "20")));
        List<JsonObject> found = new ArrayList<>();
        for (java.util.Map.Entry<String, JsonElement> e : groups(r).entrySet()) {
            JsonObject g = e.getValue().getAsJsonObject();
            if (!text.isEmpty() && (nz(g.get("name")).contains(text) || e.getKey().equals(text))) {
                found.add(g);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * rows; i < found.size() && i < page * rows; i++) {
            list.add(view(found.get(i)));
        }
        JsonObject a = Backend.ok();
        a.add("list", list);
        return Response.json(a);
    }

    private static String nickname(Request r, String mobile) {
        JsonObject a = Accounts.byMobile(r.backend.store, mobile);
        String name = a == null ? null : Backend.str(a.get("nickname"));
        return name == null || name.isEmpty() ? mobile : name;
    }

    /** A request to join: kept, and handed to the group's owners as a 901 notice. */
    private static Response join(Request r) {
        JsonObject g = group(r);
        String joiner = r.param("joiner", r.param("fromusername"));
        if (g == null) {
            return Response.json(Backend.answer("1", "群不存在"));
        }
        if (joiner == null || joiner.isEmpty() || all(g).contains(joiner)) {
            return Response.json(Backend.answer("1", "已是群成员"));
        }
        if ("1".equals(Backend.str(g.get("refuse_join")))) {
            return Response.json(Backend.answer("2", "该群不允许申请加入"));
        }
        JsonObject j = new JsonObject();
        String id = Backend.str(g.get("groupid"));
        j.addProperty("groupid", id);
        j.addProperty("joiner", joiner);
        j.addProperty("reason", r.param("reason", ""));
        j.addProperty("state", "0");
        r.backend.store.list("im_joins").add(j);
        for (JsonElement owner : array(g, "owners")) {
            extNotice(SYS, Backend.str(owner), "type=9", "subtype=1", "groupId=" + id,
                    "groupName=" + nz(g.get("name")), "joiner=" + joiner, "joinerName=" + nickname(r, joiner),
                    "joinReason=" + r.param("reason", ""));
        }
        return Response.json(Backend.ok());
    }

    /** An owner accepts (optype 1) or refuses (2) a join request. */
    private static Response audit(Request r) {
        JsonObject g = group(r);
        String joiner = r.param("joiner");
        String auditor = r.param("auditor", r.param("fromusername"));
        String optype = r.param("optype", "");
        if (g == null) {
            return Response.json(Backend.answer("1", "群不存在"));
        }
        if (!isOwner(g, auditor)) {
            return Response.json(Backend.answer("1", "只有群主可以审核"));
        }
        JsonObject request = null;
        for (JsonElement e : r.backend.store.list("im_joins")) {
            JsonObject j = e.getAsJsonObject();
            if (Backend.str(g.get("groupid")).equals(Backend.str(j.get("groupid")))
                    && joiner != null && joiner.equals(Backend.str(j.get("joiner")))
                    && "0".equals(Backend.str(j.get("state")))) {
                request = j;
            }
        }
        if (request == null) {
            return Response.json(Backend.answer("1", "申请已处理"));
        }
        String id = Backend.str(g.get("groupid"));
        String adminName = nickname(r, auditor);
        if ("1".equals(optype)) {
            request.addProperty("state", "1");
            addMember(g, joiner, "member");
            Xmpp.setGroup(id, all(g));
            extNotice(SYS, joiner, "type=9", "subtype=2", "groupId=" + id, "groupName=" + nz(g.get("name")),
                    "adminName=" + adminName);
            extNotice(MNG, joiner, "type=15", "subtype=1", "groupId=" + id,
                    "thdappid=" + nz(g.get("thdappid")), "thdroomid=" + nz(g.get("thdroomid")));
            List<String> added = new ArrayList<>();
            added.add(joiner);
            List<String> others = all(g);
            others.remove(joiner);
            roomNotice(g, "agree", added, others, auditor);
            return Response.json(Backend.answer("0", "已同意加入"));
        } else if ("2".equals(optype)) {
            request.addProperty("state", "2");
            request.addProperty("reject_reason", r.param("reason", ""));
            extNotice(SYS, joiner, "type=9", "subtype=3", "groupId=" + id, "groupName=" + nz(g.get("name")),
                    "adminName=" + adminName, "joinReason=" + r.param("reason", ""));
            return Response.json(Backend.answer("0", "已拒绝"));
        }
        return Response.json(Backend.answer("1", "审核类型错误"));
    }

    /** The members of the group (action tag) who have no account, so no client: an SMS invites them. */
    private static Response notInstalled(Request r) {
        JsonElement found = groups(r).get(r.param("action_tag", ""));
        if (found == null) {
            return Response.json(Backend.answer("1", "群不存在"));
        }
        JsonArray members = new JsonArray();
        for (String user : all(found.getAsJsonObject())) {
            if (Accounts.byMobile(r.backend.store, user) == null) {
                members.add(user);
            }
        }
        JsonObject a = Backend.ok();
        a.add("members", members);
        return Response.json(a);
    }

    // ------------------------------------------------------------------ messages

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** One message to several numbers: each receiver's client takes it as a message from the sender. */
    private static Response batchSend(Request r) {
        String from = r.param("from", r.param("fromusername"));
        String to = r.param("to", "");
        String msgid = r.param("msgid");
        String content = r.param("content", "");
        if (from == null || msgid == null || to.trim().isEmpty() || content.isEmpty()) {
            return Response.json(Backend.answer("1", "参数不全"));
        }
        JsonObject batch = new JsonObject();
        batch.addProperty("msgid", msgid);
        batch.addProperty("from", from);
        JsonArray receivers = new JsonArray();
        batch.addProperty("content", content);
        batch.addProperty("time", now());
        JsonObject pending = r.backend.store.map("im_pending");
        for (String receiver : to.split(",")) {
            receiver = receiver.trim();
            if (receiver.isEmpty()) {
                continue;
            }
            receivers.add(receiver);
            if (Xmpp.send(from, receiver, msgid + "_" + receiver, content)) {
                continue;
            }
            JsonObject m = new JsonObject();
            m.addProperty("messageId", msgid + "_" + receiver);
            m.addProperty("from", from);
            m.addProperty("to", receiver);
            m.addProperty("body", content);
            m.addProperty("time", Backend.str(batch.get("time")));
            if (!pending.has(receiver)) {
                pending.add(receiver, new JsonArray());
            }
            pending.getAsJsonArray(receiver).add(m);
        }
        batch.add("to", receivers);
        r.backend.store.list("im_batch").add(batch);
        return Response.json(Backend.ok());
    }

    private static String user(Request r) {
        JsonObject a = Accounts.current(r);
        return a != null ? Backend.str(a.get("imusername")) : r.param("mobile", r.param("fromusername"));
    }

    /** The messages kept for the user that the client hasn't taken yet. */
    private static Response pending(Request r) {
        JsonElement list = r.backend.store.map("im_pending").get(user(r));
        JsonObject a = Backend.ok();
        a.add("msglist", list == null ? new JsonArray() : list.deepCopy());
        return Response.json(a);
    }

    private static Response pendingTaken(Request r) {
        String user = user(r);
        JsonElement list = r.backend.store.map("im_pending").get(user);
        JsonElement taken = r.json == null ? null : r.json.get("msglist");
        if (taken != null && taken.isJsonPrimitive()) {
            taken = JsonParser.parseString(taken.getAsString());
        }
        if (list != null && taken != null && taken.isJsonArray()) {
            Set<String> ids = new LinkedHashSet<>();
            for (JsonElement e : taken.getAsJsonArray()) {
                if (e.isJsonObject()) {
                    ids.add(nz(e.getAsJsonObject().get("messageId")));
                }
            }
            for (Iterator<JsonElement> it = list.getAsJsonArray().iterator(); it.hasNext(); ) {
                if (ids.contains(nz(it.next().getAsJsonObject().get("messageId")))) {
                    it.remove();
                }
            }
        }
        return Response.json(Backend.ok());
    }

    /** Who of the group read the message (prosody keeps the read feedback) and who hasn't. */
    private static Response groupMsgState(Request r) {
        JsonObject g = group(r);
        String msgid = r.param("msgid");
        if (g == null || msgid == null) {
            return Response.json(Backend.answer("1", "群不存在"));
        }
        String sender = r.param("fromusername");
        List<String> readers = Xmpp.groupReaders(Backend.str(g.get("groupid")), msgid);
        JsonArray read = new JsonArray();
        JsonArray unread = new JsonArray();
        for (String user : all(g)) {
            if (!user.equals(sender)) {
                (readers.contains(user) ? read : unread).add(user);
            }
        }
        JsonObject a = Backend.ok();
        a.add("readlist", read);
        a.add("noreadlist", unread);
        return Response.json(a);
    }

    /**
     * The read state of the user's threads (extended type 23, ExtMsgDealer.dealExtMsg23): each
     * peer's messages up to the user's last read receipt to it, from whichever of its clients.
     */
    private static Response msgStatus(Request r) {
        String user = r.param("username", r.param("fromusername", ""));
        JsonArray list = new JsonArray();
        for (java.util.Map.Entry<String, JsonElement> e : Xmpp.viewed(user).entrySet()) {
            list.add(Xmpp.EXT + "|||type=23|||relation_id=" + user + "#" + e.getKey()
                    + "|||optime=" + e.getValue().getAsLong());
        }
        JsonObject a = Backend.ok();
        a.add("list", list);
        return Response.json(a);
    }

    /**
     * The user's archived messages as the zip the client imports (ChatHistoryImporter): the chat
     * with onconid (p2p), of the group (group), or all of both; from start_time on, the last 7
     * days when it is empty.
     */
    private static Response history(Request r, String kind) throws Exception {
        String user = user(r);
        if (user == null || user.isEmpty()) {
            return Response.json(Backend.answer("1", "未登录"));
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String from = r.param("start_time", "");
        long start = from.isEmpty() ? System.currentTimeMillis() / 1000 - 7 * 24 * 3600 : format.parse(from).getTime() / 1000;
        StringBuilder p2p = new StringBuilder();
        StringBuilder group = new StringBuilder();
        if (!"group".equals(kind)) {
            lines(p2p, Xmpp.archive(user, "p2p".equals(kind) ? r.param("onconid", "") : null, null, start), format);
        }
        List<String> rooms = new ArrayList<>();
        if ("group".equals(kind)) {
            JsonElement g = groups(r).get(r.param("group_id", ""));
            if (g == null || !all(g.getAsJsonObject()).contains(user)) {
                return Response.json(Backend.answer("1", "不是群成员"));
            }
            rooms.add(r.param("group_id"));
        } else if ("all".equals(kind)) {
            for (java.util.Map.Entry<String, JsonElement> e : groups(r).entrySet()) {
                if (all(e.getValue().getAsJsonObject()).contains(user)) {
                    rooms.add(e.getKey());
                }
            }
        }
        for (String room : rooms) {
            lines(group, Xmpp.archive(null, null, room, start), format);
        }
        String name = r.backend.store.newId() + ".zip";
        java.io.File file = new java.io.File(r.backend.store.dir(), "history-" + name);
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(file))) {
            for (String[] entry : new String[][]{{"p2p.txt", p2p.toString()}, {"group.txt", group.toString()}}) {
                zip.putNextEntry(new java.util.zip.ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(java.nio.charset.StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        JsonObject a = Backend.ok();
        a.addProperty("url", Accounts.base(r) + "/im/history/" + name);
        return Response.json(a);
    }

    private static void lines(StringBuilder out, List<JsonObject> messages, SimpleDateFormat format) {
        for (JsonObject m : messages) {
            out.append(format.format(new Date(m.get("time").getAsLong() * 1000))).append("###").append(nz(m.get("id")))
                    .append("###").append(nz(m.get("from"))).append("###").append(nz(m.get("to"))).append("###")
                    .append(java.util.Base64.getEncoder().encodeToString(
                            nz(m.get("body")).getBytes(java.nio.charset.StandardCharsets.UTF_8))).append('\n');
        }
    }

    private static Response historyFile(Request r) throws Exception {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        java.io.File file = new java.io.File(r.backend.store.dir(), "history-" + name);
        if (!name.matches("[\\w-]+\\.zip") || !file.isFile()) {
            return Response.status(404, "no history " + name);
        }
        return Response.bytes("application/zip", java.nio.file.Files.readAllBytes(file.toPath()));
    }

    /**
     * Urges the receivers of a message: each gets the urge by SMS (the server's log stands for the
     * SMS gateway), and the sender's client learns it arrived (extended type 31).
     */
    private static Response urge(Request r) {
        String from = r.param("from", r.param("fromusername"));
        String to = r.param("to", "");
        String msgid = r.param("msgid");
        if (from == null || msgid == null || to.trim().isEmpty()) {
            return Response.json(Backend.answer("1", "参数不全"));
        }
        JsonObject u = new JsonObject();
        for (String k : new String[]{"urge_appid", "msgid", "content", "notify_type", "from", "to", "entercode", "chattype"}) {
            u.addProperty(k, r.param(k, ""));
        }
        u.addProperty("time", now());
        r.backend.store.list("im_urges").add(u);
        for (String receiver : to.split(",")) {
            if (receiver.trim().isEmpty()) {
                continue;
            }
            Backend.log("SMS to " + receiver.trim() + ": " + nickname(r, from) + "催办您查看消息："
                    + r.param("content", ""));
            if (!"2".equals(r.param("chattype"))) {
                // a 1:1 message's urge is marked arrived in the sender's chat with the receiver
                extNotice(SYS, from, "type=31", "operator=" + receiver.trim(), "msgid=" + msgid);
            }
        }
        return Response.json(Backend.answer("0", "催办已发送"));
    }

    private static Response talkQuery(Request r) {
        String user = r.param("username", r.param("fromusername", ""));
        JsonArray list = new JsonArray();
        for (JsonElement e : r.backend.store.list("im_intercoms")) {
            JsonObject t = e.getAsJsonObject();
            if (contains(array(t, "members"), user)) {
                JsonObject v = t.deepCopy();
                v.addProperty("count", array(t, "members").size());
                if ("P2P".equals(Backend.str(t.get("type")))) {
                    v.addProperty("id", Backend.str(t.get("id")).replace(user, "").replace("_", ""));
                }
                list.add(v);
            }
        }
        JsonObject a = Backend.ok();
        a.add("list", list);
        return Response.json(a);
    }

    /**
     * The intercom server: USER's answered call to "1*SESSION" joins (op=join) or leaves SESSION's
     * intercom, in the order of joining (the first opened it). Each change goes to the chat's users
     * as a notice of type 6 from 900@ (IntercomMNGMsgDealer; confno is the group id or "A&B"):
     * opt=0 when it opens, else opt=1 with the members left (count=0 ends it).
     */
    private static synchronized Response intercom(Request r) {
        String user = r.param("user", "");
        String session = r.param("session", "");
        JsonObject g = groups(r).has(session) ? groups(r).getAsJsonObject(session) : null;
        String[] pair = session.split("_");
        if (user.isEmpty() || g == null && pair.length != 2) {
            return Response.json(Backend.answer("1", "无此对讲"));
        }
        JsonArray intercoms = r.backend.store.list("im_intercoms");
        JsonObject t = null;
        for (JsonElement e : intercoms) {
            if (session.equals(Backend.str(e.getAsJsonObject().get("id")))) {
                t = e.getAsJsonObject();
            }
        }
        boolean join = "join".equals(r.param("op"));
        if (t == null && !join) {
            return Response.json(Backend.ok());
        }
        if (t == null) {
            t = new JsonObject();
            t.addProperty("id", session);
            t.addProperty("name", g == null ? "" : nz(g.get("name")));
            t.addProperty("type", g == null ? "P2P" : "GROUP");
            intercoms.add(t);
        }
        JsonArray members = array(t, "members");
        boolean opened = members.size() == 0;
        if (!join) {
            remove(members, user);
        } else if (!contains(members, user)) {
            members.add(user);
        }
        if (members.size() == 0) {
            intercoms.remove(t);
        }
        List<String> names = new ArrayList<>();
        for (JsonElement e : members) {
            names.add(Backend.str(e));
        }
        for (String to : g == null ? java.util.Arrays.asList(pair) : all(g)) {
            extNotice(MNG, to, "type=6", "opt=" + (opened ? "0" : "1"), "confno=" + (g == null ? String.join("&", pair) : session),
                    "count=" + names.size(), "meblist=" + String.join("#", names));
        }
        return Response.json(Backend.ok());
    }

    private static Response terminal(Request r) {
        String user = r.param("username", r.param("fromusername"));
        if (user == null || user.isEmpty()) {
            return Response.json(Backend.answer("1", "缺少用户"));
        }
        JsonObject t = new JsonObject();
        for (String k : new String[]{"terminal_appid", "other_appid", "other_token", "account"}) {
            t.addProperty(k, r.param(k, ""));
        }
        t.addProperty("time", now());
        r.backend.store.map("im_terminals").add(user, t);
        return Response.json(Backend.ok());
    }

    // ------------------------------------------------------------------ back-office data

    private static Response seedList(Request r, String key, String field) {
        JsonElement list = r.backend.store.seed().get(key);
        JsonObject a = Backend.ok();
        a.add(field, list == null ? new JsonArray() : list.deepCopy());
        return Response.json(a);
    }

    private static Response smsTemplate(Request r) {
        JsonElement t = r.backend.store.seed().get("im_sms_template");
        if (t == null) {
            return Response.json(Backend.answer("1", "没有短信模板"));
        }
        JsonObject template = t.getAsJsonObject().deepCopy();
        if (nz(template.get("href")).startsWith("/")) {
            template.addProperty("href", Accounts.base(r) + nz(template.get("href")));
        }
        JsonObject a = Backend.ok();
        a.add("template", template);
        return Response.json(a);
    }

    /** The face classes of the seed; the images are this server's (media). */
    private static Response faces(Request r) {
        JsonElement f = r.backend.store.seed().get("im_faces");
        JsonObject a = f == null ? new JsonObject() : f.getAsJsonObject().deepCopy();
        a.addProperty("status", "0");
        a.addProperty("suburl", Accounts.base(r) + "/im/faces/");
        return Response.json(a);
    }

    private static JsonArray seedArray(Request r, String key) {
        JsonElement e = r.backend.store.seed().get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject song(Request r, String id) {
        for (JsonElement e : seedArray(r, "im_songs")) {
            if (id != null && id.equals(Backend.str(e.getAsJsonObject().get("songid")))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The seed's songs whose name or singer has the keyword, a page at a time. */
    private static Response musicSearch(Request r) {
        String keyword = r.param("keyword", "").trim();
        int page = Math.max(1, Integer.parseInt(r.param("page", "1")));
        int size = Math.max(1, Integer.parseInt(r.param("size", "20")));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : seedArray(r, "im_songs")) {
            JsonObject s = e.getAsJsonObject();
            if (keyword.isEmpty() || nz(s.get("songname")).contains(keyword) || nz(s.get("singer")).contains(keyword)) {
                found.add(s);
            }
        }
        JsonArray songs = new JsonArray();
        for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
            JsonObject item = new JsonObject();
            item.add("id", found.get(i).get("songid"));
            item.add("name", found.get(i).get("songname"));
            item.add("singer", found.get(i).get("singer"));
            songs.add(item);
        }
        JsonObject a = Backend.ok();
        a.add("songs", songs);
        return Response.json(a);
    }

    /** A song's details (music_song_info) or only its path (music_song_path); paths are under /music/. */
    private static Response songInfo(Request r) {
        JsonObject s = song(r, r.param("songid"));
        if (s == null) {
            return Response.json(Backend.answer("1", "歌曲不存在"));
        }
        String id = Backend.str(s.get("songid"));
        JsonObject song = s.deepCopy();
        song.addProperty("songpath", id + ".wav");
        song.addProperty("bigimgpath", id + "_big.png");
        song.addProperty("smallimgpath", id + "_small.png");
        JsonObject a = Backend.ok();
        a.add("song", song);
        a.addProperty("songpath", id + ".wav");
        return Response.json(a);
    }

    /**
     * The media these answers name: a song is a few seconds of its own tone (a WAV), an album
     * picture or a face a plain square of its own colour (a PNG); both follow from the name.
     */
    private static Response media(Request r) throws Exception {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        int seed = name.hashCode();
        if (name.endsWith(".wav")) {
            if (song(r, name.substring(0, name.length() - 4)) == null) {
                return Response.status(404, "no song " + name);
            }
            int rate = 8000;
            int samples = rate * 3;
            double hz = 220 + Math.abs(seed % 440);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            h.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                    .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
            out.write(h.array());
            for (int i = 0; i < samples; i++) {
                short v = (short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000);
                out.write(v & 0xff);
                out.write((v >> 8) & 0xff);
            }
            return Response.bytes("audio/wav", out.toByteArray());
        }
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0x404040 | (seed & 0xbfbfbf)));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return Response.bytes("image/png", out.toByteArray());
    }
}
