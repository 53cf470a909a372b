/*
 * The backend stand-in's conference family: attendance clock-in and clock-out (sign_in, posted to
 * the settings saveSignInUrl /sign/other and signInOutUploadUrl /sign/upload), the instant
 * meetings of ConferenceApi (instant_meeting_*), the switchboard query, the group video
 * conference's invitations and password, the phone-conference plugin's XML interface
 * (conference_plugin: m2e_conference_* and m2a_conference_*) and the XML report address
 * (conferenceServiceUrl: m1_network_get, m2d_get_offline_info; other types of that address go to
 * the handler another family registered under the type). Meetings, conferences and their
 * members' states are kept in the store; members hear of meeting events as chat messages
 * (type 33) from MEETING_SENDER.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class Conference {
    private Conference() {
    }

    public static void register(Backend b) {
        b.path("/sign/other", r -> sign(r, false));
        b.path("/sign/upload", r -> sign(r, true));
        b.type("sign_in", r -> sign(r, false));

        b.type("instant_meeting_surplus_time", r -> {
            JsonObject a = Backend.ok();
            a.addProperty("surplus_time", String.valueOf(surplusMinutes(r.backend.store, caller(r))));
            return Response.json(a);
        });
        b.type("instant_meeting_list", Conference::meetingList);
        b.type("instant_meeting_create", Conference::meetingCreate);
        b.type("instant_meeting_status", r -> {
            JsonObject m = meeting(r);
            if (m == null) {
                return Response.json(Backend.answer("1", "会议不存在"));
            }
            JsonObject a = Backend.ok();
            a.add("meeting", view(m));
            return Response.json(a);
        });
        b.type("instant_meeting_add_members", r -> meetingMembers(r, true));
        b.type("instant_meeting_call", r -> meetingMembers(r, false));
        b.type("instant_meeting_mute", Conference::meetingMute);
        b.type("instant_meeting_delete_member", Conference::meetingDelete);
        b.type("instant_meeting_close", Conference::meetingClose);

        b.type("m1_query_switchboard", r -> {
            JsonObject a = Backend.ok();
            a.addProperty("switchboard", switchboardOpen(r.backend.store, r.param("mobile", caller(r))) ? "1" : "0");
            return Response.json(a);
        });
        if (b.handler("m1_check_im_reg") == null) {
            b.type("m1_check_im_reg", r -> {
                JsonArray registered = new JsonArray();
                JsonElement list = r.json == null ? null : r.json.get("userlist");
                for (int i = 0; list != null && list.isJsonArray() && i < list.getAsJsonArray().size(); i++) {
                    String m = list.getAsJsonArray().get(i).getAsString();
                    if (Accounts.byMobile(r.backend.store, m) != null) {
                        registered.add(m);
                    }
                }
                JsonObject a = Backend.ok();
                a.add("userlist", registered);
                return Response.json(a);
            });
        }
        b.type("video_conference", Conference::videoInvite);
        b.type("put_videomeeting_mng", Conference::videoInvite);
        b.type("m1_video_conf_query", r -> {
            // the group video conferences the user was invited to or called
            String user = r.param("username", caller(r));
            JsonArray list = new JsonArray();
            for (JsonElement e : r.backend.store.list("video_conferences")) {
                JsonObject v = e.getAsJsonObject();
                if (user.equals(str(v, "caller")) || v.getAsJsonArray("invited").contains(new com.google.gson.JsonPrimitive(user))) {
                    JsonObject one = new JsonObject();
                    one.addProperty("confno", str(v, "room"));
                    list.add(one);
                }
            }
            JsonObject a = Backend.ok();
            a.add("list", list);
            return Response.json(a);
        });
        b.type("video_conf_get_conf_pass", r -> {
            String room = r.param("conf_id");
            if (room == null || room.isEmpty()) {
                return Response.json(Backend.answer("1", "缺少会议号"));
            }
            JsonObject a = Backend.ok();
            a.addProperty("conf_pass", str(videoRoom(r.backend.store, room), "pass"));
            return Response.json(a);
        });

        b.path("/plugins/conferenceService/conferenceservice", Conference::plugin);
        b.path("/conference/report", r -> {
            Map<String, String> m = xml(r);
            String type = m.get("type");
            if ("m1_network_get".equals(type)) {
                return xmlAnswer(m, "<status>200</status><network>"
                        + (online(r.backend.store, m.get("userid")) ? "wifi" : "offline") + "</network>");
            }
            if ("m2d_get_offline_info".equals(type)) {
                return offlineInfo(r, m);
            }
            Backend.Handler other = type == null ? null : r.backend.handler(type);
            return other == null ? Response.status(404, "no handler for " + type) : other.handle(r);
        });
    }

    // ------------------------------------------------------------------ attendance

    /** One clock-in ("1") or clock-out ("2"); the sign is the time, enterprise and mobile (or enterprise id) under the app's key. */
    private static Response sign(Request r, boolean byEnterId) throws Exception {
        Store s = r.backend.store;
        JsonObject info = r.json == null || !r.json.has("signinfo") ? null : r.json.getAsJsonObject("signinfo");
        if (info == null) {
            return Response.json(Backend.answer("1", "缺少签到信息"));
        }
        String key = r.param("tran_key", "");
        boolean oneStep = "1".equals(r.param("one_step")) || byEnterId;
        String plain = str(info, "time") + str(info, "enterCode") + (oneStep ? str(info, "enterId") : str(info, "mobile"));
        JsonObject a;
        if (!knownKey(s, key) || !plain.equals(decrypt(str(info, "sign"), key))) {
            a = Backend.answer("1", "签名错误");
            a.addProperty("errorCode", "1");
            return Response.json(a);
        }
        if (str(info, "longitude").isEmpty() || str(info, "latitude").isEmpty()) {
            a = Backend.answer("1", "没有位置");
            a.addProperty("locError", "1");
            return Response.json(a);
        }
        double lng = Double.parseDouble(str(info, "longitude"));
        double lat = Double.parseDouble(str(info, "latitude"));
        JsonObject rule = nearestRule(s, lng, lat);
        String place = rule != null ? str(rule, "address") : String.format("经度%.5f，纬度%.5f", lng, lat);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JsonObject rec = new JsonObject();
        rec.addProperty("mobile", str(info, "mobile"));
        rec.addProperty("enterCode", str(info, "enterCode"));
        rec.addProperty("enterId", str(info, "enterId"));
        rec.addProperty("type", str(info, "type"));
        rec.addProperty("time", str(info, "time"));
        rec.addProperty("signTime", now);
        rec.addProperty("signLoc", place);
        rec.addProperty("longitude", lng);
        rec.addProperty("latitude", lat);
        rec.addProperty("ip", str(info, "ip"));
        rec.addProperty("deviceId", str(info, "deviceId"));
        s.list("sign_records").add(rec);
        a = Backend.ok();
        a.addProperty("signTime", now);
        a.addProperty("signLoc", place);
        if ("2".equals(str(info, "type"))) {
            a.addProperty("planTime", planEnd(s));
        }
        return Response.json(a);
    }

    /** A transaction key of an app in the catalogue. */
    private static boolean knownKey(Store s, String key) {
        JsonArray apps = s.seed().getAsJsonObject("app_center").getAsJsonArray("apps");
        for (JsonElement e : apps) {
            if (!key.isEmpty() && key.equals(str(e.getAsJsonObject(), "transact_key"))) {
                return true;
            }
        }
        return false;
    }

    /** The app's sign cipher: AES/ECB of the key's first 16 bytes, hex text. */
    private static String decrypt(String hex, String key) {
        try {
            byte[] k = new byte[16];
            byte[] raw = key.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(raw, 0, k, 0, Math.min(16, raw.length));
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"));
            return new String(c.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The attendance place (seed onloc_attendance_rule, in the GPS coordinates that the field module
     * sends) when its radius holds the point, which the attendance screens send in Baidu's bd09ll; else null.
     */
    private static JsonObject nearestRule(Store s, double lng, double lat) {
        JsonObject rule = s.seed().getAsJsonObject("onloc_attendance_rule");
        com.baidu.mapapi.model.LatLng at = new com.baidu.mapapi.utils.CoordinateConverter().coord(new com.baidu.mapapi.model.LatLng(
                Double.parseDouble(str(rule, "latitude")), Double.parseDouble(str(rule, "longitude")))).convert();
        double dLat = Math.toRadians(lat - at.latitude);
        double dLng = Math.toRadians(lng - at.longitude)
                * Math.cos(Math.toRadians(lat));
        return 6371000 * Math.sqrt(dLat * dLat + dLng * dLng) <= Double.parseDouble(str(rule, "radius")) ? rule : null;
    }

    /** The end of the working day: the attendance rule's last period. */
    private static String planEnd(Store s) {
        JsonArray times = s.seed().getAsJsonObject("onloc_attendance_rule").getAsJsonArray("ruleTime");
        return str(times.get(times.size() - 1).getAsJsonObject(), "end_time");
    }

    // ------------------------------------------------------------------ instant meetings

    private static JsonObject conf(Store s) {
        return s.seed().getAsJsonObject("conference");
    }

    /** The account's meeting minutes less those its ended meetings used. */
    private static long surplusMinutes(Store s, String host) {
        long used = 0;
        for (JsonElement e : s.list("instant_meetings")) {
            JsonObject m = e.getAsJsonObject();
            if (host.equals(str(m, "host")) && m.get("end").getAsLong() > 0) {
                used += (m.get("end").getAsLong() - m.get("start").getAsLong() + 59999) / 60000;
            }
        }
        return Math.max(0, conf(s).get("meeting_minutes").getAsLong() - used);
    }

    private static String caller(Request r) {
        JsonObject a = Accounts.current(r);
        return a != null ? str(a, "mobile") : r.param("mobile", "");
    }

    private static JsonObject meeting(Request r) {
        JsonObject m = r.backend.store.find("instant_meetings", "id", r.param("conf_id"));
        return m == null || m.get("end").getAsLong() > 0 ? null : m;
    }

    /** The meeting as the app reads it: description is the seconds it has run. */
    private static JsonObject view(JsonObject m) {
        JsonObject v = new JsonObject();
        v.addProperty("id", str(m, "id"));
        v.addProperty("name", str(m, "name"));
        v.addProperty("type", str(m, "type"));
        v.addProperty("description", String.valueOf((System.currentTimeMillis() - m.get("start").getAsLong()) / 1000));
        v.add("items", m.getAsJsonArray("items").deepCopy());
        return v;
    }

    private static Response meetingList(Request r) {
        String me = caller(r);
        JsonArray list = new JsonArray();
        for (JsonElement e : r.backend.store.list("instant_meetings")) {
            JsonObject m = e.getAsJsonObject();
            // the meeting screen is the host's (MeetingActivity names the user as host): each lists his own
            if (m.get("end").getAsLong() == 0 && me.equals(str(m, "host"))) {
                list.add(view(m));
            }
        }
        JsonObject a = Backend.ok();
        a.add("meetings", list);
        return Response.json(a);
    }

    private static Response meetingCreate(Request r) {
        Store s = r.backend.store;
        String host = caller(r);
        if (surplusMinutes(s, host) <= 0) {
            return Response.json(Backend.answer("2", "会议时长已用完"));
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", s.newId());
        m.addProperty("host", host);
        m.addProperty("name", r.param("subject", "即时会议"));
        m.addProperty("type", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        m.addProperty("start", System.currentTimeMillis());
        m.addProperty("end", 0L);
        m.add("items", new JsonArray());
        join(m, host);
        for (JsonElement member : members(r)) {
            join(m, member.getAsString());
        }
        s.list("instant_meetings").add(m);
        notice(s, m, "1", host);
        JsonObject a = Backend.ok();
        a.add("meeting", view(m));
        return Response.json(a);
    }

    private static JsonArray members(Request r) {
        JsonElement list = r.json == null ? null : r.json.get("members");
        return list != null && list.isJsonArray() ? asStrings(list.getAsJsonArray()) : new JsonArray();
    }

    private static JsonArray asStrings(JsonArray a) {
        JsonArray out = new JsonArray();
        for (JsonElement e : a) {
            out.add(e.getAsString());
        }
        return out;
    }

    private static JsonObject item(JsonObject m, String mobile) {
        for (JsonElement e : m.getAsJsonArray("items")) {
            if (mobile.equals(str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Calls the member into the meeting; the call is answered, so the member is in the call. */
    private static void join(JsonObject m, String mobile) {
        JsonObject it = item(m, mobile);
        if (it == null) {
            it = new JsonObject();
            it.addProperty("id", mobile);
            it.addProperty("code", "");
            m.getAsJsonArray("items").add(it);
        }
        it.addProperty("value", "1");
    }

    private static Response meetingMembers(Request r, boolean add) {
        JsonObject m = meeting(r);
        if (m == null) {
            return Response.json(Backend.answer("1", "会议不存在"));
        }
        JsonArray list = members(r);
        if (add && m.getAsJsonArray("items").size() + list.size() > 16) {
            return Response.json(Backend.answer("3", "超过会议人数"));
        }
        for (JsonElement e : list) {
            if (!add && item(m, e.getAsString()) == null) {
                return Response.json(Backend.answer("1", "不是会议成员"));
            }
            join(m, e.getAsString());
        }
        for (JsonElement e : list) {
            notice(r.backend.store, m, add ? "4" : "2", e.getAsString());
        }
        return Response.json(Backend.ok());
    }

    private static Response meetingMute(Request r) {
        JsonObject m = meeting(r);
        JsonObject it = m == null ? null : item(m, r.param("member", ""));
        if (it == null || "0".equals(str(it, "value"))) {
            return Response.json(Backend.answer("1", "成员不在会议中"));
        }
        boolean mute = "1".equals(r.param("mute"));
        it.addProperty("value", mute ? "2" : "1");
        notice(r.backend.store, m, mute ? "6" : "7", str(it, "id"));
        return Response.json(Backend.ok());
    }

    private static Response meetingDelete(Request r) {
        JsonObject m = meeting(r);
        JsonObject it = m == null ? null : item(m, r.param("member", ""));
        if (it == null || str(it, "id").equals(str(m, "host"))) {
            return Response.json(Backend.answer("1", "不能移除该成员"));
        }
        notice(r.backend.store, m, "5", str(it, "id"));
        m.getAsJsonArray("items").remove(it);
        return Response.json(Backend.ok());
    }

    private static Response meetingClose(Request r) {
        JsonObject m = meeting(r);
        if (m == null || !caller(r).equals(str(m, "host"))) {
            return Response.json(Backend.answer("1", "只有主持人能结束会议"));
        }
        for (JsonElement e : m.getAsJsonArray("items")) {
            e.getAsJsonObject().addProperty("value", "0");
        }
        m.addProperty("end", System.currentTimeMillis());
        notice(r.backend.store, m, "10", str(m, "host"));
        return Response.json(Backend.ok());
    }

    /**
     * The account meeting events come from: a chat message (not from 900@/901@, whose notices the
     * app's management path takes and which has no branch for type 33) reaches MeetingActivity's
     * receive listener. mod_oncon sends notices only from the accounts it lists.
     */
    static final String MEETING_SENDER = "conf";

    /** A meeting event to every member (m1_extend_msg type 33, MeetingActivity's log). */
    private static void notice(Store s, JsonObject m, String subtype, String who) {
        JsonObject account = Accounts.byMobile(s, who);
        String name = account != null && !str(account, "nickname").isEmpty() ? str(account, "nickname") : who;
        String body = Xmpp.EXT + "|||type=33|||subtype=" + subtype + "|||confid=" + str(m, "id")
                + "|||username=" + name + "|||optime=" + System.currentTimeMillis();
        for (JsonElement e : m.getAsJsonArray("items")) {
            Xmpp.notice(MEETING_SENDER, str(e.getAsJsonObject(), "id"), body);
        }
    }

    // ------------------------------------------------------------------ switchboard, video conference

    /** The switchboard is open to members of the enterprises the seed's conference.switchboard names. */
    private static boolean switchboardOpen(Store s, String mobile) {
        JsonArray open = conf(s).getAsJsonArray("switchboard");
        for (JsonElement e : s.list("enterprises")) {
            JsonObject ent = e.getAsJsonObject();
            if (!open.contains(ent.get("enter_code"))) {
                continue;
            }
            for (JsonElement mem : ent.getAsJsonArray("members")) {
                if (mobile.equals(str(mem.getAsJsonObject(), "mobile"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject videoRoom(Store s, String room) {
        JsonObject v = s.find("video_conferences", "room", room);
        if (v == null) {
            v = new JsonObject();
            v.addProperty("room", room);
            v.addProperty("pass", String.format("%06d", Math.abs((room + s.newId()).hashCode()) % 1000000));
            v.add("invited", new JsonArray());
            s.list("video_conferences").add(v);
        }
        return v;
    }

    /** Invites the numbers (comma separated) to the group's video conference. */
    private static Response videoInvite(Request r) {
        String room = r.param("conferencename", "");
        String called = r.param("calledmobile", "");
        if (room.isEmpty() || called.isEmpty()) {
            return Response.json(Backend.answer("1", "参数错误"));
        }
        JsonObject v = videoRoom(r.backend.store, room);
        v.addProperty("caller", r.param("callermobile", caller(r)));
        JsonArray invited = v.getAsJsonArray("invited");
        for (String m : called.split(",")) {
            if (!m.trim().isEmpty() && !invited.contains(new com.google.gson.JsonPrimitive(m.trim()))) {
                invited.add(m.trim());
            }
        }
        return Response.json(Backend.ok());
    }

    // ------------------------------------------------------------------ phone conference plugin (XML)

    private static Response plugin(Request r) throws Exception {
        Store s = r.backend.store;
        Map<String, String> m = xml(r);
        String type = m.get("type");
        String user = m.getOrDefault("userid", "");
        if ("m2e_conference_auth".equals(type)) {
            long balance = balance(s, user);
            return xmlAnswer(m, "<result>" + (balance >= limit(s) ? "0" : "3") + "</result><balance>" + balance
                    + "</balance><limit>" + limit(s) + "</limit>");
        }
        if ("m2e_conference_balance".equals(type)) {
            return xmlAnswer(m, "<balance>" + balance(s, user) + "</balance>");
        }
        if ("m2e_conference_start".equals(type)) {
            if (Accounts.byMobile(s, user) == null || balance(s, user) < limit(s)) {
                return xmlAnswer(m, "<result>0</result>");
            }
            JsonObject c = new JsonObject();
            c.addProperty("confid", s.newId());
            c.addProperty("confno", String.format("8%07d", s.list("phone_conferences").size() + 1));
            c.addProperty("host", user);
            c.addProperty("start", System.currentTimeMillis());
            c.addProperty("end", 0L);
            c.addProperty("locked", false);
            c.addProperty("filename", "");
            c.add("members", new JsonArray());
            s.list("phone_conferences").add(c);
            return xmlAnswer(m, "<result>1</result><confno>" + str(c, "confno") + "</confno><confid>" + str(c, "confid") + "</confid>");
        }
        if ("m2e_conference_query".equals(type)) {
            JsonObject c = null;
            for (JsonElement e : s.list("phone_conferences")) {
                JsonObject x = e.getAsJsonObject();
                if (user.equals(str(x, "host")) && x.get("end").getAsLong() == 0) {
                    c = x;
                }
            }
            if (c == null) {
                return xmlAnswer(m, "");
            }
            StringBuilder sb = new StringBuilder("<conference id=\"" + str(c, "confno") + "\" num=\"" + str(c, "confid") + "\"><memberlist>");
            for (JsonElement e : c.getAsJsonArray("members")) {
                JsonObject x = e.getAsJsonObject();
                sb.append("<member dialnum=\"").append(str(x, "dialnum")).append("\">").append(str(x, "callee")).append("</member>");
            }
            return xmlAnswer(m, sb.append("</memberlist></conference>").toString());
        }
        if ("m2e_conference_history".equals(type)) {
            StringBuilder sb = new StringBuilder();
            for (JsonElement e : s.list("phone_conferences")) {
                JsonObject x = e.getAsJsonObject();
                if (user.equals(str(x, "host")) && x.get("end").getAsLong() > 0) {
                    sb.append("<conference id=\"").append(str(x, "confno")).append("\" start=\"").append(x.get("start"))
                            .append("\" end=\"").append(x.get("end")).append("\"/>");
                }
            }
            return xmlAnswer(m, sb.toString());
        }
        // the rest act on a running conference, named by its confno element (the conference id)
        JsonObject c = s.find("phone_conferences", "confid", m.get("confno"));
        if (c == null || c.get("end").getAsLong() > 0) {
            return xmlAnswer(m, "<status>300</status>");
        }
        JsonObject member = null;
        for (JsonElement e : c.getAsJsonArray("members")) {
            if (str(e.getAsJsonObject(), "memberid").equals(m.get("memberid"))) {
                member = e.getAsJsonObject();
            }
        }
        String action = type == null ? "" : type.substring(type.lastIndexOf('_') + 1);
        switch (action) {
            case "invite": {
                // "9" + number is a call to the phone network, which the phone answers; else the app's SIP account
                boolean pstn = m.getOrDefault("callee", "").startsWith("9") && m.get("callee").length() == 12;
                if (c.get("locked").getAsBoolean() || !str(c, "host").equals(m.get("caller"))
                        || !pstn && Accounts.byMobile(s, m.get("callee")) == null) {
                    return xmlAnswer(m, "<status>300</status>");
                }
                JsonObject x = null;
                for (JsonElement e : c.getAsJsonArray("members")) {
                    if (str(e.getAsJsonObject(), "callee").equals(m.get("callee"))) {
                        x = e.getAsJsonObject();
                    }
                }
                if (x == null) {
                    x = new JsonObject();
                    x.addProperty("memberid", String.valueOf(c.getAsJsonArray("members").size() + 1));
                    x.addProperty("callee", m.get("callee"));
                    c.getAsJsonArray("members").add(x);
                }
                x.addProperty("dialnum", m.getOrDefault("dialnum", ""));
                if (!pstn && !online(s, m.get("callee"))) {
                    // nobody to answer: a missed call for the callee's next login
                    JsonObject missed = new JsonObject();
                    missed.addProperty("callee", m.get("callee"));
                    missed.addProperty("caller", str(c, "host"));
                    missed.addProperty("calltime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    s.list("missed_calls").add(missed);
                    x.addProperty("state", "hungup");
                    return xmlAnswer(m, "<status>300</status>");
                }
                x.addProperty("state", "incall");
                x.addProperty("muted", false);
                x.addProperty("deaf", false);
                return xmlAnswer(m, "<status>200</status>");
            }
            case "list": {
                StringBuilder sb = new StringBuilder();
                for (JsonElement e : c.getAsJsonArray("members")) {
                    JsonObject x = e.getAsJsonObject();
                    if ("incall".equals(str(x, "state"))) {
                        sb.append("<member><memberid>").append(str(x, "memberid")).append("</memberid><callee>")
                                .append(str(x, "dialnum").isEmpty() ? str(x, "callee") : str(x, "dialnum")).append("</callee></member>");
                    }
                }
                return xmlAnswer(m, "<status>200</status>" + sb);
            }
            case "kick":
                if (member == null) {
                    return xmlAnswer(m, "<status>300</status>");
                }
                member.addProperty("state", "hungup");
                return xmlAnswer(m, "<status>200</status>");
            case "mute":
            case "unmute":
            case "deaf":
            case "undeaf":
                if (member == null || !"incall".equals(str(member, "state"))) {
                    return xmlAnswer(m, "<status>300</status>");
                }
                member.addProperty(action.endsWith("mute") ? "muted" : "deaf", !action.startsWith("un"));
                return xmlAnswer(m, "<status>200</status>");
            case "lock":
            case "unlock":
                c.addProperty("locked", "lock".equals(action));
                return xmlAnswer(m, "<status>200</status>");
            case "record": {
                String file = "conf_" + str(c, "confno") + "_" + System.currentTimeMillis() + ".wav";
                c.addProperty("filename", file);
                return xmlAnswer(m, "<filename>" + file + "</filename>");
            }
            case "norecord":
                if (!str(c, "filename").equals(m.get("filename"))) {
                    return xmlAnswer(m, "<status>300</status>");
                }
                c.addProperty("filename", "");
                return xmlAnswer(m, "<status>200</status>");
            case "ends":
                for (JsonElement e : c.getAsJsonArray("members")) {
                    e.getAsJsonObject().addProperty("state", "hungup");
                }
                c.addProperty("end", System.currentTimeMillis());
                return xmlAnswer(m, "<status>200</status>");
            default:
                return xmlAnswer(m, "<status>300</status>");
        }
    }

    private static long limit(Store s) {
        return conf(s).get("phone_limit").getAsLong();
    }

    /** The account's phone-conference minutes less those its ended conferences used. */
    private static long balance(Store s, String user) {
        long used = 0;
        for (JsonElement e : s.list("phone_conferences")) {
            JsonObject x = e.getAsJsonObject();
            if (user.equals(str(x, "host")) && x.get("end").getAsLong() > 0) {
                used += (x.get("end").getAsLong() - x.get("start").getAsLong() + 59999) / 60000;
            }
        }
        return Math.max(0, conf(s).get("phone_minutes").getAsLong() - used);
    }

    // ------------------------------------------------------------------ report address

    /** A user with a session (the login's) and a phone signed in to the IM server is on the network. */
    private static boolean online(Store s, String mobile) {
        String m = Accounts.normalize(mobile);
        for (Map.Entry<String, JsonElement> e : s.map("sessions").entrySet()) {
            if (m != null && m.equals(Accounts.normalize(Backend.str(e.getValue())))) {
                return Xmpp.online(m);
            }
        }
        return false;
    }

    /** The calls the user missed since the last ask; they are handed out once. */
    private static Response offlineInfo(Request r, Map<String, String> m) {
        String user = Accounts.normalize(m.getOrDefault("userid", ""));
        JsonArray all = r.backend.store.list("missed_calls");
        Map<String, StringBuilder> byCaller = new LinkedHashMap<>();
        int sum = 0;
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject x = all.get(i).getAsJsonObject();
            if (user != null && user.equals(Accounts.normalize(str(x, "callee")))) {
                byCaller.computeIfAbsent(str(x, "caller"), k -> new StringBuilder())
                        .insert(0, "<calltime>" + str(x, "calltime") + "</calltime>");
                all.remove(i);
                sum++;
            }
        }
        StringBuilder sb = new StringBuilder("<lost_calls><sum>" + sum + "</sum>");
        for (Map.Entry<String, StringBuilder> e : byCaller.entrySet()) {
            sb.append("<caller number=\"").append(e.getKey()).append("\"/>").append(e.getValue());
        }
        return xmlAnswer(m, sb.append("</lost_calls>").toString());
    }

    // ------------------------------------------------------------------ XML

    /** The request's top-level elements by name (the message's id, type, action and parameters). */
    private static Map<String, String> xml(Request r) throws Exception {
        Map<String, String> m = new LinkedHashMap<>();
        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(r.body));
        NodeList nodes = d.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element) {
                m.put(n.getNodeName(), n.getTextContent().trim());
            }
        }
        return m;
    }

    private static Response xmlAnswer(Map<String, String> req, String inner) {
        return Response.text("text/xml;charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><message version=\"1.0.1\"><id>"
                + req.getOrDefault("id", "") + "</id><type>" + req.getOrDefault("type", "") + "</type><action>response</action>"
                + inner + "</message>");
    }

    static String str(JsonObject o, String key) {
        String v = o == null ? null : Backend.str(o.get(key));
        return v == null ? "" : v;
    }
}
