/*
 * The field module's data interface (com.ralreno.onloc.net.http.NetInterface) and
 * the notices' attachments, under the setting HTTP_ADDRESS (server_url + "/lbs"); the module's
 * uploads (com.ralreno.onloc.filehttp.Fastdfs) are Files' (/lbs/fileSys/uploadFile):
 *   POST /lbs/dataInterface/httpServer?action=NAME&issecurity=true, body
 *     requestJson=hex(AES(GBK {"request":{...}})) under the app's key; the answer is
 *     hex(AES(UTF-8 {"response":{"code","msg",...}})), every value a string, code "1" for success.
 *   GET /lbs/PATH: a notice's attachment (the seed's onloc_attachments).
 * A device (imei) belongs to the user whose number (simid) opened it; what the back office
 * makes (rules, schedules, tasks, templates, products, notices, departments) comes from the seed,
 * what users send is kept in the store's onloc_* tables.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Onloc {

    /** The app's key of the issecurity=true interfaces (OnconServiceClient.encryptKey). */
    static final String KEY = "0nc0nS3rv1ceK3y!";
    static final String BASE = "/lbs";
    private static final Charset GBK = Charset.forName("GBK");
    /** How near (metres) a known place is to name a position. */
    private static final double NEAR = 300;

    /** One action: the request object and the caller's context, filling the response object. */
    interface Action {
        void answer(Call c) throws Exception;
    }

    /** One data-interface call. */
    static final class Call {
        final Store store;
        final JsonObject req;
        final JsonObject res = new JsonObject();

        Call(Store store, JsonObject req) {
            this.store = store;
            this.req = req;
            res.addProperty("code", "1");
            res.addProperty("msg", "成功");
        }

        String p(String name) {
            String v = Backend.str(req.get(name));
            return v == null ? "" : v;
        }

        /** The number of the user whose device sent the call (simId/simid when sent, else the device's). */
        String user() {
            String sim = p("simId").isEmpty() ? p("simid") : p("simId");
            if (!sim.isEmpty()) {
                return sim;
            }
            return Backend.str(store.map("onloc_devices").get(p("imei")));
        }

        void fail(String code, String msg) {
            res.addProperty("code", code);
            res.addProperty("msg", msg);
        }

        /** infoList.info as an array (an object alone becomes one element). */
        JsonArray infos() {
            JsonElement list = req.get("infoList");
            JsonElement info = list != null && list.isJsonObject() ? list.getAsJsonObject().get("info") : req.get("info");
            if (info == null || info.isJsonNull()) {
                return new JsonArray();
            }
            if (info.isJsonArray()) {
                return info.getAsJsonArray();
            }
            JsonArray a = new JsonArray();
            a.add(info);
            return a;
        }

        JsonElement seed(String key) {
            return store.seed().get(key);
        }
    }

    private static final Map<String, Action> ACTIONS = new HashMap<>();

    private Onloc() {
    }

    public static void register(Backend b) {
        b.path(BASE + "/dataInterface/httpServer", Onloc::data);
        b.path(BASE + "/", req -> download(req));
        // the location service's own gate on the JSON interface (common_https): "1" when one of
        // the number's devices is opened, "3" when none is yet, "2" for a number not in onloc_staff
        b.type("onloc_mobile_state", req -> {
            String mobile = req.param("mobile", "");
            if (!staff(req.backend.store, mobile)) {
                return Response.json(Backend.answer("2", "该号码未开通外勤定位业务"));
            }
            boolean opened = req.backend.store.map("onloc_devices").entrySet().stream()
                    .anyMatch(e -> mobile.equals(e.getValue().getAsString()));
            return Response.json(opened ? Backend.answer("1", "已开通") : Backend.answer("3", "未开通"));
        });

        // the account gate
        ACTIONS.put("getMobileRegStatus", c -> gate(c, false));
        ACTIONS.put("checkSimidCorpno", c -> gate(c, true));
        ACTIONS.put("getLocationAbilityTypeByImei", c -> c.res.addProperty("locationAbilityType", "1"));
        ACTIONS.put("mobileStatus", c -> keep(c, "onloc_mobile_status"));
        ACTIONS.put("getServerTime", c -> c.res.addProperty("servertime", now("yyyy-MM-dd HH:mm:ss")));

        // location tracking
        ACTIONS.put("locationRuleGetByImei", c -> {
            JsonArray rules = new JsonArray();
            if (!c.store.map("onloc_rule_cancelled").has(c.p("imei"))) {
                rules.add(c.seed("onloc_location_rule").deepCopy());
            }
            c.res.add("locationRuleGetByImei", rules);
        });
        ACTIONS.put("locationRuleCancelByImei", c -> c.store.map("onloc_rule_cancelled").addProperty(c.p("imei"), now("yyyy-MM-dd HH:mm:ss")));
        ACTIONS.put("locationInfo", Onloc::positions);
        ACTIONS.put("batchLocationInfo", Onloc::positions);
        ACTIONS.put("mobileLocAuthGet", c -> {
            JsonElement auth = c.store.map("onloc_loc_auth").get(c.p("imei"));
            c.res.addProperty("loc_auth", auth == null ? "1" : auth.getAsString());
        });
        ACTIONS.put("mobileLocAuthUpload", c -> c.store.map("onloc_loc_auth").addProperty(c.p("imei"), c.p("auth_loc")));
        ACTIONS.put("mobileLogsUpload", c -> keep(c, "onloc_mobile_logs"));
        ACTIONS.put("mobileLocLogGet", c -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : table(c, "onloc_log_requests", null)) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("sim_id").getAsString().equals(c.user()) && !r.has("fetch_status")) {
                    JsonObject o = r.deepCopy();
                    if (o.get("fetch_date").getAsString().isEmpty()) {
                        o.addProperty("fetch_date", now("yyyy-MM-dd"));
                    }
                    list.add(o);
                }
            }
            c.res.add("mobileLocLogList", list);
        });
        ACTIONS.put("mobileLocLogUploadStatus", c -> {
            for (JsonElement e : c.infos()) {
                JsonObject r = byField(table(c, "onloc_log_requests", null), "id", str(e, "id"));
                if (r != null) {
                    r.addProperty("fetch_status", str(e, "fetch_status"));
                    r.addProperty("log_path", str(e, "log_path"));
                }
            }
        });

        // colleagues' positions
        ACTIONS.put("getDepTreeBySimid", Onloc::depTree);
        ACTIONS.put("positionInfoQuery", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : c.infos()) {
                JsonObject last = null;
                for (JsonElement p : c.store.list("onloc_positions")) {
                    if (str(p, "simid").equals(str(e, "empMobileNo"))) {
                        last = p.getAsJsonObject();
                    }
                }
                if (last != null) {
                    out.add(position(c, last));
                }
            }
            c.res.add("positions", out);
        });
        ACTIONS.put("positionLogQuery", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement p : c.store.list("onloc_positions")) {
                if (str(p, "simid").equals(c.p("empMobileNo")) && digits(str(p, "submitTime")).startsWith(digits(c.p("queryDate")))) {
                    out.add(position(c, p.getAsJsonObject()));
                }
            }
            c.res.add("positions", out);
        });

        // attendance
        ACTIONS.put("personnelAttendanceRuleListGet", c -> {
            c.res.addProperty("todayIsAttendance", "1");
            c.res.add("attendanceInfo", c.seed("onloc_attendance_rule").deepCopy());
        });
        ACTIONS.put("personnelAttendanceResultInfoUpload", Onloc::signInOut);
        ACTIONS.put("personnelAttendanceResultErrorInfoUpload", c -> {
            for (JsonElement e : c.infos()) {
                JsonObject r = e.getAsJsonObject().deepCopy();
                r.addProperty("simid", c.user());
                r.addProperty("addTime", now("yyyy-MM-dd HH:mm:ss"));
                c.store.list("onloc_attendance").add(r);
            }
            c.res.addProperty("msg", "已提交说明");
        });
        ACTIONS.put("workCalendar", c -> {
            JsonObject cal = c.seed("onloc_work_calendar").getAsJsonObject();
            c.res.add("exceptionList", cal.get("exceptionList").deepCopy());
            c.res.add("cycleList", cal.get("cycleList").deepCopy());
        });
        ACTIONS.put("attendanceRuleListGet", c -> {
            c.res.addProperty("isChanged", "1");
            JsonArray rule = new JsonArray();
            rule.add(c.seed("onloc_schedule_rule").deepCopy());
            c.res.add("rule", rule);
        });
        ACTIONS.put("attendanceResultInfoUpload", c -> {
            for (JsonElement e : c.infos()) {
                JsonObject r = e.getAsJsonObject().deepCopy();
                r.addProperty("simid", c.user());
                r.addProperty("signStatus", "1".equals(str(e, "signType")) ? "1" : "2");
                r.addProperty("timeId", str(e, "scheduleId"));
                r.addProperty("isArea", "0");
                r.addProperty("reason", str(e, "content"));
                r.addProperty("addTime", now("yyyy-MM-dd HH:mm:ss"));
                c.store.list("onloc_attendance").add(r);
            }
            c.res.addProperty("resultInfo", "1".equals(str(c.infos().get(0), "signType")) ? "签到成功" : "签退成功");
        });
        ACTIONS.put("attendanceResultGet", Onloc::attendanceResult);

        // customers
        ACTIONS.put("customerTemplateGet", c -> {
            JsonObject t = c.seed("onloc_customer_template").getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : t.entrySet()) {
                c.res.add(e.getKey(), e.getValue().deepCopy());
            }
        });
        ACTIONS.put("customerInfoValidate", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : table(c, "onloc_customers", null)) {
                JsonObject cu = e.getAsJsonObject();
                String owner = str(cu, "owner");
                if (owner.isEmpty() || owner.equals(c.user())) {
                    JsonObject info = cu.getAsJsonObject("info");
                    JsonObject o = Backend.pick(new JsonObject(), cu, "customerId", "AuditStatus", "infoVersion", "isDefaultCustomer");
                    out.add(Backend.pick(o, info, "name", "jobTitle", "simId", "longitude", "latitude", "corpName"));
                }
            }
            c.res.add("customerInfoValidate", out);
        });
        ACTIONS.put("customerInfoGetById", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : c.infos()) {
                JsonObject cu = byField(table(c, "onloc_customers", null), "customerId", str(e, "customerId"));
                if (cu == null) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("customerId", str(cu, "customerId"));
                o.addProperty("status", str(cu, "status"));
                JsonArray kv = new JsonArray();
                for (Map.Entry<String, JsonElement> f : cu.getAsJsonObject("info").entrySet()) {
                    JsonObject p = new JsonObject();
                    p.addProperty("key", f.getKey());
                    p.addProperty("value", f.getValue().getAsString());
                    kv.add(p);
                }
                o.add("info", kv);
                out.add(o);
            }
            c.res.add("customerInfoGetById", out);
        });
        ACTIONS.put("customerInfoAddUpload", c -> {
            JsonObject info = keyValues(c.infos());
            String missing = missingField(c, info);
            if (missing != null) {
                c.fail("0", missing + "不能为空");
                return;
            }
            JsonObject cu = new JsonObject();
            String id = c.store.newId();
            cu.addProperty("customerId", id);
            cu.addProperty("owner", c.user());
            cu.addProperty("status", "1");
            cu.addProperty("infoVersion", "1");
            cu.addProperty("isDefaultCustomer", "0");
            cu.addProperty("AuditStatus", "1");
            cu.add("info", info);
            table(c, "onloc_customers", null).add(cu);
            c.res.addProperty("customerId", id);
        });
        ACTIONS.put("customerInfoUpdateUpload", c -> {
            JsonObject cu = byField(table(c, "onloc_customers", null), "customerId", c.p("customerId"));
            if (cu == null) {
                c.fail("0", "客户不存在");
                return;
            }
            JsonObject info = cu.getAsJsonObject("info");
            for (Map.Entry<String, JsonElement> e : keyValues(c.infos()).entrySet()) {
                info.add(e.getKey(), e.getValue());
            }
            String missing = missingField(c, info);
            if (missing != null) {
                c.fail("0", missing + "不能为空");
                return;
            }
            cu.addProperty("infoVersion", String.valueOf(Integer.parseInt(str(cu, "infoVersion")) + 1));
        });

        // tasks and visits
        ACTIONS.put("missionGet", c -> {
            JsonArray statuses = new JsonArray();
            for (JsonElement e : c.infos()) {
                statuses.add(str(e, "status"));
            }
            String from = digits(c.p("send_startTime"));
            String to = digits(c.p("send_endTime"));
            JsonArray out = new JsonArray();
            for (JsonElement e : table(c, "onloc_missions", "sendTime")) {
                JsonObject m = e.getAsJsonObject();
                String day = digits(str(m, "sendTime"));
                day = day.length() >= 8 ? day.substring(0, 8) : day;
                if ((statuses.size() == 0 || statuses.contains(m.get("status")))
                        && (from.length() < 8 || day.compareTo(from.substring(0, 8)) >= 0)
                        && (to.length() < 8 || day.compareTo(to.substring(0, 8)) <= 0)) {
                    JsonObject o = m.deepCopy();
                    o.remove("customers");
                    out.add(o);
                }
            }
            c.res.add("missionGet", out);
        });
        ACTIONS.put("missionGetCustomer", c -> {
            JsonObject m = byField(table(c, "onloc_missions", "sendTime"), "missionId", c.p("missionId"));
            c.res.add("missionGetCustomer", m == null ? new JsonArray() : m.get("customers").deepCopy());
        });
        ACTIONS.put("missionGetAck", c -> keepEachNew(c, "onloc_feedback", "id"));
        ACTIONS.put("missionAckInfoGet", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : c.store.list("onloc_feedback")) {
                if (str(e, "missionId").equals(c.p("missionId")) && str(e, "simid").equals(c.user())) {
                    out.add(Backend.pick(new JsonObject(), e, "customerId", "id", "backStatus=ack_stautus", "backTime=ack_time",
                            "backContent=ack_content", "backLongitude=ack_longitude", "backLatitude=ack_latitude"));
                }
            }
            c.res.add("missionAckInfoGet", out);
        });
        ACTIONS.put("missionActiveAck", c -> keepEachNew(c, "onloc_visits", "missionId", "auditStatus", "1"));
        ACTIONS.put("missionActiveGet", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : c.store.list("onloc_visits")) {
                if (str(e, "simid").equals(c.user())) {
                    out.add(Backend.pick(new JsonObject(), e, "missionId", "customerId", "auditStatus"));
                }
            }
            c.res.add("missionActiveGet", out);
        });
        ACTIONS.put("visitRecordUpload", c -> keepEach(c, "onloc_visit_records"));
        ACTIONS.put("visitRecordManUpload", c -> keepEach(c, "onloc_visit_records"));

        // info collection
        ACTIONS.put("infoTemplateGet", c -> c.res.add("templateInfo", c.seed("onloc_info_templates").deepCopy()));
        ACTIONS.put("infoTemplateUpload", c -> keepEachNew(c, "onloc_info_records", "id"));
        ACTIONS.put("infoTemplateUpdate", c -> {
            String id = "";
            for (JsonElement e : c.infos()) {
                JsonObject old = byField(c.store.list("onloc_info_records"), "id", str(e, "id"));
                if (old == null || !str(old, "simid").equals(c.user())) {
                    c.fail("0", "记录不存在");
                    return;
                }
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                    old.add(f.getKey(), f.getValue().deepCopy());
                }
                id = str(old, "id");
            }
            c.res.addProperty("id", id);
        });

        // notices
        ACTIONS.put("noticeGet", c -> c.res.add("noticeGet", c.seed("onloc_notices").deepCopy()));
        ACTIONS.put("noticePutStatus", c -> keep(c, "onloc_notice_status"));

        // products
        ACTIONS.put("productTemplateGet", c -> c.res.add("infoList", c.seed("onloc_product_templates").deepCopy()));
        ACTIONS.put("productGroupGet", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement g : c.seed("onloc_product_groups").getAsJsonArray()) {
                JsonObject o = g.getAsJsonObject().deepCopy();
                int count = 0;
                for (JsonElement p : c.seed("onloc_products").getAsJsonArray()) {
                    if (str(p, "groupid").equals(str(g, "groupid"))) {
                        count++;
                    }
                }
                o.addProperty("productcount", String.valueOf(count));
                out.add(o);
            }
            c.res.add("infoList", out);
        });
        ACTIONS.put("productGet", c -> {
            JsonArray out = new JsonArray();
            for (JsonElement p : c.seed("onloc_products").getAsJsonArray()) {
                if (str(p, "groupid").equals(c.p("groupid"))) {
                    out.add(p.deepCopy());
                }
            }
            c.res.add("infoList", out);
        });
    }

    // ------------------------------------------------------------------ the transport

    private static Response data(Request request) throws Exception {
        String action = request.query.get("action");
        boolean secure = "true".equals(request.query.get("issecurity"));
        String body = new String(request.body, GBK).trim();
        if (body.startsWith("requestJson=")) {
            body = body.substring("requestJson=".length());
        }
        String json = secure ? new String(aes(Cipher.DECRYPT_MODE, fromHex(body)), GBK) : URLDecoder.decode(body, GBK);
        JsonObject req = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("request");
        Call c = new Call(request.backend.store, req == null ? new JsonObject() : req);
        Action a = ACTIONS.get(action);
        if (a == null) {
            c.fail("0", "不支持的接口 " + action);
        } else {
            a.answer(c);
        }
        JsonObject answer = new JsonObject();
        answer.add("response", strings(c.res));
        String text = answer.toString();
        return Response.text("text/plain;charset=UTF-8",
                secure ? toHex(aes(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8))) : text);
    }

    static byte[] aes(int mode, byte[] in) throws Exception {
        byte[] key = new byte[16];
        byte[] raw = KEY.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(raw, 0, key, 0, Math.min(raw.length, 16));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(in);
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    static byte[] fromHex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** The callers cast every value to String: numbers and booleans go as text. */
    static JsonElement strings(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                o.add(f.getKey(), strings(f.getValue()));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(strings(x));
            }
            return a;
        }
        return e.isJsonPrimitive() ? new JsonPrimitive(e.getAsString()) : e;
    }

    // ------------------------------------------------------------------ files

    private static Response download(Request request) throws Exception {
        String path = request.path.substring(BASE.length() + 1);
        JsonElement attachments = request.backend.store.seed().get("onloc_attachments");
        if (attachments != null && attachments.getAsJsonObject().has(path)) {
            return Response.bytes("application/octet-stream",
                    attachments.getAsJsonObject().get(path).getAsString().getBytes(StandardCharsets.UTF_8));
        }
        return Response.status(404, "no file " + path);
    }

    // ------------------------------------------------------------------ the actions

    /**
     * The account gate. getMobileRegStatus: "2" a number not opened for field work (not in the
     * seed's onloc_staff), "4" the device belongs to
     * another number, "3" a known number whose device isn't opened yet, "1" opened.
     * checkSimidCorpno opens the device for the number ("4" when it is another number's).
     */
    private static void gate(Call c, boolean open) {
        String sim = c.p("simid");
        JsonObject devices = c.store.map("onloc_devices");
        if (!staff(c.store, sim)) {
            c.fail("2", "该号码未开通外勤定位业务");
            return;
        }
        String owner = Backend.str(devices.get(c.p("imei")));
        if (owner != null && !owner.equals(sim)) {
            c.fail("4", "本机已绑定其他号码，请使用绑定的手机");
            return;
        }
        if (owner == null) {
            if (!open) {
                c.fail("3", "首次使用，正在开通");
                return;
            }
            devices.addProperty(c.p("imei"), sim);
        }
    }

    /** A number the back office opened field work for (the seed's onloc_staff). */
    private static boolean staff(Store store, String mobile) {
        for (JsonElement s : store.seed().getAsJsonArray("onloc_staff")) {
            if (str(s, "msisdn").equals(mobile)) {
                return true;
            }
        }
        return false;
    }

    private static void keep(Call c, String table) {
        JsonObject r = c.req.deepCopy();
        r.addProperty("simid", String.valueOf(c.user()));
        r.addProperty("addTime", now("yyyy-MM-dd HH:mm:ss"));
        c.store.list(table).add(r);
    }

    /** Keeps each info with a new id (under the field), the sender and the more fields (name, value, ...); answers the last id. */
    private static void keepEachNew(Call c, String table, String idField, String... more) {
        String id = "";
        for (JsonElement e : c.infos()) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            id = c.store.newId();
            r.addProperty(idField, id);
            r.addProperty("simid", c.user());
            for (int i = 0; i < more.length; i += 2) {
                r.addProperty(more[i], more[i + 1]);
            }
            c.store.list(table).add(r);
        }
        c.res.addProperty(idField, id);
    }

    private static void keepEach(Call c, String table) {
        for (JsonElement e : c.infos()) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            r.addProperty("simid", String.valueOf(c.user()));
            c.store.list(table).add(r);
        }
    }

    private static void positions(Call c) {
        if (c.user() == null) {
            c.fail("2", "设备未开通");
            return;
        }
        keepEach(c, "onloc_positions");
    }

    private static JsonObject position(Call c, JsonObject p) {
        JsonObject o = new JsonObject();
        String sim = str(p, "simid");
        JsonObject account = c.store.find("accounts", "mobile", sim);
        o.addProperty("empId", sim);
        o.addProperty("empName", account == null ? sim : str(account, "nickname"));
        o.addProperty("empMobileNo", sim);
        Backend.pick(o, p, "longitude", "latitude", "locationTime=submitTime");
        // the fix's kind as the phone reports it (type GPS or LBS, its network fix, with status
        // "0"; a failed fix "-3"); its report says not whether it was timed or real-time
        String kind = "0".equals(str(p, "status")) ? str(p, "type") : "";
        o.addProperty("locationType", "");
        o.addProperty("positionType", "GPS".equals(kind) ? "1" : "LBS".equals(kind) ? "2" : "");
        String[] place = place(c, str(p, "longitude"), str(p, "latitude"));
        o.addProperty("poiName", place[2]);
        o.addProperty("formattedAddress", place[3]);
        return o;
    }

    /**
     * The known place nearest the point within NEAR metres, {lon, lat, name, address}: the
     * attendance rule's (in the GPS coordinates that positions come in) or a customer's; else blank.
     */
    private static String[] place(Call c, String lon, String lat) {
        JsonElement rule = c.seed("onloc_attendance_rule");
        java.util.List<String[]> known = new java.util.ArrayList<>();
        known.add(new String[]{str(rule, "longitude"), str(rule, "latitude"), str(rule, "ruleName"), str(rule, "address")});
        for (JsonElement e : table(c, "onloc_customers", null)) {
            JsonElement info = e.getAsJsonObject().get("info");
            known.add(new String[]{str(info, "longitude"), str(info, "latitude"), str(info, "corpName"), str(info, "corpAddress")});
        }
        String[] place = {"", "", "", ""};
        double nearest = NEAR;
        for (String[] k : known) {
            double d = distance(lon, lat, k[0], k[1]);
            if (d <= nearest) {
                nearest = d;
                place = k;
            }
        }
        return place;
    }

    private static void depTree(Call c) {
        JsonArray out = new JsonArray();
        for (JsonElement d : c.seed("onloc_departments").getAsJsonArray()) {
            JsonObject o = d.getAsJsonObject().deepCopy();
            o.addProperty("nodeType", "1");
            o.addProperty("nodeId", str(d, "depSelfNode"));
            o.addProperty("msisdn", "");
            out.add(o);
        }
        for (JsonElement s : c.seed("onloc_staff").getAsJsonArray()) {
            JsonObject account = c.store.find("accounts", "mobile", str(s, "msisdn"));
            JsonObject o = new JsonObject();
            o.addProperty("nodeType", "2");
            o.addProperty("depSelfNode", str(s, "dep"));
            o.addProperty("depParentNode", str(s, "dep"));
            o.addProperty("nodeName", account == null ? str(s, "msisdn") : str(account, "nickname"));
            o.addProperty("msisdn", str(s, "msisdn"));
            o.addProperty("nodeId", str(s, "msisdn"));
            out.add(o);
        }
        c.res.add("depList", out);
    }

    /**
     * A sign in (signType 1) or out (2) against the rule's place and time slot: out of the radius
     * is errorType 1 with the distance, a sign in after the slot's start is late (2), a sign out
     * before its end is early (3), except in a whole-day (flexible) slot; each is kept, with its result.
     */
    private static void signInOut(Call c) {
        JsonObject rule = c.seed("onloc_attendance_rule").getAsJsonObject();
        for (JsonElement e : c.infos()) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            boolean in = "1".equals(str(e, "signType"));
            JsonObject slot = byField(rule.getAsJsonArray("ruleTime"), "time_id", str(e, "timeId"));
            double distance = distance(str(e, "longitude"), str(e, "latitude"), str(rule, "longitude"), str(rule, "latitude"));
            String hm = now("HH:mm");
            // a whole-day slot (00:00-23:59) is flexible time: no lateness or early leave
            boolean flexible = slot == null || ("00:00".equals(str(slot, "start_time")) && "23:59".equals(str(slot, "end_time")));
            String errorType = null;
            if (distance > Double.parseDouble(str(rule, "radius"))) {
                errorType = "1";
                c.res.addProperty("outDistance", String.valueOf((long) distance));
                c.fail("0", "不在考勤范围内");
            } else if (!flexible && in && hm.compareTo(str(slot, "start_time")) > 0) {
                errorType = "2";
                c.fail("0", "签到时间已过（" + str(slot, "start_time") + "），您已迟到");
            } else if (!flexible && !in && hm.compareTo(str(slot, "end_time")) < 0) {
                errorType = "3";
                c.fail("0", "未到签退时间（" + str(slot, "end_time") + "），属于早退");
            } else {
                c.res.addProperty("msg", in ? "签到成功" : "签退成功");
            }
            if (errorType != null) {
                c.res.addProperty("errorType", errorType);
            }
            r.addProperty("simid", c.user());
            r.addProperty("addTime", now("yyyy-MM-dd HH:mm:ss"));
            r.addProperty("isArea", "1".equals(errorType) ? "1" : "0");
            r.addProperty("signStatus", errorType == null ? (in ? "1" : "2") : "2".equals(errorType) ? "3" : "3".equals(errorType) ? "4" : in ? "5" : "6");
            r.addProperty("outDistance", String.valueOf((long) distance));
            c.store.list("onloc_attendance").add(r);
        }
    }

    /** The user's sign-ins between beginDate and endDate, a day each, by time slot. */
    private static void attendanceResult(Call c) {
        JsonObject rule = c.seed("onloc_attendance_rule").getAsJsonObject();
        String from = digits(c.p("beginDate"));
        String to = digits(c.p("endDate"));
        Map<String, JsonObject> days = new java.util.TreeMap<>();
        for (JsonElement e : c.store.list("onloc_attendance")) {
            String day = str(e, "addTime").substring(0, 10);
            String d = digits(day);
            if (!str(e, "simid").equals(c.user()) || (!from.isEmpty() && d.compareTo(from) < 0) || (!to.isEmpty() && d.compareTo(to) > 0)) {
                continue;
            }
            JsonObject dayResult = days.computeIfAbsent(day, k -> {
                JsonObject o = new JsonObject();
                o.addProperty("ruleName", str(rule, "ruleName"));
                o.addProperty("signTime", k);
                o.add("scheduleInfo", new JsonArray());
                return o;
            });
            JsonObject slot = byField(rule.getAsJsonArray("ruleTime"), "time_id", str(e, "timeId"));
            JsonObject planned = byField(c.seed("onloc_schedule_rule").getAsJsonObject().getAsJsonArray("schedule"),
                    "scheduleId", str(e, "timeId"));
            String name = slot != null ? str(slot, "start_time") + "-" + str(slot, "end_time")
                    : planned != null ? str(planned, "scheduleName") : str(e, "timeId");
            JsonObject schedule = byField(dayResult.getAsJsonArray("scheduleInfo"), "scheduleName", name);
            if (schedule == null) {
                schedule = new JsonObject();
                schedule.addProperty("scheduleName", name);
                schedule.addProperty("dayStartTime", slot == null ? "" : str(slot, "start_time"));
                schedule.addProperty("dayEndTime", slot == null ? "" : str(slot, "end_time"));
                schedule.add("result", new JsonArray());
                dayResult.getAsJsonArray("scheduleInfo").add(schedule);
            }
            JsonObject result = new JsonObject();
            result.addProperty("signType", str(e, "signType"));
            result.addProperty("signStatus", str(e, "signStatus"));
            result.addProperty("isArea", str(e, "isArea"));
            result.addProperty("locationDescription", str(e, "reason").isEmpty()
                    ? str(rule, "address") : str(e, "reason"));
            result.addProperty("addTime", str(e, "addTime"));
            schedule.getAsJsonArray("result").add(result);
        }
        JsonArray out = new JsonArray();
        days.values().forEach(out::add);
        c.res.add("attendanceResult", out);
    }

    /** The first required template field (isMust "1") that the customer leaves empty, by name. */
    private static String missingField(Call c, JsonObject info) {
        if (str(info, "name").isEmpty()) {
            return "客户姓名";
        }
        for (JsonElement f : c.seed("onloc_customer_template").getAsJsonObject().getAsJsonArray("customerTemplate")) {
            if ("1".equals(str(f, "isMust")) && str(info, str(f, "key")).isEmpty()) {
                return str(f, "keyName");
            }
        }
        return null;
    }

    private static JsonObject keyValues(JsonArray pairs) {
        JsonObject info = new JsonObject();
        for (JsonElement e : pairs) {
            info.addProperty(str(e, "key"), str(e, "value"));
        }
        return info;
    }

    /**
     * A back-office table of the seed, copied into the store on first use (so users' changes
     * are kept); a blank dateField is the day it is published, that first use.
     */
    private static JsonArray table(Call c, String name, String dateField) {
        JsonObject tables = c.store.map("onloc_published");
        if (!tables.has(name)) {
            JsonArray copy = c.seed(name) == null ? new JsonArray() : c.seed(name).getAsJsonArray().deepCopy();
            if (dateField != null) {
                for (JsonElement e : copy) {
                    if (str(e, dateField).isEmpty()) {
                        e.getAsJsonObject().addProperty(dateField, now("yyyy-MM-dd HH:mm:ss"));
                    }
                }
            }
            tables.add(name, copy);
        }
        return tables.getAsJsonArray(name);
    }

    private static JsonObject byField(JsonArray list, String field, String value) {
        for (JsonElement e : list) {
            if (e.isJsonObject() && value.equals(str(e, field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String str(JsonElement o, String field) {
        if (o == null || !o.isJsonObject()) {
            return "";
        }
        String v = Backend.str(o.getAsJsonObject().get(field));
        return v == null ? "" : v;
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /** Metres between two points (haversine); far away when a point is missing. */
    static double distance(String lon1, String lat1, String lon2, String lat2) {
        try {
            double la1 = Math.toRadians(Double.parseDouble(lat1));
            double la2 = Math.toRadians(Double.parseDouble(lat2));
            double dla = la2 - la1;
            double dlo = Math.toRadians(Double.parseDouble(lon2) - Double.parseDouble(lon1));
            double a = Math.sin(dla / 2) * Math.sin(dla / 2)
                    + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
            return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        } catch (RuntimeException e) {
            return Double.MAX_VALUE;
        }
    }
}
