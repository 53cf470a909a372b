/*
 * The backend stand-in's accounts (see Backend): login (m1_contact_login), the server's
 * configuration handed out at login (this machine's addresses for each key of
 * AppUtil.applyServerConfig), sessions, registration by SMS code (the code goes to the server's
 * log, standing for the SMS gateway), forgotten and changed passwords, the bound mobile, the
 * account's settings (location monitor, offline notice, storage), the login device report, the
 * update check (seed/data "app_update", packages under DIR/update/), the enterprise skin (seed
 * "skin", zipped as the app downloads it), the home page's ads and news with their pictures
 * (placeholders under h5/ beside the seed), and the people to follow.
 * (The payment API, always unpaid, is the lucky packets' part: Social.)
 *
 * Table "accounts": {mobile, password, nickname, email, workno, imusername, impassword,
 * onconuuid, accountid, settings...}; the IM user of an account is its mobile number
 * (USER@Xmpp.domain()), with a password made here. "sessions": sessionid -> mobile.
 * "sms_codes": mobile -> code.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Accounts {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Accounts() {
    }

    public static void register(Backend b) {
        for (JsonElement e : b.store.list("accounts")) {
            complete(b.store, e.getAsJsonObject());
        }
        b.type("m1_contact_login", Accounts::login);
        b.type("m1_send_verify_code", Accounts::sendCode);
        b.type("m1_check_verify_code", Accounts::checkCode);
        b.type("m1_register_via_mobile", Accounts::registerMobile);
        b.type("m1_check_account", Accounts::checkAccount);
        b.type("m1_set_userinfo", Accounts::setUserInfo);
        b.type("m1_contact_updatePwd", Accounts::updatePassword);
        b.type("m1_change_mobile", Accounts::changeMobile);
        b.type("m1_get_nickname", Accounts::nickname);
        b.type("getOnconUUIDByMobile", Accounts::uuid);
        b.type("m1_get_loc_monitor_state", r -> getSetting(r, "loc_monitor_state", "state", "1"));
        b.type("m1_set_loc_monitor_state", r -> setSetting(r, "loc_monitor_state", r.param("state"), "1"));
        b.type("m1_get_contact_sync_state", r -> getSetting(r, "contact_sync_state", "state", "1"));
        b.type("m1_get_offline_msg_notify", Accounts::offlineNotify);
        b.type("m1_set_offline_msg_notify", Accounts::setOfflineNotify);
        b.type("m1_query_storage", Accounts::storage);
        b.type("m1_login_dev_report", Accounts::deviceReport);
        b.type("m1_login_dev_query", Accounts::deviceQuery);
        // the update check, a type of the XML report address (url_report_request, served by Conference)
        b.type("m2d_report_login_device", Accounts::versionCheck);
        b.path("/update/", Accounts::updatePackage);
        // the enterprise skin (seed "skin"): its version and the address of its archive
        b.type("get_app_model", Accounts::appModel);
        // the home page: the back office's ads and enterprise news (seed "home_ads", "home_news")
        b.type("query_app_adv", Accounts::homeAds);
        b.type("query_app_news", Accounts::homeNews);
        b.path("/h5/ads/", Accounts::homePicture);
        b.path("/h5/news/", Accounts::homePicture);
        b.type("query_attention_recommend", Accounts::recommend);
        b.path("/skin/", Accounts::skinArchive);
    }

    // ------------------------------------------------------------------ accounts

    /** The account of a mobile number (a leading 0086 or +86 is the same number), or null. */
    public static JsonObject byMobile(Store store, String mobile) {
        String m = normalize(mobile);
        return m == null || m.isEmpty() ? null : store.find("accounts", "mobile", m);
    }

    /** The account that sent the request: by its session, else its fromusername or mobile. */
    public static JsonObject current(Request r) {
        Store store = r.backend.store;
        String session = r.param("sessionid", r.param("sessionId"));
        if (session != null && store.map("sessions").has(session)) {
            JsonObject a = byMobile(store, Backend.str(store.map("sessions").get(session)));
            if (a != null) {
                return a;
            }
        }
        JsonObject a = byMobile(store, r.param("fromusername"));
        return a != null ? a : byMobile(store, r.param("mobile"));
    }

    static String normalize(String mobile) {
        if (mobile == null) {
            return null;
        }
        String m = mobile.trim();
        if (m.startsWith("+86")) {
            m = m.substring(3);
        } else if (m.startsWith("0086")) {
            m = m.substring(4);
        }
        return m;
    }

    /** Gives the account its IM user, ids and XMPP account. */
    private static void complete(Store store, JsonObject a) {
        String mobile = Backend.str(a.get("mobile"));
        String imUser = mobile == null || mobile.isEmpty() ? Backend.str(a.get("workno")) : mobile;
        if (!a.has("imusername") || !imUser.equals(Backend.str(a.get("imusername")))) {
            a.addProperty("imusername", imUser);
        }
        if (!a.has("impassword")) {
            a.addProperty("impassword", token(12));
        }
        if (!a.has("onconuuid")) {
            a.addProperty("onconuuid", UUID.nameUUIDFromBytes(imUser.getBytes(StandardCharsets.UTF_8)).toString());
        }
        if (!a.has("accountid")) {
            a.addProperty("accountid", store.newId());
        }
        Xmpp.createAccount(imUser, Backend.str(a.get("impassword")));
    }

    private static String token(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** The password as the login sends it: plain, or "aesbase64" (AES/ECB under the password key). */
    static String plainPassword(String password, String encryptType) {
        if (password == null || !"aesbase64".equals(encryptType)) {
            return password;
        }
        try {
            Cipher cipher = aes(System.getProperty("oncon.password_key", "OnconPwdKey20150"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(password)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Text the app sent AES/ECB encrypted under key as upper-case hex (CryptoUtil.encrypt); null if it isn't. */
    static String aesHex(String hex, String key) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        try {
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(aes(key).doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher aes(String key) throws Exception {
        byte[] k = new byte[16];
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(raw, 0, k, 0, Math.min(raw.length, 16));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"));
        return cipher;
    }

    // ------------------------------------------------------------------ login

    private static Response login(Request r) {
        Store store = r.backend.store;
        // the user name is a mobile number or a work number; a work-number login sends the work
        // number as enterID of type "1", and then a user name other than it is the mobile to bind
        String username = r.param("username", "").trim();
        String workNo = "1".equals(r.param("enterIDType")) ? r.param("enterID", "").trim() : "";
        JsonObject a = workNo.isEmpty() ? byMobile(store, username) : store.find("accounts", "workno", workNo);
        if (a == null && workNo.isEmpty() && !username.isEmpty()) {
            a = store.find("accounts", "workno", username);
        }
        String password = plainPassword(r.param("password"), r.param("encryptType", ""));
        if (a == null) {
            return Response.json(Backend.answer("2", "账号不存在"));
        }
        if (password == null || !password.equals(Backend.str(a.get("password")))) {
            return Response.json(Backend.answer("1", "密码错误"));
        }
        String mobile = Backend.str(a.get("mobile"));
        String bind = workNo.isEmpty() || username.equals(workNo) ? "" : normalize(username);
        if ((mobile == null || mobile.isEmpty()) && bind.isEmpty()) {
            return Response.json(Backend.answer("7", "请绑定手机号"));
        }
        if (mobile == null || mobile.isEmpty()) {
            if (!bind.matches("\\d{5,15}")) {
                return Response.json(Backend.answer("1", "手机号码格式不正确"));
            }
            if (byMobile(store, bind) != null) {
                return Response.json(Backend.answer("3", "该手机号已被绑定"));
            }
            // the work number's account keeps the mobile; its IM user becomes that number
            a.addProperty("mobile", bind);
            complete(store, a);
            mobile = bind;
            Backend.log("bind " + workNo + " " + bind);
        }
        if (!a.has("impassword")) {
            complete(store, a);
        }
        String session = token(24);
        store.map("sessions").addProperty(session, mobile);
        JsonObject o = Backend.ok();
        o.addProperty("sessionid", session);
        o.addProperty("mobile", mobile);
        for (String k : new String[]{"onconuuid", "accountid", "imusername", "impassword"}) {
            o.add(k, a.get(k));
        }
        // no "lasttime": the app keeps the directory sync time the device stored (none, "0", on a
        // device that never synced: a full sync), and the login can't tell one device from another
        o.add("serverconfig", serverConfig(r));
        Backend.log("login " + mobile);
        return Response.json(o);
    }

    /** This machine's address, as the request reached it. */
    public static String base(Request r) {
        String host = r.headers.getFirst("Host");
        return host == null ? r.backend.url() : "http://" + host;
    }

    /** The server's configuration: each key that AppUtil.applyServerConfig reads. */
    static JsonObject serverConfig(Request r) {
        String base = base(r);
        JsonObject c = new JsonObject();
        c.addProperty("IM_DOMAIN", Xmpp.domain());
        c.addProperty("IM_HOST", Xmpp.host());
        c.addProperty("IM_PORT", String.valueOf(Xmpp.port()));
        c.addProperty("CONFERENCE_DOMAIN", "conference." + Xmpp.domain());
        c.addProperty("SIP_DOMAIN", Xmpp.host());
        c.addProperty("common_https", base + "/interface");
        c.addProperty("UPLOAD_URL", base + Files.UPLOAD + "?type=upload&fileNameOrId=");
        c.addProperty("DOWNLOAD_URL", base + Files.DOWNLOAD);
        c.addProperty("HTTP_ADDRESS", base + "/lbs");
        c.addProperty("UPLOAD_URL_ONLOC", base + Files.ONLOC_UPLOAD + "?id=");
        String[][] paths = {
                {"NOW_CREATE_TEAM", "/h5/team/create"}, {"NOW_MANAGER_TEAM", "/h5/team/manage"},
                {"CLOSE_TEAM", "/h5/team/exit"}, {"PERSION_INFO", "/h5/office"},
                {"PUBLISH_ACTIVITY", "/h5/activity/create"}, {"PUBLISH_TOPIC", "/h5/topic/create"},
                {"address_test", "/circle"}, {"URL_CLUB", "/club"}, {"URL_FILE_SERVICE", "/media/"},
                {"EDIT_SCHOOL_INFO", "/h5/school/edit"}, {"url_report_request", "/conference/report"},
                {"address_syncpersonalcontact_put", "/contact/put"},
                {"address_syncpersonalcontact_get", "/contact/get"},
                {"CONNECTINOS_CARD_ADDRESS", "/card/"}, {"sign_other_address", "/sign/other"},
                {"sign_ralreno_address", "/sign/upload"}, {"mas_push", "/mas/push"},
                {"QRCODE_PREFIX", "/qrcode/card?c="}, {"ANALYTICS_UPLOAD", "/analytics/upload"}};
        for (String[] p : paths) {
            c.addProperty(p[0], base + p[1]);
        }
        return c;
    }

    // ------------------------------------------------------------------ SMS codes, register

    private static Response sendCode(Request r) {
        String mobile = normalize(r.param("mobile", ""));
        if (!mobile.matches("\\d{5,15}")) {
            return Response.json(Backend.answer("1", "手机号码格式不正确"));
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        r.backend.store.map("sms_codes").addProperty(mobile, code);
        Backend.log("短信验证码 " + mobile + ": " + code);
        return Response.json(Backend.ok());
    }

    /** Whether the code is the last one sent to the mobile; a right code is used up. */
    private static boolean takeCode(Store store, String mobile, String code) {
        JsonObject codes = store.map("sms_codes");
        String m = normalize(mobile);
        if (m == null || code == null || !codes.has(m) || !code.trim().equals(Backend.str(codes.get(m)))) {
            return false;
        }
        codes.remove(m);
        return true;
    }

    private static Response checkCode(Request r) {
        Store store = r.backend.store;
        String mobile = normalize(r.param("mobile"));
        if (!takeCode(store, mobile, r.param("verify_code"))) {
            return Response.json(Backend.answer("1", "验证码错误"));
        }
        // the code is proven: the password may now be reset for this number
        store.map("verified").addProperty(mobile, System.currentTimeMillis());
        return Response.json(Backend.ok());
    }

    private static Response registerMobile(Request r) {
        Store store = r.backend.store;
        String mobile = normalize(r.param("mobile", ""));
        if (!takeCode(store, mobile, r.param("verify_code"))) {
            return Response.json(Backend.answer("1", "验证码错误"));
        }
        JsonObject a = byMobile(store, mobile);
        String status = "5";
        if (a == null) {
            a = new JsonObject();
            a.addProperty("mobile", mobile);
            a.addProperty("nickname", mobile);
            store.list("accounts").add(a);
            status = "0";
        }
        // the number is proven: the account gets a password made here, which the app logs in with
        String password = token(8);
        a.addProperty("password", password);
        complete(store, a);
        Backend.log("register " + mobile + (status.equals("0") ? " (new)" : " (existing)"));
        JsonObject o = Backend.answer(status, "成功");
        o.addProperty("password", password);
        return Response.json(o);
    }

    private static Response checkAccount(Request r) {
        String nickname = r.param("oaccount", "");
        JsonObject self = byMobile(r.backend.store, r.param("bind_info"));
        for (JsonElement e : r.backend.store.list("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a != self && nickname.equals(Backend.str(a.get("nickname")))) {
                return Response.json(Backend.answer("1", "该名称已被使用"));
            }
        }
        return Response.json(Backend.ok());
    }

    private static Response setUserInfo(Request r) {
        JsonObject a = byMobile(r.backend.store, r.param("mobile"));
        if (a == null) {
            return Response.json(Backend.answer("2", "账号不存在"));
        }
        String pwd = r.param("passwd", "");
        if (!pwd.isEmpty()) {
            if (!pwd.equals(r.param("confirm_pwd"))) {
                return Response.json(Backend.answer("1", "两次输入的密码不一致"));
            }
            a.addProperty("password", pwd);
        }
        String nickname = r.param("nickname", "");
        if (!nickname.isEmpty()) {
            a.addProperty("nickname", nickname);
        }
        return Response.json(Backend.ok());
    }

    // ------------------------------------------------------------------ password, mobile

    private static Response updatePassword(Request r) {
        Store store = r.backend.store;
        JsonObject a = byMobile(store, r.param("username"));
        String newPassword = r.param("new_password", "");
        if (a == null) {
            return Response.json(Backend.answer("2", "账号不存在"));
        }
        if (newPassword.isEmpty()) {
            return Response.json(Backend.answer("1", "新密码不能为空"));
        }
        String mobile = Backend.str(a.get("mobile"));
        boolean verified = store.map("verified").has(mobile);
        if (!verified && !r.param("password", "").equals(Backend.str(a.get("password")))) {
            return Response.json(Backend.answer("1", "原密码错误"));
        }
        store.map("verified").remove(mobile);
        a.addProperty("password", newPassword);
        return Response.json(Backend.ok());
    }

    private static Response changeMobile(Request r) {
        Store store = r.backend.store;
        JsonObject a = byMobile(store, r.param("old_mobile"));
        String newMobile = normalize(r.param("new_mobile", ""));
        if (a == null) {
            return Response.json(Backend.answer("2", "原手机号不存在"));
        }
        if (byMobile(store, newMobile) != null) {
            return Response.json(Backend.answer("3", "该手机号已被绑定"));
        }
        if (!Backend.str(a.get("password")).equals(aesHex(r.param("password"), "0nc0nS3rv1ceK3y!"))) {
            return Response.json(Backend.answer("2", "密码错误"));
        }
        if (!takeCode(store, newMobile, r.param("verify_code"))) {
            return Response.json(Backend.answer("4", "验证码错误"));
        }
        String oldMobile = Backend.str(a.get("mobile"));
        a.addProperty("mobile", newMobile);
        complete(store, a);
        // the sessions of the old number end: the app asks the user to log in again
        JsonObject sessions = store.map("sessions");
        for (String s : sessions.keySet().toArray(new String[0])) {
            if (oldMobile.equals(Backend.str(sessions.get(s)))) {
                sessions.remove(s);
            }
        }
        return Response.json(Backend.answer("01", "手机号已更换，请重新登录"));
    }

    private static Response nickname(Request r) {
        JsonObject a = byMobile(r.backend.store, r.param("mobile", r.param("fromusername")));
        if (a == null) {
            return Response.json(Backend.answer("2", "账号不存在"));
        }
        JsonObject o = Backend.ok();
        o.add("nickname", a.get("nickname"));
        return Response.json(o);
    }

    private static Response uuid(Request r) {
        JsonObject a = byMobile(r.backend.store, r.param("mobile"));
        if (a == null) {
            return Response.json(Backend.answer("2", "账号不存在"));
        }
        JsonObject o = Backend.ok();
        o.add("onconUUID", a.get("onconuuid"));
        return Response.json(o);
    }

    // ------------------------------------------------------------------ settings

    private static Response getSetting(Request r, String key, String field, String okStatus) {
        JsonObject a = current(r);
        if (a == null) {
            return Response.json(Backend.answer("2", "账号不存在"));
        }
        JsonObject o = Backend.answer(okStatus, "成功");
        o.addProperty(field, a.has(key) ? Backend.str(a.get(key)) : "0");
        return Response.json(o);
    }

    private static Response setSetting(Request r, String key, String value, String okStatus) {
        JsonObject a = current(r);
        if (a == null || value == null) {
            return Response.json(Backend.answer("2", "参数错误"));
        }
        a.addProperty(key, value);
        return Response.json(Backend.answer(okStatus, "成功"));
    }

    private static Response offlineNotify(Request r) {
        JsonObject a = current(r);
        if (a == null) {
            return Response.json(Backend.answer("2", "账号不存在"));
        }
        JsonObject o = Backend.ok();
        o.addProperty("sms_notify", a.has("sms_notify") ? Backend.str(a.get("sms_notify")) : "0");
        o.addProperty("email_notify", a.has("email_notify") ? Backend.str(a.get("email_notify")) : "0");
        return Response.json(o);
    }

    /** notify 1: the SMS notice, 2: the e-mail notice; device_token 1 on, 0 off. */
    private static Response setOfflineNotify(Request r) {
        JsonObject a = current(r);
        String which = "1".equals(r.param("notify")) ? "sms_notify" : "2".equals(r.param("notify")) ? "email_notify" : null;
        if (a == null || which == null) {
            return Response.json(Backend.answer("2", "参数错误"));
        }
        a.addProperty(which, "1".equals(r.param("device_token")) ? "1" : "0");
        return Response.json(Backend.ok());
    }

    /** The account's storage: its plan from the seed, and what its uploaded files take. */
    private static Response storage(Request r) {
        JsonObject a = current(r);
        if (a == null) {
            return Response.json(Backend.answer("2", "账号不存在"));
        }
        long used = 0;
        String mobile = Backend.str(a.get("mobile"));
        for (JsonElement e : r.backend.store.list("files")) {
            JsonObject f = e.getAsJsonObject();
            if (mobile.equals(Backend.str(f.get("owner")))) {
                used += f.get("size").getAsLong();
            }
        }
        JsonObject o = Backend.ok();
        JsonElement plan = r.backend.store.seed().get("storage_plan");
        o.addProperty("total", plan == null ? "1024" : Backend.str(plan));
        o.addProperty("used", String.valueOf(used / 1024 / 1024));
        return Response.json(o);
    }

    // ------------------------------------------------------------------ reports, update

    /** The text of the first <tag> of an XML body, or "". */
    public static String xml(Request r, String tag) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<" + tag + "(?:\\s[^>]*)?>([^<]*)</" + tag + ">")
                .matcher(r.text());
        return m.find() ? m.group(1).trim() : "";
    }

    /**
     * The update check: the version the back office published (seed "app_update"; the data's copy
     * is what the server offers) when it is newer than the client's (dversion "1.0.0@OS").
     */
    private static Response versionCheck(Request r) {
        JsonObject update = r.backend.store.map("app_update");
        String client = xml(r, "dversion").split("@")[0];
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><message><id>")
                .append(xml(r, "id")).append("</id><type>m2d_report_login_device</type><action>response</action><status>0</status>");
        String version = Backend.str(update.get("version"));
        if (version != null && newer(version, client)) {
            xml.append("<versioninfo><version>").append(version).append("</version><url>")
                    .append(base(r)).append("/update/").append(Backend.str(update.get("file"))).append("</url><date>")
                    .append(Backend.str(update.get("date"))).append("</date><content>")
                    .append(Backend.str(update.get("content"))).append("</content><isEnforce>")
                    .append(Backend.str(update.get("isEnforce"))).append("</isEnforce></versioninfo>");
        } else {
            // the client is up to date: the version it has
            xml.append("<versioninfo><version>").append(client).append("</version></versioninfo>");
        }
        return Response.text("text/xml;charset=UTF-8", xml.append("</message>").toString());
    }

    static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    /** The published package: kept under the store's directory, update/FILE. */
    private static Response updatePackage(Request r) throws java.io.IOException {
        String name = new java.io.File(r.path.substring("/update/".length())).getName();
        java.io.File file = new java.io.File(r.backend.store.dir(), "update/" + name);
        if (!file.isFile()) {
            return Response.status(404, "no package " + name);
        }
        return Response.bytes("application/vnd.android.package-archive", java.nio.file.Files.readAllBytes(file.toPath()));
    }

    // ------------------------------------------------------------------ home

    /** A copy of a seed record whose address fields (url, *Url) that hold a path get this machine's address. */
    private static JsonObject withAddresses(Request r, JsonObject record) {
        JsonObject o = record.deepCopy();
        for (String k : record.keySet()) {
            String v = Backend.str(record.get(k));
            if ((k.endsWith("Url") || k.equals("url")) && v != null && v.startsWith("/")) {
                o.addProperty(k, base(r) + v);
            }
        }
        return o;
    }

    private static Response homeAds(Request r) {
        com.google.gson.JsonArray data = new com.google.gson.JsonArray();
        JsonElement ads = r.backend.store.seed().get("home_ads");
        for (JsonElement e : ads == null ? new com.google.gson.JsonArray() : ads.getAsJsonArray()) {
            JsonObject ad = e.getAsJsonObject();
            if (r.param("advSpace", "1").equals(Backend.str(ad.get("advSpace")))) {
                data.add(withAddresses(r, ad));
            }
        }
        JsonObject o = Backend.ok();
        o.add("data", data);
        return Response.json(o);
    }

    /** The news, those whose title has the asked text, one page (PAGINATION_TARGET_PAGE_NO from 1). */
    private static Response homeNews(Request r) {
        String title = r.param("topicTitle", "");
        int page = Math.max(1, Integer.parseInt(r.param("PAGINATION_TARGET_PAGE_NO", "1")));
        int size = Math.max(1, Integer.parseInt(r.param("pageSize", "10")));
        com.google.gson.JsonArray found = new com.google.gson.JsonArray();
        JsonElement news = r.backend.store.seed().get("home_news");
        for (JsonElement e : news == null ? new com.google.gson.JsonArray() : news.getAsJsonArray()) {
            JsonObject topic = e.getAsJsonObject();
            if (Backend.str(topic.get("title")).contains(title)) {
                found.add(withAddresses(r, topic));
            }
        }
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            list.add(found.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("total", found.size());
        JsonObject o = Backend.ok();
        o.add("data", data);
        return Response.json(o);
    }

    /**
     * An ad's or a news item's picture: the seed's placeholder images beside it (h5/ads/, h5/news/);
     * a news item's page (its topicUrl, where an ad leads too) is made from its title and type.
     */
    private static Response homePicture(Request r) throws java.io.IOException {
        java.io.File file = new java.io.File(Store.seedFile().getAbsoluteFile().getParentFile(), r.path);
        JsonElement news = r.backend.store.seed().get("home_news");
        for (JsonElement e : news == null ? new com.google.gson.JsonArray() : news.getAsJsonArray()) {
            JsonObject topic = e.getAsJsonObject();
            if (r.path.equals(Backend.str(topic.get("topicUrl")))) {
                return Response.text("text/html;charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                        + Backend.str(topic.get("title")) + "</title></head><body><h1>" + Backend.str(topic.get("title"))
                        + "</h1><p>" + Backend.str(topic.get("typeName")) + "</p></body></html>");
            }
        }
        if (!file.isFile() || r.path.contains("..")) {
            return Response.status(404, "no picture " + r.path);
        }
        return Response.bytes("image/png", java.nio.file.Files.readAllBytes(file.toPath()));
    }

    /** People to follow: the other accounts of this server. */
    private static Response recommend(Request r) {
        JsonObject self = byMobile(r.backend.store, r.param("mobile"));
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (JsonElement e : r.backend.store.list("accounts")) {
            JsonObject a = e.getAsJsonObject();
            String mobile = Backend.str(a.get("mobile"));
            if (a != self && mobile != null && !mobile.isEmpty()) {
                JsonObject item = new JsonObject();
                item.addProperty("account", mobile);
                item.add("nickname", a.get("nickname"));
                item.addProperty("source", "同事");
                list.add(item);
            }
        }
        JsonObject o = Backend.ok();
        o.add("list", list);
        return Response.json(o);
    }

    // ------------------------------------------------------------------ skin

    private static Response appModel(Request r) {
        JsonObject skin = r.backend.store.map("skin");
        JsonObject o = Backend.ok();
        String version = Backend.str(skin.get("version"));
        o.addProperty("skin_version", version == null ? "" : version);
        o.addProperty("skin_url", version == null ? "" : base(r) + "/skin/skin-" + version + ".zip");
        return Response.json(o);
    }

    /** The skin's archive: its skin.json (the pages and their buttons) as the back office made it. */
    private static Response skinArchive(Request r) throws java.io.IOException {
        JsonObject skin = r.backend.store.map("skin");
        if (!r.path.equals("/skin/skin-" + Backend.str(skin.get("version")) + ".zip") || !skin.has("config")) {
            return Response.status(404, "no skin " + r.path);
        }
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("skin.json"));
            zip.write(skin.get("config").toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return Response.bytes("application/zip", bytes.toByteArray());
    }

    // ------------------------------------------------------------------ login devices

    private static Response deviceReport(Request r) {
        // the query sends the report's body to the address of type m1_login_dev_query
        if ("m1_login_dev_query".equals(r.query.get("type"))) {
            return deviceQuery(r);
        }
        JsonObject a = byMobile(r.backend.store, r.param("username"));
        if (a == null) {
            return Response.json(Backend.answer("2", "账号不存在"));
        }
        JsonObject d = new JsonObject();
        d.addProperty("res", r.param("res", ""));
        d.addProperty("devUUID", r.param("devUUID", ""));
        d.addProperty("devType", r.param("devType", ""));
        d.addProperty("devGID", r.backend.store.newId());
        d.addProperty("optime", String.valueOf(System.currentTimeMillis()));
        a.add("login_device", d);
        return Response.json(Backend.ok());
    }

    private static Response deviceQuery(Request r) {
        JsonObject a = byMobile(r.backend.store, r.param("username"));
        JsonObject o = Backend.ok();
        o.add("data", a != null && a.has("login_device") ? a.get("login_device") : new JsonObject());
        return Response.json(o);
    }
}
