/*
 * The backend stand-in's app center family (see Backend): the catalogue of apps and classes comes
 * from the seed (seed.json "app_center"); what users do is kept: the apps each user has ("my
 * apps", at first the catalogue's default apps), comments and grades, download counts, usage
 * records, SSO tickets, and the MAS SMS/MMS messages sent. It also serves the apps' files: a page
 * for each web app, a logo for each app, the packages (zips built at start from the folders of
 * stubs/backend/apps/) and weex bundles. Payment answers unpaid.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class Apps {
    private Apps() {
    }

    public static void register(Backend b) {
        b.type("get_my_applist", r -> list(r, "applist", mine(r)));
        b.type("get_user_ordered_apps", r -> list(r, "applist", mine(r)));
        b.type("get_apporder_right", Apps::orderRight);
        b.type("get_class_code", r -> {
            JsonObject a = Backend.ok();
            a.add("data", catalogue(r).getAsJsonArray("classes"));
            return Response.json(a);
        });
        b.type("get_mainpage_recommend_apps", Apps::classesWithApps);
        b.type("get_app_list", Apps::appList);
        b.type("get_all_applist", Apps::appList);
        b.type("get_developer_apps", Apps::appList);
        b.type("get_recommend_apps", Apps::recommend);
        b.type("get_app_group_list", Apps::groups);
        b.type("get_app_detail", Apps::detail);
        b.type("get_app_baseinfo", Apps::baseInfo);
        b.type("install_app", Apps::install);
        b.type("add_app_install", Apps::addInstall);
        b.type("uninstall_app", Apps::uninstall);
        b.type("put_apps_install_opt", Apps::installOpt);
        b.type("get_app_comments", Apps::comments);
        b.type("add_app_comment", Apps::addComment);
        b.type("get_app_grade", Apps::grade);
        b.type("get_app_versions", Apps::versions);
        b.type("set_app_use_record", Apps::useRecord);
        b.type("get_user_app_used_record", Apps::usedRecord);
        b.type("get_advertisement_img", Apps::ads);
        b.type("get_app_badges", r -> {
            JsonObject a = Backend.ok();
            a.add("badges", new JsonObject());
            return Response.json(a);
        });
        b.type("sso_ticket", Apps::ssoTicket);
        b.path("/h5/appstore", r -> store(r, false));
        b.path("/h5/appstore/add", r -> store(r, true));
        b.path("/appcenter/page/", Apps::page);
        b.path("/appcenter/logo/", Apps::logo);
        b.path("/appcenter/pkg/", Apps::pkg);
        b.path("/appcenter/weex/", Apps::weex);
        b.path("/mas/push", r -> masSend(r, "sms"));
        b.path("/masmanage/mas_page/smscenter/smsSend.do", r -> "sendClientMsgList".equals(r.query.get("method"))
                ? masList(r, "sms") : masSend(r, "sms"));
        b.path("/mas/mas_page/smscenter/smsSend.do", r -> masSend(r, "sms"));
        b.path("/masmanage/mas_page/mmscenter/Mms.do", r -> masSend(r, "mms"));
        b.path("/masmanage/mas_page/mmscenter/MmsSend.do", r -> masList(r, "mms"));
        b.path("/mas/query", Apps::masQuery);
        b.path("/pay/", r -> {
            // the payment server stand-in: nothing is ever paid
            JsonObject a = new JsonObject();
            a.addProperty("errorNo", "-1");
            a.addProperty("errorInfo", "未支付");
            a.add("data", new JsonArray());
            return Response.json(a);
        });
    }

    // ------------------------------------------------------------------ catalogue

    private static JsonObject catalogue(Request r) {
        JsonElement c = r.backend.store.seed().get("app_center");
        return c == null ? new JsonObject() : c.getAsJsonObject();
    }

    private static String mobile(Request r) {
        for (String k : new String[]{"mobile", "user_mobile", "oper_phone", "fromusername"}) {
            String v = r.param(k);
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    private static String appId(Request r) {
        String id = r.param("app_id");
        return id == null ? r.param("appid") : id;
    }

    private static JsonObject seedApp(Request r, String id) {
        for (JsonElement e : catalogue(r).getAsJsonArray("apps")) {
            if (e.getAsJsonObject().get("app_id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user's app ids; at first the catalogue's default apps. */
    private static JsonArray mineIds(Request r) {
        JsonObject all = r.backend.store.map("app_mine");
        String m = mobile(r);
        if (!all.has(m)) {
            JsonArray ids = new JsonArray();
            for (JsonElement e : catalogue(r).getAsJsonArray("apps")) {
                if (e.getAsJsonObject().get("default").getAsBoolean()) {
                    ids.add(e.getAsJsonObject().get("app_id"));
                }
            }
            all.add(m, ids);
        }
        return all.getAsJsonArray(m);
    }

    private static JsonArray mine(Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement id : mineIds(r)) {
            JsonObject app = seedApp(r, id.getAsString());
            if (app != null) {
                out.add(view(r, app));
            }
        }
        return out;
    }

    private static String className(Request r, String code) {
        for (JsonElement e : catalogue(r).getAsJsonArray("classes")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("app_class_code").getAsString().equals(code)) {
                return c.get("app_class_name").getAsString();
            }
        }
        return "";
    }

    /** An app as the clients read it, for the asking user. */
    private static JsonObject view(Request r, JsonObject seed) {
        String server = r.backend.url();
        JsonObject a = withServer(seed, server);
        String id = a.get("app_id").getAsString();
        String cls = a.get("app_class_code").getAsString();
        a.remove("default");
        a.addProperty("attr_name", className(r, a.get("attr_code").getAsString()));
        a.addProperty("app_class", className(r, cls));
        a.addProperty("app_class1_code", cls);
        a.addProperty("app_class1_name", className(r, cls));
        String enter = r.param("enter_code");
        a.addProperty("enter_code", enter == null ? r.param("service_key", "") : enter);
        a.addProperty("app_logo", server + "/appcenter/logo/" + id + ".png");
        boolean mine = mineIds(r).contains(seed.get("app_id"));
        String price = a.get("price").getAsString();
        a.addProperty("install_status", mine ? "1" : price.isEmpty() ? "2" : "0");
        a.addProperty("pricetype", price.isEmpty() ? "0" : "1");
        JsonObject downloads = r.backend.store.map("app_downloads");
        a.addProperty("download_times", downloads.has(id) ? downloads.get(id).getAsString() : "0");
        a.addProperty("grade", gradeOf(r, id).get("avgGrade").getAsString());
        a.addProperty("update_time", "2026-11-20 10:00:00");
        a.addProperty("developer_url", server + "/appcenter/page/" + id);
        a.addProperty("lang", "简体中文");
        return a;
    }

    private static Response list(Request r, String key, JsonArray apps) {
        JsonObject a = Backend.ok();
        a.add(key, apps);
        return Response.json(a);
    }

    private static Response orderRight(Request r) {
        JsonArray enters = catalogue(r).getAsJsonArray("order_right_enters");
        String enter = r.param("entercode", "");
        boolean right = false;
        for (JsonElement e : enters) {
            right |= e.getAsString().equals("*") || e.getAsString().equals(enter);
        }
        JsonObject a = Backend.ok();
        a.addProperty("permissioned", String.valueOf(right));
        return Response.json(a);
    }

    /** The apps of a class (by code or name), of a developer, or all; one page of them. */
    private static Response appList(Request r) {
        String cls = r.param("class_code", r.param("classname", ""));
        String clsName = r.param("class_name", "");
        String developer = r.param("developer", "");
        JsonArray all = new JsonArray();
        for (JsonElement e : catalogue(r).getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            String code = app.get("app_class_code").getAsString();
            String name = className(r, code);
            boolean match = !developer.isEmpty() ? developer.equals(app.get("developer").getAsString())
                    : (cls.isEmpty() && clsName.isEmpty()) || code.equals(cls) || name.equals(cls)
                    || name.equals(clsName) || code.equals(clsName);
            if (match) {
                all.add(view(r, app));
            }
        }
        int size = Integer.parseInt(r.param("page_size", "0"));
        int start = Integer.parseInt(r.param("start", "0"));
        JsonArray page = new JsonArray();
        for (int i = 0; i < all.size(); i++) {
            if (size <= 0 || (i >= start * size && i < (start + 1) * size)) {
                page.add(all.get(i));
            }
        }
        return list(r, "applist", page);
    }

    private static Response classesWithApps(Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : catalogue(r).getAsJsonArray("classes")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("code", c.get("app_class_code").getAsString());
            o.addProperty("name", c.get("app_class_name").getAsString());
            o.addProperty("desc", c.get("app_class_desc").getAsString());
            JsonArray apps = new JsonArray();
            for (JsonElement ae : catalogue(r).getAsJsonArray("apps")) {
                if (ae.getAsJsonObject().get("app_class_code").getAsString().equals(o.get("code").getAsString())) {
                    apps.add(view(r, ae.getAsJsonObject()));
                }
            }
            o.add("applist", apps);
            out.add(o);
        }
        return list(r, "classlist", out);
    }

    /** Apps the user doesn't have yet. */
    private static Response recommend(Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : catalogue(r).getAsJsonArray("apps")) {
            if (!mineIds(r).contains(e.getAsJsonObject().get("app_id"))) {
                out.add(view(r, e.getAsJsonObject()));
            }
        }
        return list(r, "list", out);
    }

    /** The user's apps grouped by category, then the built-in Me entries, for the Me tab. */
    private static Response groups(Request r) {
        JsonArray out = new JsonArray();
        JsonObject byCat = new JsonObject();
        for (JsonElement e : mine(r)) {
            String cat = e.getAsJsonObject().get("attr_code").getAsString();
            if (!byCat.has(cat)) {
                JsonObject g = new JsonObject();
                g.add("groupDatas", new JsonArray());
                byCat.add(cat, g);
                out.add(g);
            }
            byCat.getAsJsonObject(cat).getAsJsonArray("groupDatas").add(e);
        }
        // the back office's built-in Me entries (favourites, settings) follow the user's apps
        JsonElement me = catalogue(r).get("me_entries");
        for (JsonElement g : me == null ? new JsonArray() : me.getAsJsonArray()) {
            JsonObject group = new JsonObject();
            group.add("groupDatas", g.deepCopy());
            out.add(group);
        }
        return list(r, "grouplist", out);
    }

    private static Response detail(Request r) {
        JsonObject seed = seedApp(r, appId(r));
        if (seed == null) {
            return Response.json(Backend.answer("1", "应用不存在"));
        }
        JsonObject app = view(r, seed);
        JsonArray shots = new JsonArray();
        JsonArray shot = new JsonArray();
        shot.add("1");
        shot.add(r.backend.url() + "/appcenter/logo/" + seed.get("app_id").getAsString() + "_screen.png");
        shots.add(shot);
        app.add("screenImgs", shots);
        JsonObject a = Backend.ok();
        a.add("app", app);
        return Response.json(a);
    }

    private static Response baseInfo(Request r) {
        JsonArray out = new JsonArray();
        for (String id : r.param("app_id_list", "").split(",")) {
            JsonObject seed = seedApp(r, id.trim());
            if (seed != null) {
                out.add(view(r, seed));
            }
        }
        return list(r, "applist", out);
    }

    /** status "1": the user takes the app (a paid app only once paid, which never happens here). */
    private static Response install(Request r) {
        JsonObject seed = seedApp(r, appId(r));
        if (seed == null) {
            return Response.json(Backend.answer("1", "应用不存在"));
        }
        JsonArray ids = mineIds(r);
        if (!ids.contains(seed.get("app_id"))) {
            if (!seed.get("price").getAsString().isEmpty()) {
                return Response.json(Backend.answer("1", "应用未购买"));
            }
            ids.add(seed.get("app_id"));
        }
        JsonObject a = Backend.ok();
        a.addProperty("install_status", "1");
        return Response.json(a);
    }

    private static Response addInstall(Request r) {
        String id = appId(r);
        if (seedApp(r, id) == null) {
            return Response.json(Backend.answer("1", "应用不存在"));
        }
        JsonObject downloads = r.backend.store.map("app_downloads");
        downloads.addProperty(id, (downloads.has(id) ? downloads.get(id).getAsInt() : 0) + 1);
        JsonObject a = Backend.ok();
        a.addProperty("install_status", mineIds(r).contains(new JsonPrimitive(id)) ? "1" : "2");
        return Response.json(a);
    }

    private static Response uninstall(Request r) {
        JsonArray ids = mineIds(r);
        boolean removed = ids.remove(new JsonPrimitive(String.valueOf(appId(r))));
        return Response.json(removed ? Backend.ok() : Backend.answer("1", "应用不在我的应用中"));
    }

    /** Edits of my apps: appid_list [{appid, opt_type}], opt_type "0" adds the app (a paid one only once paid), any other removes it. */
    private static Response installOpt(Request r) {
        JsonArray ids = mineIds(r);
        JsonElement list = r.json == null ? null : r.json.get("appid_list");
        for (JsonElement e : list != null && list.isJsonArray() ? list.getAsJsonArray() : new JsonArray()) {
            JsonPrimitive id = new JsonPrimitive(String.valueOf(Backend.str(e.getAsJsonObject().get("appid"))));
            if (!"0".equals(Backend.str(e.getAsJsonObject().get("opt_type")))) {
                ids.remove(id);
            } else if (seedApp(r, id.getAsString()) != null && !ids.contains(id)
                    && seedApp(r, id.getAsString()).get("price").getAsString().isEmpty()) {
                ids.add(id);
            }
        }
        return Response.json(Backend.ok());
    }

    // ------------------------------------------------------------------ comments, grades, versions

    private static JsonArray allComments(Request r, String appId) {
        JsonArray out = new JsonArray();
        JsonArray seeded = catalogue(r).getAsJsonArray("comments");
        for (JsonArray table : new JsonArray[]{seeded == null ? new JsonArray() : seeded,
                r.backend.store.list("app_comments")}) {
            for (JsonElement e : table) {
                if (e.getAsJsonObject().get("app_id").getAsString().equals(appId)) {
                    out.add(e);
                }
            }
        }
        return out;
    }

    private static Response comments(Request r) {
        JsonArray all = allComments(r, appId(r));
        int index = Integer.parseInt(r.param("page_index", "1"));
        int size = Integer.parseInt(r.param("page_size", "20"));
        int from = Math.max(index - 1, 0) * size;
        JsonArray page = new JsonArray();
        // the newest first
        for (int i = all.size() - 1 - from; i >= 0 && page.size() < size; i--) {
            JsonObject c = all.get(i).getAsJsonObject().deepCopy();
            boolean anonymous = "1".equals(Backend.str(c.get("is_anonymous")));
            c.addProperty("user_name", anonymous ? "匿名用户" : Backend.str(c.get("name")));
            c.addProperty("isanonymous", anonymous ? "1" : "0");
            c.addProperty("score", Backend.str(c.get("grade")));
            c.addProperty("appid", Backend.str(c.get("app_id")));
            page.add(c);
        }
        return list(r, "commentlist", page);
    }

    private static Response addComment(Request r) {
        String id = appId(r);
        String content = r.param("content", "").trim();
        if (seedApp(r, id) == null || content.isEmpty()) {
            return Response.json(Backend.answer("1", "评论失败"));
        }
        String m = mobile(r);
        String name = m;
        JsonArray accounts = r.backend.store.list("accounts");
        for (JsonElement e : accounts) {
            JsonObject acc = e.getAsJsonObject();
            if (m.equals(Backend.str(acc.get("mobile"))) && acc.has("nickname")) {
                name = acc.get("nickname").getAsString();
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", r.backend.store.newId());
        c.addProperty("app_id", id);
        c.addProperty("app_version", r.param("app_version", ""));
        c.addProperty("mobile", m);
        c.addProperty("name", name);
        c.addProperty("content", content);
        c.addProperty("grade", r.param("grade", "5"));
        c.addProperty("is_anonymous", r.param("is_anonymous", "0"));
        c.addProperty("create_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        r.backend.store.list("app_comments").add(c);
        return Response.json(Backend.ok());
    }

    private static JsonObject gradeOf(Request r, String appId) {
        int[] stars = new int[6];
        int total = 0;
        int sum = 0;
        for (JsonElement e : allComments(r, appId)) {
            int g = Math.max(1, Math.min(5, Integer.parseInt(e.getAsJsonObject().get("grade").getAsString())));
            stars[g]++;
            total++;
            sum += g;
        }
        JsonObject a = Backend.ok();
        a.addProperty("avgGrade", total == 0 ? "0" : String.format("%.1f", sum / (double) total));
        a.addProperty("totalNum", total);
        String[] names = {"", "oneStarNum", "twoStarNum", "threeStarNum", "fourStarNum", "fiveStarNum"};
        for (int i = 1; i <= 5; i++) {
            a.addProperty(names[i], stars[i]);
        }
        return a;
    }

    private static Response grade(Request r) {
        return Response.json(gradeOf(r, appId(r)));
    }

    private static Response versions(Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : catalogue(r).getAsJsonArray("versions")) {
            if (e.getAsJsonObject().get("app_id").getAsString().equals(appId(r))) {
                out.add(e);
            }
        }
        return list(r, "versionlist", out);
    }

    // ------------------------------------------------------------------ usage, ads, sso

    private static Response useRecord(Request r) {
        JsonObject rec = new JsonObject();
        rec.addProperty("mobile", mobile(r));
        rec.addProperty("appid", r.param("appid", ""));
        rec.addProperty("click_time", r.param("click_time", ""));
        r.backend.store.list("app_use_records").add(rec);
        return Response.json(Backend.ok());
    }

    /** The apps the user opened, the latest first, each once. */
    private static Response usedRecord(Request r) {
        JsonArray out = new JsonArray();
        JsonArray seen = new JsonArray();
        JsonArray records = r.backend.store.list("app_use_records");
        for (int i = records.size() - 1; i >= 0; i--) {
            JsonObject rec = records.get(i).getAsJsonObject();
            JsonObject app = seedApp(r, rec.get("appid").getAsString());
            if (mobile(r).equals(rec.get("mobile").getAsString()) && app != null && !seen.contains(rec.get("appid"))) {
                seen.add(rec.get("appid"));
                JsonObject v = view(r, app);
                v.addProperty("click_time", rec.get("click_time").getAsString());
                out.add(v);
            }
        }
        return list(r, "applist", out);
    }

    private static Response ads(Request r) {
        JsonArray ads = withServer(catalogue(r), r.backend.url()).getAsJsonArray("ads");
        return list(r, "imglist", ads == null ? new JsonArray() : ads);
    }

    private static Response ssoTicket(Request r) {
        String ticket = "TGT-" + r.backend.store.newId();
        r.backend.store.map("sso_tickets").addProperty(ticket, mobile(r));
        JsonObject a = Backend.ok();
        a.addProperty("castgc", ticket);
        return Response.json(a);
    }

    // ------------------------------------------------------------------ files

    private static String last(Request r) {
        return r.path.substring(r.path.lastIndexOf('/') + 1);
    }

    private static File appsDir() {
        File seed = Store.seedFile().getAbsoluteFile();
        return new File(seed.getParentFile(), "apps");
    }

    /**
     * The app store's page (setting APP_STORE_URL) lists the catalogue by class; its "add" page
     * (ADD_APP_URL) only the apps that the user, known by the CASTGC cookie, doesn't have yet.
     */
    private static Response store(Request r, boolean onlyNew) {
        String cookie = String.valueOf(r.headers.getFirst("Cookie"));
        JsonObject tickets = r.backend.store.map("sso_tickets");
        String user = "";
        for (String part : cookie.split(";\\s*")) {
            if (part.startsWith("CASTGC=") && tickets.has(part.substring(7))) {
                user = tickets.get(part.substring(7)).getAsString();
            }
        }
        JsonArray mine = r.backend.store.map("app_mine").has(user)
                ? r.backend.store.map("app_mine").getAsJsonArray(user) : new JsonArray();
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>应用商店</title></head><body>");
        for (JsonElement c : catalogue(r).getAsJsonArray("classes")) {
            String code = c.getAsJsonObject().get("app_class_code").getAsString();
            html.append("<h2>").append(c.getAsJsonObject().get("app_class_name").getAsString()).append("</h2><ul>");
            for (JsonElement e : catalogue(r).getAsJsonArray("apps")) {
                JsonObject app = e.getAsJsonObject();
                if (code.equals(app.get("app_class_code").getAsString()) && !(onlyNew && mine.contains(app.get("app_id")))) {
                    html.append("<li>").append(app.get("app_name").getAsString()).append("：")
                            .append(app.get("app_desc").getAsString()).append("</li>");
                }
            }
            html.append("</ul>");
        }
        return Response.text("text/html;charset=UTF-8", html.append("</body></html>").toString());
    }

    /** A web app's page: its name and description. */
    private static Response page(Request r) {
        JsonObject app = seedApp(r, last(r));
        if (app == null) {
            return Response.status(404, "no page");
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + app.get("app_name").getAsString()
                + "</title></head><body><h1>" + app.get("app_name").getAsString() + "</h1><p>"
                + app.get("app_desc").getAsString() + "</p></body></html>";
        return Response.text("text/html;charset=UTF-8", html);
    }

    /** A plain one-colour square, its colour taken from the name. */
    private static Response logo(Request r) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((last(r).hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Response.bytes("image/png", out.toByteArray());
    }

    /** NAME.zip: the folder apps/NAME zipped under a top folder NAME, as the app unpacks it. */
    private static Response pkg(Request r) throws IOException {
        String name = last(r).replaceAll("\\.zip$", "");
        File dir = new File(appsDir(), name);
        if (!dir.isDirectory() || name.contains("..")) {
            return Response.status(404, "no package");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] files = dir.listFiles();
            java.util.Arrays.sort(files);
            for (File f : files) {
                zip.putNextEntry(new ZipEntry(name + "/" + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        return Response.bytes("application/zip", bytes.toByteArray());
    }

    private static Response weex(Request r) throws IOException {
        File f = new File(appsDir(), last(r));
        if (!f.isFile() || last(r).contains("..")) {
            return Response.status(404, "no bundle");
        }
        return Response.bytes("application/javascript", Files.readAllBytes(f.toPath()));
    }

    // ------------------------------------------------------------------ MAS SMS / MMS

    /** Keeps the message for each acceptor; no acceptor is an error. */
    private static Response masSend(Request r, String kind) {
        JsonObject a = new JsonObject();
        a.addProperty("id", r.param("id", ""));
        String acceptors = r.param("acceptors", "").trim();
        String content = r.param("msgContent", "").trim();
        if (acceptors.isEmpty() || content.isEmpty()) {
            a.addProperty("status", "1");
            a.addProperty("errorMsg", acceptors.isEmpty() ? "没有接收号码" : "内容为空");
            return Response.json(a);
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("id", r.backend.store.newId());
        msg.addProperty("kind", kind);
        msg.addProperty("enter_code", r.param("enter_code", ""));
        msg.addProperty("operator", r.param("send_phone", ""));
        msg.addProperty("acceptors", acceptors);
        msg.addProperty("subject", r.param("subject", ""));
        msg.addProperty("content", content);
        msg.addProperty("sendNum", String.valueOf(acceptors.split("[,;，；\\s]+").length));
        msg.addProperty("sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        r.backend.store.list("mas_messages").add(msg);
        Backend.log("MAS " + kind + " to " + acceptors + ": " + content);
        a.addProperty("status", "0");
        return Response.json(a);
    }

    /** The user's messages of the kind, the latest first, sent between startTime and endTime (yyyyMMdd) when given. */
    private static JsonArray masOf(Request r, String kind, String phone) {
        JsonArray out = new JsonArray();
        JsonArray all = r.backend.store.list("mas_messages");
        String from = r.param("startTime", "").replace("-", "");
        String to = r.param("endTime", "").replace("-", "");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject m = all.get(i).getAsJsonObject();
            String day = m.get("sendTime").getAsString().substring(0, 10).replace("-", "");
            if ((kind == null || kind.equals(m.get("kind").getAsString()))
                    && (phone.isEmpty() || phone.equals(m.get("operator").getAsString()))
                    && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
                out.add(m);
            }
        }
        return out;
    }

    private static Response masList(Request r, String kind) {
        JsonArray all = masOf(r, kind, r.param("send_phone", ""));
        int page = Math.max(1, Integer.parseInt(r.param("page", "1")));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * 10; i < all.size() && data.size() < 10; i++) {
            data.add(all.get(i));
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", r.param("id", ""));
        a.addProperty("status", "0");
        a.addProperty("total", all.size());
        a.add("data", data);
        return Response.json(a);
    }

    private static Response masQuery(Request r) {
        JsonArray all = masOf(r, "sms", r.param("send_phone", ""));
        // pages count from 0; pageNum is the page's size, as HistoryActivity reads it
        int page = Math.max(0, Integer.parseInt(r.param("page", "0")));
        JsonArray data = new JsonArray();
        for (int i = page * 10; i < all.size() && data.size() < 10; i++) {
            JsonObject m = all.get(i).getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("id", m.get("id"));
            o.addProperty("source", "客户端");
            o.add("operator", m.get("operator"));
            o.add("sendNum", m.get("sendNum"));
            o.addProperty("errorNum", "0");
            o.add("sendTime", m.get("sendTime"));
            o.addProperty("sendStatus", "0");
            o.add("content", m.get("content"));
            o.addProperty("errorMsg", "");
            data.add(o);
        }
        JsonObject a = new JsonObject();
        a.addProperty("status", "0");
        a.addProperty("total", String.valueOf(all.size()));
        a.addProperty("pageNum", "10");
        a.add("data", data);
        return Response.json(a);
    }

    /** A copy of seed JSON with "${server}" replaced by the backend's address. */
    private static JsonObject withServer(JsonObject o, String server) {
        return JsonParser.parseString(o.toString().replace("${server}", server)).getAsJsonObject();
    }
}
