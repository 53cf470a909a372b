/*
 * The backend stand-in's social family: the friend circle (the circle API at circleApiBaseUrl,
 * form POSTs answered {response:{result, object}}, and its common_https types), the circle media
 * upload and download (circleMediaUrl), public accounts, lucky packets (the payment platform's
 * order is made and stays unpaid: only a test's own call lets it take a payment), merchants and their reviews,
 * the mall (the setting mallUrl). Posts, comments, likes, follows, covers, packets and reviews
 * are kept in the store; public accounts, merchants and the mall's goods come from the seed.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class Social {
    private static final int PAGE = 20;

    private Social() {
    }

    public static void register(Backend b) {
        Store s = b.store;
        // ---------------------------------------------------------------- the circle API
        b.path("/circle/feed/list4followerByPhone.json", r -> feedList(s, r));
        b.path("/circle/feed/findCover.json", r -> {
            JsonElement cover = s.map("circle_covers").get(r.param("phone"));
            return circle("0", cover == null ? null : cover);
        });
        b.path("/circle/feed/upsertCover.json", r -> {
            JsonObject cover = new JsonObject();
            cover.addProperty("id", s.newId());
            cover.addProperty("url", r.param("url"));
            cover.addProperty("phone", r.param("phone"));
            cover.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
            s.map("circle_covers").add(r.param("phone"), cover);
            return circle("0", null);
        });
        b.path("/circle/feed/del.json", r -> {
            JsonObject feed = find(s.list("circle_feeds"), "id", r.param("feedId"));
            if (feed == null || !str(feed, "mobile").equals(r.param("phone"))) {
                return circle("1", null);
            }
            s.list("circle_feeds").remove(feed);
            return circle("0", null);
        });
        b.path("/circle/like/feedLike.json", r -> like(s, r, true));
        b.path("/circle/like/cancelFeedLike.json", r -> like(s, r, false));
        b.path("/circle/feed/follow.json", r -> {
            String from = r.param("fromPhone");
            String to = r.param("toPhone");
            if (follows(s, from, to)) {
                return circle("14001", null);
            }
            JsonObject f = new JsonObject();
            f.addProperty("from", from);
            f.addProperty("to", to);
            s.list("circle_follows").add(f);
            return circle("0", null);
        });
        b.path("/circle/feed/cancelFollow.json", r -> {
            JsonArray follows = s.list("circle_follows");
            for (int i = follows.size() - 1; i >= 0; i--) {
                JsonObject f = follows.get(i).getAsJsonObject();
                if (str(f, "from").equals(r.param("fromPhone")) && str(f, "to").equals(r.param("toPhone"))) {
                    follows.remove(i);
                }
            }
            return circle("0", null);
        });
        // object: "1" when phone follows toPhone, else "0"
        b.path("/circle/feed/getRelation.json", r ->
                circle("0", new com.google.gson.JsonPrimitive(follows(s, r.param("phone"), r.param("toPhone")) ? "1" : "0")));
        // object: the newest pictures of phone's posts open to myphone (followed or not), as many as a card shows
        b.path("/circle/friend/listByPhone.json", r -> {
            String phone = r.param("phone", "");
            List<JsonObject> feeds = new ArrayList<>();
            for (JsonElement e : s.list("circle_feeds")) {
                JsonObject f = e.getAsJsonObject();
                if (str(f, "mobile").equals(phone) && (phone.equals(r.param("myphone")) || open(s, f, r.param("myphone", "")))) {
                    feeds.add(f);
                }
            }
            feeds.sort((x, y) -> Long.compare(Long.parseLong(str(y, "createTime")), Long.parseLong(str(x, "createTime"))));
            JsonArray pictures = new JsonArray();
            for (JsonObject f : feeds) {
                for (JsonElement p : f.getAsJsonArray("photoList")) {
                    if (pictures.size() < 3) {
                        pictures.add(str(p.getAsJsonObject(), "small"));
                    }
                }
            }
            return circle("0", pictures);
        });
        b.path("/circle/user/getFollowCount.json", r -> {
            int following = 0;
            int followers = 0;
            for (JsonElement e : s.list("circle_follows")) {
                following += str(e.getAsJsonObject(), "from").equals(r.param("phone")) ? 1 : 0;
                followers += str(e.getAsJsonObject(), "to").equals(r.param("phone")) ? 1 : 0;
            }
            JsonObject o = new JsonObject();
            o.addProperty("followingCount", String.valueOf(following));
            o.addProperty("followerCount", String.valueOf(followers));
            return circle("0", o);
        });
        // ---------------------------------------------------------------- circle, common_https
        b.type("put_user_blog", r -> Response.json(wrap("0", putFeed(s, r))));
        b.type("circle_put_user_blog", r -> {
            JsonObject answer = Backend.ok();
            answer.addProperty("feedId", str(putFeed(s, r), "id"));
            return Response.json(answer);
        });
        b.type("share_user_blog", r -> {
            JsonObject feed = putFeed(s, r);
            for (String k : new String[]{"icon", "shareContent", "shareType", "link", "location"}) {
                feed.addProperty(k, r.param(k, ""));
            }
            feed.addProperty("detail", r.param("myContent", ""));
            // "2": a shared link, shown as its card; a text shared without one is a plain post
            if (!r.param("link", "").isEmpty()) {
                feed.addProperty("type", "2");
                feed.addProperty("postType", "share");
            }
            return Response.json(wrap("0", new com.google.gson.JsonPrimitive(str(feed, "id"))));
        });
        b.type("get_user_blog", r -> userBlogs(s, r));
        b.type("circle_get_user_blog", r -> userBlogs(s, r));
        b.type("add_user_comment", r -> addComment(s, r));
        b.type("del_user_comment", r -> {
            JsonObject answer = echo(r, "1", "没有这条评论");
            for (JsonElement e : s.list("circle_feeds")) {
                JsonArray comments = e.getAsJsonObject().getAsJsonArray("commentList");
                JsonObject c = find(comments, "id", r.param("commentId"));
                // the comment's writer, or the post's author
                if (c != null && (r.param("phone", "").equals(str(c, "mobile"))
                        || r.param("phone", "").equals(str(e.getAsJsonObject(), "mobile")))) {
                    comments.remove(c);
                    answer = echo(r, "0", "成功");
                }
            }
            return Response.json(answer);
        });
        b.type("get_primaryenterinfo", r -> {
            for (JsonElement e : s.list("enterprises")) {
                for (JsonElement m : e.getAsJsonObject().getAsJsonArray("members")) {
                    if (str(m.getAsJsonObject(), "mobile").equals(r.param("accountcode"))) {
                        JsonObject answer = Backend.ok();
                        answer.addProperty("sex", str(m.getAsJsonObject(), "sex"));
                        answer.addProperty("enter_name", str(e.getAsJsonObject(), "enter_name"));
                        return Response.json(answer);
                    }
                }
            }
            return Response.json(Backend.answer("1", "不属于任何企业"));
        });
        // ---------------------------------------------------------------- circle media
        b.path("/media/", r -> {
            File dir = new File(s.dir(), "media");
            if (r.path.equals("/media/upload")) {
                String name = r.param("name", "file").replaceAll("[^\\w.\\-]", "_");
                String sub = r.param("dir", "").replaceAll("[^\\w\\-]", "_");
                String path = (sub.isEmpty() ? "" : sub + "/") + s.newId() + "_" + name;
                File f = new File(dir, path);
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), r.body);
                JsonObject answer = Backend.ok();
                answer.addProperty("path", path);
                return Response.json(answer);
            }
            File f = new File(dir, r.path.substring("/media/".length()));
            if (r.path.contains("..") || !f.isFile()) {
                return Response.status(404, "no file " + r.path);
            }
            String ct = Files.probeContentType(f.toPath());
            return Response.bytes(ct == null ? "application/octet-stream" : ct, Files.readAllBytes(f.toPath()));
        });
        PublicAccounts.register(b);
        Packets.register(b);
        Merchants.register(b);
    }

    // -------------------------------------------------------------------- the circle

    private static Response feedList(Store s, Request r) {
        String phone = r.param("phone", "");
        boolean mine = "my".equals(r.param("type"));
        List<JsonObject> feeds = new ArrayList<>();
        for (JsonElement e : s.list("circle_feeds")) {
            JsonObject f = e.getAsJsonObject();
            String author = str(f, "mobile");
            if (author.equals(phone) || (!mine && visible(s, f, phone))) {
                feeds.add(f);
            }
        }
        return circle("0", page(s, feeds, r));
    }

    /** Another user's feed: the viewer follows the author, and the feed is open to the viewer. */
    private static boolean visible(Store s, JsonObject feed, String viewer) {
        return follows(s, viewer, str(feed, "mobile")) && open(s, feed, viewer);
    }

    /** A feed for everyone, or for an enterprise the viewer belongs to. */
    private static boolean open(Store s, JsonObject feed, String viewer) {
        if (!"1".equals(str(feed, "authorityBlog"))) {
            return true;
        }
        String list = str(feed, "companylist");
        for (JsonElement e : s.list("enterprises")) {
            JsonObject ent = e.getAsJsonObject();
            if (list.contains("\"" + str(ent, "enter_code") + "\"")
                    && find(ent.getAsJsonArray("members"), "mobile", viewer) != null) {
                return true;
            }
        }
        return false;
    }

    /** {result:[feeds newest first, the page pageNo of pageSize]} with the names of now. */
    private static JsonObject page(Store s, List<JsonObject> feeds, Request r) {
        feeds.sort((a, b) -> Long.compare(Long.parseLong(str(b, "createTime")), Long.parseLong(str(a, "createTime"))));
        int size = Math.max(1, parseInt(r.param("pageSize"), PAGE));
        int from = (Math.max(1, parseInt(r.param("pageNo"), 1)) - 1) * size;
        JsonArray result = new JsonArray();
        for (int i = from; i < feeds.size() && i < from + size; i++) {
            JsonObject f = feeds.get(i).deepCopy();
            f.addProperty("nickName", nickname(s, str(f, "mobile")));
            f.addProperty("likeNum", String.valueOf(f.getAsJsonArray("feedLikeUserList").size()));
            f.addProperty("commentNum", String.valueOf(f.getAsJsonArray("commentList").size()));
            result.add(f);
        }
        JsonObject o = new JsonObject();
        o.add("result", result);
        o.addProperty("total", String.valueOf(feeds.size()));
        return o;
    }

    private static Response userBlogs(Store s, Request r) {
        String phone = r.param("phone", "");
        String viewer = r.param("myphone", phone);
        List<JsonObject> feeds = new ArrayList<>();
        for (JsonElement e : s.list("circle_feeds")) {
            JsonObject f = e.getAsJsonObject();
            boolean school = "school".equals(r.param("scope"));
            if (school ? visible(s, f, viewer) || str(f, "mobile").equals(viewer)
                    : str(f, "mobile").equals(phone) && (phone.equals(viewer) || visible(s, f, viewer))) {
                feeds.add(f);
            }
        }
        return Response.json(wrap("0", page(s, feeds, r)));
    }

    private static JsonObject putFeed(Store s, Request r) {
        JsonObject f = new JsonObject();
        f.addProperty("id", s.newId());
        f.addProperty("mobile", r.param("phone", ""));
        f.addProperty("userId", r.param("phone", ""));
        f.addProperty("detail", r.param("content", ""));
        f.addProperty("title", r.param("title", ""));
        f.addProperty("resType", r.param("resType", "blog"));
        f.addProperty("type", r.param("resType", "blog"));
        f.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
        f.addProperty("authorityBlog", r.param("authorityBlog", "0"));
        f.addProperty("companylist", r.param("companylist", ""));
        f.addProperty("videos", r.param("videos", ""));
        JsonArray photos = new JsonArray();
        for (String path : array(r.param("streams"))) {
            JsonObject p = new JsonObject();
            p.addProperty("small", path);
            p.addProperty("mid", path);
            p.addProperty("src", path);
            photos.add(p);
        }
        f.add("photoList", photos);
        if (r.json != null && r.json.get("locationDetail") instanceof JsonObject) {
            JsonObject loc = r.json.getAsJsonObject("locationDetail");
            f.add("locationDetail", loc);
            f.addProperty("location", str(loc, "locationContent"));
        }
        f.add("commentList", new JsonArray());
        f.add("feedLikeUserList", new JsonArray());
        s.list("circle_feeds").add(f);
        return f;
    }

    private static Response like(Store s, Request r, boolean like) {
        JsonObject feed = find(s.list("circle_feeds"), "id", r.param("feedId"));
        if (feed == null) {
            return circle("1", null);
        }
        JsonArray likes = feed.getAsJsonArray("feedLikeUserList");
        JsonObject mine = find(likes, "phone", r.param("phone"));
        if (like && mine == null) {
            JsonObject l = new JsonObject();
            l.addProperty("id", s.newId());
            l.addProperty("userId", r.param("phone"));
            l.addProperty("feedId", str(feed, "id"));
            l.addProperty("nickname", nickname(s, r.param("phone")));
            l.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
            l.addProperty("phone", r.param("phone"));
            likes.add(l);
            notice(s, feed, r.param("phone"), "2", null);
        } else if (!like && mine != null) {
            likes.remove(mine);
        }
        return circle("0", null);
    }

    private static Response addComment(Store s, Request r) {
        // the feed's id comes as feedId (rid is its owner's number), the one replied to as pid
        JsonObject feed = find(s.list("circle_feeds"), "id", r.param("feedId"));
        if (feed == null) {
            feed = find(s.list("circle_feeds"), "id", r.param("rid"));
        }
        if (feed == null) {
            return Response.json(echo(r, "1", "没有这条动态"));
        }
        String phone = r.param("phone", "");
        JsonArray comments = feed.getAsJsonArray("commentList");
        JsonObject parent = find(comments, "id", r.param("pid"));
        if (parent == null) {
            parent = find(comments, "mobile", r.param("pid"));
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", s.newId());
        c.addProperty("type", r.param("rtype", "blog"));
        c.addProperty("content", r.param("comment", ""));
        c.addProperty("source", "android");
        c.addProperty("userId", phone);
        c.addProperty("mobile", phone);
        c.addProperty("nickName", nickname(s, phone));
        c.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
        c.addProperty("resId", str(feed, "id"));
        c.addProperty("resType", str(feed, "resType"));
        c.addProperty("resUserId", str(feed, "mobile"));
        c.addProperty("topicId", str(feed, "id"));
        c.addProperty("feedId", str(feed, "id"));
        c.addProperty("parentId", parent == null ? "0" : str(parent, "id"));
        c.addProperty("toUserId", parent == null ? "" : str(parent, "mobile"));
        c.addProperty("toMobile", parent == null ? "" : str(parent, "mobile"));
        c.addProperty("toNickName", parent == null ? "" : nickname(s, str(parent, "mobile")));
        c.addProperty("dynamicType", "1");
        feed.getAsJsonArray("commentList").add(c);
        notice(s, feed, phone, "1", parent);
        JsonObject answer = echo(r, "0", "成功");
        answer.add("object", c);
        return Response.json(answer);
    }

    /**
     * The friend-circle notice (m1_extend_msg type=9, subtype 1 comment, 2 like) to the author,
     * and to the one replied to, sent over XMPP and kept.
     */
    private static void notice(Store s, JsonObject feed, String operator, String subtype, JsonObject parent) {
        List<String> to = new ArrayList<>();
        to.add(str(feed, "mobile"));
        if (parent != null && !to.contains(str(parent, "mobile"))) {
            to.add(str(parent, "mobile"));
        }
        to.remove(operator);
        JsonObject post = feed.deepCopy();
        post.addProperty("nickName", nickname(s, str(feed, "mobile")));
        for (String user : to) {
            JsonObject n = new JsonObject();
            n.addProperty("to", user);
            // the post without Base64 padding: the app's reader drops a value holding "="
            n.addProperty("body", Xmpp.EXT + "|||type=9|||subtype=" + subtype
                    + "|||post_id=" + str(feed, "id")
                    + "|||post_content=" + java.util.Base64.getEncoder().withoutPadding().encodeToString(
                    post.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8))
                    + "|||operator=" + operator + "|||optime=" + System.currentTimeMillis());
            n.addProperty("id", Xmpp.notice("900", user, str(n, "body")));
            s.list("circle_notices").add(n);
        }
    }

    // -------------------------------------------------------------------- helpers

    /** The first record of the array whose field has the value, or null. */
    static JsonObject find(JsonArray array, String field, String value) {
        for (JsonElement e : array == null ? new JsonArray() : array) {
            if (e.isJsonObject() && value != null && value.equals(Backend.str(e.getAsJsonObject().get(field)))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static boolean follows(Store s, String from, String to) {
        for (JsonElement e : s.list("circle_follows")) {
            JsonObject f = e.getAsJsonObject();
            if (str(f, "from").equals(from) && str(f, "to").equals(to)) {
                return true;
            }
        }
        return false;
    }

    static String nickname(Store s, String mobile) {
        JsonObject a = find(s.list("accounts"), "mobile", mobile);
        String name = a == null ? null : Backend.str(a.get("nickname"));
        return name == null || name.isEmpty() ? mobile : name;
    }

    /** {response:{result, object}} */
    static JsonObject wrap(String result, JsonElement object) {
        JsonObject body = new JsonObject();
        body.addProperty("result", result);
        if (object != null) {
            body.add("object", object);
        }
        JsonObject o = new JsonObject();
        o.add("response", body);
        return o;
    }

    static Response circle(String result, JsonElement object) {
        return Response.json(wrap(result, object));
    }

    /** A status answer that repeats the request's id and type, as the v2 circle calls check. */
    static JsonObject echo(Request r, String status, String desc) {
        JsonObject o = Backend.answer(status, desc);
        o.addProperty("id", r.param("id", ""));
        o.addProperty("type", r.type());
        return o;
    }

    static String str(JsonObject o, String key) {
        String v = o == null ? null : Backend.str(o.get(key));
        return v == null ? "" : v;
    }

    static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** A JSON array sent as text (["a","b"]), or a comma list. */
    static List<String> array(String text) {
        List<String> list = new ArrayList<>();
        if (text == null || text.isBlank()) {
            return list;
        }
        if (text.trim().startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
                list.add(e.getAsString());
            }
        } else {
            for (String p : text.split(",")) {
                if (!p.isBlank()) {
                    list.add(p.trim());
                }
            }
        }
        return list;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    // ==================================================================== public accounts

    /** Public accounts of the seed (public_accounts, public_account_industries); follows kept. */
    static final class PublicAccounts {
        static void register(Backend b) {
            Store s = b.store;
            b.type("public_account_industryquery", r -> {
                JsonObject answer = Backend.ok();
                answer.add("industry", s.seed().has("public_account_industries")
                        ? s.seed().getAsJsonArray("public_account_industries") : new JsonArray());
                JsonArray data = new JsonArray();
                String code = r.param("industry_code", "");
                for (JsonElement e : accounts(s)) {
                    if (code.isEmpty() || code.equals(str(e.getAsJsonObject(), "industry_code"))) {
                        data.add(row(s, e.getAsJsonObject(), user(r)));
                    }
                }
                answer.add("data", data);
                return Response.json(answer);
            });
            b.type("public_account_keyquery", r -> {
                JsonObject answer = Backend.ok();
                JsonArray data = new JsonArray();
                String key = r.param("keyword", "");
                for (JsonElement e : accounts(s)) {
                    JsonObject a = e.getAsJsonObject();
                    if (!key.isEmpty() && (str(a, "pubaccount_name").contains(key) || str(a, "pubaccount_desc").contains(key))) {
                        data.add(row(s, a, user(r)));
                    }
                }
                answer.add("data", data);
                return Response.json(answer);
            });
            b.type("public_account_getdetail", r -> {
                JsonObject a = find(accounts(s), "pubaccount_id", r.param("pubaccount_id"));
                if (a == null) {
                    return Response.json(Backend.answer("1", "没有这个公众号"));
                }
                JsonObject answer = row(s, a, user(r));
                JsonObject f = follow(s, user(r), str(a, "pubaccount_id"));
                answer.addProperty("is_receive", f == null ? "0" : str(f, "receive"));
                answer.addProperty("status", "0");
                answer.addProperty("desc", "成功");
                return Response.json(answer);
            });
            b.type("public_account_get", r -> {
                JsonObject answer = Backend.ok();
                JsonArray list = new JsonArray();
                for (JsonElement e : s.list("pa_follows")) {
                    JsonObject f = e.getAsJsonObject();
                    JsonObject a = find(accounts(s), "pubaccount_id", str(f, "id"));
                    if (a != null && str(f, "user").equals(user(r))) {
                        JsonObject o = new JsonObject();
                        o.addProperty("pubaccountid", str(a, "pubaccount_id"));
                        o.addProperty("pubaccountname", str(a, "pubaccount_name"));
                        list.add(o);
                    }
                }
                answer.add("pubaccountinfo", list);
                return Response.json(answer);
            });
            b.type("public_account_model_query", r -> {
                JsonObject a = find(accounts(s), "pubaccount_id", r.param("pubaccountid"));
                if (a == null) {
                    return Response.json(Backend.answer("1", "没有这个公众号"));
                }
                JsonObject answer = Backend.ok();
                answer.addProperty("model", str(a, "model"));
                answer.addProperty("auto_reply_status", str(a, "auto_reply_status"));
                answer.addProperty("menu_status", a.has("menus") ? "1" : "0");
                // whether the account asks for the follower's location: "1" once, "1/N" every N s
                answer.addProperty("report_status", str(a, "report_status"));
                return Response.json(answer);
            });
            b.type("public_account_menuquery", r -> {
                JsonObject a = find(accounts(s), "pubaccount_id", r.param("pubaccountid"));
                JsonObject answer = a == null ? Backend.answer("1", "没有这个公众号") : Backend.ok();
                if (a != null) {
                    answer.add("button", a.has("menus") ? a.get("menus") : new JsonArray());
                }
                return Response.json(answer);
            });
            b.type("public_account_subscrible", r -> {
                String id = r.param("pubaccountid");
                if (find(accounts(s), "pubaccount_id", id) == null) {
                    return Response.json(Backend.answer("1", "没有这个公众号"));
                }
                JsonObject f = follow(s, user(r), id);
                if ("1".equals(r.param("op")) && f == null) {
                    f = new JsonObject();
                    f.addProperty("user", user(r));
                    f.addProperty("id", id);
                    f.addProperty("receive", "1");
                    s.list("pa_follows").add(f);
                } else if ("0".equals(r.param("op")) && f != null) {
                    s.list("pa_follows").remove(f);
                }
                // the user's phones keep their followed list by the subscribe notice (type=21,
                // subtype 1 followed, 2 unfollowed) from 900@
                Xmpp.notice("900", user(r), Xmpp.EXT + "|||type=21|||subtype=" + ("1".equals(r.param("op")) ? "1" : "2")
                        + "|||pubaccount=" + id + "|||pubaccountName=" + str(find(accounts(s), "pubaccount_id", id), "pubaccount_name"));
                return Response.json(Backend.ok());
            });
            b.type("receive_push_message_set", r -> {
                JsonObject f = follow(s, r.param("username"), r.param("pubaccount_id"));
                if (f == null) {
                    return Response.json(Backend.answer("1", "未关注该公众号"));
                }
                f.addProperty("receive", r.param("opt_type"));
                return Response.json(Backend.ok());
            });
            b.type("illegal_report", r -> {
                JsonObject report = new JsonObject();
                for (String k : new String[]{"report_username", "report_id", "report_reason", "content_type"}) {
                    report.addProperty(k, r.param(k, ""));
                }
                report.addProperty("time", now());
                s.list("pa_reports").add(report);
                return Response.json(Backend.ok());
            });
            b.type("public_account_geo_set", r -> {
                JsonObject f = follow(s, user(r), r.param("pubaccountid"));
                if (f != null) {
                    f.addProperty("geo", r.param("open_type"));
                }
                return Response.json(f == null ? Backend.answer("1", "未关注该公众号") : Backend.ok());
            });
            // the accounts' back office: a click menu's event (type=12, the menu's key) is answered
            // with the seed's reply for that key, as a chat message from the account
            b.path("/pubaccount/message", r -> {
                JsonObject a = find(accounts(s), "pubaccount_id", r.param("to"));
                String body = r.param("body", "");
                JsonObject menu = a == null || !body.contains("|||type=12|||") || !body.contains("|||key=") ? null
                        : menu(a.getAsJsonArray("menus"), body.substring(body.indexOf("|||key=") + 7).split("\\|\\|\\|")[0]);
                if (menu != null && menu.has("reply")) {
                    Xmpp.send(r.param("to"), r.param("from"), s.newId(), str(menu, "reply"));
                }
                return Response.json(Backend.ok());
            });
            List<String> ids = new ArrayList<>();
            for (JsonElement e : accounts(s)) {
                ids.add(str(e.getAsJsonObject(), "pubaccount_id"));
            }
            Xmpp.setPublicAccounts(b.url() + "/pubaccount/message", ids);
        }

        /** The click menu with the key among the menus and their sub-menus (sub_button), or null. */
        static JsonObject menu(JsonArray menus, String key) {
            for (JsonElement e : menus == null ? new JsonArray() : menus) {
                JsonObject m = e.getAsJsonObject();
                JsonObject found = key.equals(str(m, "key")) ? m : menu(m.getAsJsonArray("sub_button"), key);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        static JsonArray accounts(Store s) {
            return s.seed().has("public_accounts") ? s.seed().getAsJsonArray("public_accounts") : new JsonArray();
        }

        static String user(Request r) {
            return r.param("username", r.param("fromusername", ""));
        }

        static JsonObject follow(Store s, String user, String id) {
            for (JsonElement e : s.list("pa_follows")) {
                JsonObject f = e.getAsJsonObject();
                if (str(f, "user").equals(user) && str(f, "id").equals(id)) {
                    return f;
                }
            }
            return null;
        }

        static JsonObject row(Store s, JsonObject a, String user) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"pubaccount_id", "pubaccount_name", "pubaccount_image", "pubaccount_desc",
                    "industry_code", "is_auth"}) {
                o.addProperty(k, str(a, k));
            }
            o.addProperty("is_attend", follow(s, user, str(a, "pubaccount_id")) == null ? "0" : "1");
            return o;
        }
    }

    // ==================================================================== lucky packets

    /**
     * The payment platform's side of lucky packets. An order is made for each packet and stays
     * unpaid: nothing here takes a payment, so a packet is never paid out and can't be grabbed.
     * Only a test's own call sets {@link #paysInTests}: then the pay result that the app reports
     * (its Alipay stand-in's, which only a test sets to pay) marks the order paid, the packet goes
     * to the group's members or the person from 900@ (type=1001, subtype 9) and to the sender's
     * own chat in the answer, and members with a bound Alipay account grab their shares.
     */
    public static final class Packets {
        /** Set by a test's own call only: reported pay results are taken as paid. */
        public static volatile boolean paysInTests;
        /** The app's type of a packet for picked members (LuckyPacket.TYPE_SPECIAL). */
        static final String LUCKY_SPECIAL = "2";
        private static final java.util.Random RANDOM = new java.util.Random();

        static void register(Backend b) {
            Store s = b.store;
            b.type("plat_impl_params_sign", r -> {
                JsonObject answer = Backend.ok();
                JsonObject sign = new JsonObject();
                sign.addProperty("sign_status", "0");
                sign.addProperty("sign_biz_params", "app_id=" + r.param("oncon_appid", "") + "&biz_type=" + r.param("sign_biz_type", ""));
                sign.addProperty("sign_str", "auth_user=" + r.param("oncon_userid", "") + "&request=" + s.newId());
                answer.add("impl_sign_res", sign);
                return Response.json(answer);
            });
            b.type("query_oauth_userinfo", r -> oauth(s.map("pay_oauth").getAsJsonObject(r.param("oncon_userid", ""))));
            // the help page (the setting redPacketHelpUrl): the seed's luckypacket_help
            b.path("/h5/luckypacket/help", r -> {
                JsonObject help = s.seed().has("luckypacket_help") ? s.seed().getAsJsonObject("luckypacket_help") : new JsonObject();
                StringBuilder items = new StringBuilder();
                for (JsonElement e : help.has("items") ? help.getAsJsonArray("items") : new JsonArray()) {
                    items.append("<p>").append(e.getAsString()).append("</p>");
                }
                return Merchants.html(str(help, "title"), items.toString());
            });
            b.type("report_oauth_userinfo", r -> {
                // only a platform that signed the user in hands an auth code: none does here
                if (r.param("auth_code", "").isEmpty() || r.param("plat_user_id", "").isEmpty()) {
                    return Response.json(Backend.answer("1", "支付宝授权未完成"));
                }
                JsonObject o = new JsonObject();
                o.addProperty("plat_user_id", r.param("plat_user_id"));
                s.map("pay_oauth").add(r.param("oncon_userid", ""), o);
                return oauth(o);
            });
            b.type("creat_oncon_order", r -> {
                JsonObject biz = r.json != null && r.json.get("oncon_bizinfo") instanceof JsonObject
                        ? r.json.getAsJsonObject("oncon_bizinfo") : new JsonObject();
                JsonObject ntfy = biz.get("ntfy_recv") instanceof JsonObject ? biz.getAsJsonObject("ntfy_recv") : new JsonObject();
                JsonObject c = new JsonObject();
                c.addProperty("couponid", s.newId());
                c.addProperty("order_no", "OD" + s.newId());
                c.addProperty("request_no", "RQ" + s.newId());
                c.addProperty("coupon_sender", r.param("oncon_userid", ""));
                c.addProperty("coupon_type", str(biz, "coupon_type"));
                c.addProperty("amt_type", str(biz, "amt_type"));
                c.addProperty("total_num", str(biz, "total_num"));
                c.addProperty("total_amount", r.param("total_amount", "0"));
                c.addProperty("title", str(biz, "title"));
                c.addProperty("wishing", str(biz, "wishing"));
                c.addProperty("to_type", str(ntfy, "to_type"));
                c.addProperty("to_id", str(ntfy, "to_id"));
                c.add("coupon_recv", biz.get("coupon_recv") instanceof JsonArray ? biz.get("coupon_recv") : new JsonArray());
                c.addProperty("send_time", now());
                c.addProperty("expire_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                        .format(new Date(System.currentTimeMillis() + 24L * 3600 * 1000)));
                c.addProperty("pay_status", "0");
                c.add("payto", new JsonArray());
                s.list("coupons").add(c);
                JsonObject answer = Backend.ok();
                JsonObject order = new JsonObject();
                order.addProperty("request_no", str(c, "request_no"));
                order.addProperty("order_no", str(c, "order_no"));
                answer.add("order_info", order);
                JsonObject res = new JsonObject();
                res.addProperty("couponid", str(c, "couponid"));
                answer.add("biz_res", res);
                JsonObject sign = new JsonObject();
                sign.addProperty("sign_status", "0");
                sign.addProperty("sign_biz_params", "out_trade_no=" + str(c, "order_no"));
                sign.addProperty("sign_str", "out_trade_no=" + str(c, "order_no") + "&total_amount=" + str(c, "total_amount")
                        + "&subject=" + str(c, "title"));
                answer.add("impl_sign_res", sign);
                return Response.json(answer);
            });
            // the platform's pay result: nothing is paid here (unless a test said so), so no check passes
            b.type("plat_impl_res_signcheck", r -> {
                JsonObject c = paysInTests ? paidOrder(s, r) : null;
                if (c == null) {
                    JsonObject answer = Backend.answer("1", "订单未支付");
                    answer.addProperty("signcheck", "1");
                    return Response.json(answer);
                }
                c.addProperty("pay_status", "1");
                c.addProperty("pay_time", now());
                String body = sendMessage(c);
                List<String> to = new ArrayList<>();
                if ("0".equals(str(c, "to_type"))) {
                    to.add(str(c, "to_id"));
                } else if (s.map("im_groups").get(str(c, "to_id")) instanceof JsonObject) {
                    to.addAll(Im.all(s.map("im_groups").getAsJsonObject(str(c, "to_id"))));
                }
                to.remove(str(c, "coupon_sender"));
                for (String user : to) {
                    Xmpp.notice("900", user, body);
                }
                // the sender's own chat takes the packet from the answer
                JsonObject msg = new JsonObject();
                msg.addProperty("sendTime", str(c, "pay_time"));
                msg.addProperty("msgId", "coupon" + str(c, "couponid"));
                msg.addProperty("sender", str(c, "coupon_sender"));
                msg.addProperty("receiver", str(c, "to_id"));
                msg.addProperty("body", body);
                JsonArray msgs = new JsonArray();
                msgs.add(msg);
                JsonObject res = new JsonObject();
                res.add("couponsend_ntfymsg", msgs);
                JsonObject answer = Backend.ok();
                answer.addProperty("signcheck", "0");
                answer.add("biz_res", res);
                return Response.json(answer);
            });
            b.type("query_coupon_detail", r -> {
                JsonObject c = find(s.list("coupons"), "couponid", r.param("couponid"));
                return Response.json(c == null ? Backend.answer("1", "没有这个红包")
                        : detail(c, r.param("oncon_userid", ""), Backend.ok()));
            });
            b.type("coupon_disburse", r -> {
                JsonObject c = find(s.list("coupons"), "couponid", r.param("couponid"));
                if (c == null) {
                    return Response.json(Backend.answer("1", "没有这个红包"));
                }
                String me = r.param("coupon_recv", r.param("oncon_userid", ""));
                if (!"1".equals(str(c, "pay_status"))) {
                    return Response.json(detail(c, me, Backend.answer("1", "红包未支付，无法领取")));
                }
                if (!s.map("pay_oauth").has(me)) {
                    return Response.json(detail(c, me, Backend.answer("1", "没有绑定支付宝账号")));
                }
                JsonArray payto = c.getAsJsonArray("payto");
                if (find(payto, "userid", me) != null) {
                    return Response.json(detail(c, me, Backend.answer("1", "已经领过这个红包")));
                }
                if (!mayGrab(s, c, me)) {
                    return Response.json(detail(c, me, Backend.answer("1", "这个红包不是发给你的")));
                }
                int left = parseInt(str(c, "total_num"), 0) - payto.size();
                if (left <= 0) {
                    return Response.json(detail(c, me, Backend.answer("1", "红包已经领完了")));
                }
                long rest = cents(str(c, "total_amount"));
                for (JsonElement e : payto) {
                    rest -= cents(str(e.getAsJsonObject(), "amount"));
                }
                long share = rest;
                if (left > 1 && "1".equals(str(c, "amt_type"))) {
                    // random: at least a cent, at most twice the mean of what is left, a cent for each after
                    long most = Math.min(2 * rest / left, rest - (left - 1));
                    share = most <= 1 ? 1 : 1 + (long) (RANDOM.nextDouble() * most);
                } else if (left > 1) {
                    share = cents(str(c, "total_amount")) / parseInt(str(c, "total_num"), 1);
                }
                JsonObject paid = new JsonObject();
                paid.addProperty("userid", me);
                paid.addProperty("amount", String.format(Locale.ROOT, "%.2f", share / 100.0));
                paid.addProperty("pay_time", now());
                paid.addProperty("pay_status", "1");
                payto.add(paid);
                return Response.json(detail(c, me, Backend.ok()));
            });
            b.type("query_my_coupon", r -> {
                String me = r.param("oncon_userid", "");
                boolean received = "2".equals(r.param("query_type"));
                JsonArray list = new JsonArray();
                double total = 0;
                for (JsonElement e : s.list("coupons")) {
                    JsonObject c = e.getAsJsonObject();
                    JsonObject paid = find(c.getAsJsonArray("payto"), "userid", me);
                    if (received ? paid != null : str(c, "coupon_sender").equals(me)) {
                        JsonObject o = new JsonObject();
                        for (String k : new String[]{"couponid", "coupon_type", "coupon_sender", "title"}) {
                            o.addProperty(k, str(c, k));
                        }
                        o.addProperty("coupon_sendtime", str(c, "send_time"));
                        o.addProperty("coupon_pay_status", str(c, "pay_status"));
                        o.addProperty("coupon_pay_amount", paid == null ? "0" : str(paid, "amount"));
                        o.addProperty("coupon_pay_num", String.valueOf(c.getAsJsonArray("payto").size()));
                        o.addProperty("coupon_total_num", str(c, "total_num"));
                        o.addProperty("coupon_total_amount", str(c, "total_amount"));
                        total += Double.parseDouble(received ? str(paid, "amount") : "1".equals(str(c, "pay_status")) ? str(c, "total_amount") : "0");
                        list.add(o);
                    }
                }
                JsonObject answer = Backend.ok();
                String key = received ? "coupon_received" : "coupon_send";
                answer.add(key, list);
                answer.addProperty(received ? "coupon_total_received" : "coupon_total_send", String.valueOf(list.size()));
                answer.addProperty(received ? "coupon_total_received_amount" : "coupon_total_send_amount", String.format(Locale.ROOT, "%.2f", total));
                return Response.json(answer);
            });
        }

        static Response oauth(JsonObject o) {
            JsonObject answer = Backend.ok();
            for (String k : new String[]{"plat_user_id", "plat_user_nickname", "plat_user_mobile", "plat_user_avatar"}) {
                answer.addProperty(k, str(o, k));
            }
            return Response.json(answer);
        }

        /** The packet's detail with the share of ME (the one who asks) as pay_amount. */
        static JsonObject detail(JsonObject c, String me, JsonObject answer) {
            for (String k : new String[]{"send_time", "expire_time", "title", "wishing", "total_amount", "total_num", "pay_status"}) {
                answer.addProperty(k, str(c, k));
            }
            JsonObject mine = find(c.getAsJsonArray("payto"), "userid", me);
            answer.addProperty("sys_alert", "1".equals(str(c, "pay_status")) ? "" : "红包未支付");
            answer.addProperty("pay_num", String.valueOf(c.getAsJsonArray("payto").size()));
            answer.addProperty("pay_amount", mine == null ? "0" : str(mine, "amount"));
            answer.addProperty("pay_cost_time", "");
            answer.addProperty("pay_time", str(mine, "pay_time"));
            answer.add("payto", c.getAsJsonArray("payto"));
            return answer;
        }

        /**
         * The unpaid order of the sender that the reported Alipay result names (the order string
         * it paid, out_trade_no=…), when the result says paid (9000); else null.
         */
        static JsonObject paidOrder(Store s, Request r) {
            JsonObject result;
            try {
                result = JsonParser.parseString(new String(java.util.Base64.getDecoder().decode(
                        r.param("plat_impl_res", "")), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                return null;
            }
            java.util.regex.Matcher order = java.util.regex.Pattern.compile("out_trade_no=([^&\"]+)").matcher(str(result, "result"));
            JsonObject c = order.find() ? find(s.list("coupons"), "order_no", order.group(1)) : null;
            boolean paid = "2".equals(r.param("sign_biz_type")) && "9000".equals(str(result, "resultStatus"));
            return paid && c != null && "0".equals(str(c, "pay_status"))
                    && str(c, "coupon_sender").equals(r.param("oncon_userid", "")) ? c : null;
        }

        /** The packet's notice as the app reads it (LuckyPacketMsgDealer.parseSendMessage). */
        static String sendMessage(JsonObject c) {
            List<String> recv = new ArrayList<>();
            for (JsonElement e : c.getAsJsonArray("coupon_recv")) {
                recv.add(e.getAsString());
            }
            // what each gets when the shares are fixed (amt_type 2), else the whole amount
            String amount = "2".equals(str(c, "amt_type")) ? String.format(Locale.ROOT, "%.2f",
                    cents(str(c, "total_amount")) / 100.0 / Math.max(1, parseInt(str(c, "total_num"), 1))) : str(c, "total_amount");
            StringBuilder body = new StringBuilder(Xmpp.EXT + "|||type=1001|||subtype=9");
            String[][] fields = {{"couponid", str(c, "couponid")}, {"order_no", str(c, "order_no")},
                    {"coupon_type", str(c, "coupon_type")}, {"coupon_sender", str(c, "coupon_sender")},
                    {"coupon_recv", String.join(",", recv)}, {"ntfy_recv_type", str(c, "to_type")},
                    {"ntfy_recv", str(c, "to_id")}, {"title", str(c, "title")}, {"wishing", str(c, "wishing")},
                    {"sys_alert", ""}, {"send_time", str(c, "send_time")}, {"expire_time", str(c, "expire_time")},
                    {"coupon_amount", amount}};
            for (String[] f : fields) {
                body.append("|||").append(f[0]).append('=').append(f[1]);
            }
            return body.toString();
        }

        /** Whom the packet is for: the person, the picked members (special), else the group's members. */
        static boolean mayGrab(Store s, JsonObject c, String me) {
            if ("0".equals(str(c, "to_type"))) {
                return me.equals(str(c, "to_id"));
            }
            if (LUCKY_SPECIAL.equals(str(c, "coupon_type"))) {
                for (JsonElement e : c.getAsJsonArray("coupon_recv")) {
                    if (me.equals(e.getAsString())) {
                        return true;
                    }
                }
                return false;
            }
            JsonElement g = s.map("im_groups").get(str(c, "to_id"));
            return g instanceof JsonObject && Im.all(g.getAsJsonObject()).contains(me);
        }

        static long cents(String yuan) {
            try {
                return Math.round(Double.parseDouble(yuan) * 100);
            } catch (RuntimeException e) {
                return 0;
            }
        }
    }

    // ==================================================================== merchants and the mall

    /** Merchants of the seed (merchants) with the reviews users add; the mall (mall_categories, mall_goods). */
    static final class Merchants {
        static void register(Backend b) {
            Store s = b.store;
            b.type("get_all_companies", r -> {
                String me = r.param("mobile", r.param("fromusername", ""));
                String name = r.param("enter_name", "");
                List<JsonObject> found = new ArrayList<>();
                for (JsonElement e : merchants(s)) {
                    JsonObject m = e.getAsJsonObject();
                    boolean joined = followers(s, m).contains(new JsonPrimitive(me));
                    if (("1".equals(r.param("is_join")) ? joined : true)
                            && (name.isEmpty() || str(m, "enter_name").contains(name) || str(m, "enter_simple_name").contains(name))
                            && match(m, "enter_cate_code", r) && match(m, "enter_prov_code", r) && match(m, "enter_city_code", r)) {
                        found.add(m);
                    }
                }
                int pageNo = Math.max(1, parseInt(r.param("page_no"), 1));
                JsonArray list = new JsonArray();
                for (int i = (pageNo - 1) * PAGE; i < found.size() && i < pageNo * PAGE; i++) {
                    JsonObject o = info(s, r, found.get(i), null, null);
                    o.addProperty("is_attention", followers(s, found.get(i)).contains(new JsonPrimitive(me)) ? "1" : "0");
                    list.add(o);
                }
                JsonObject answer = Backend.ok();
                answer.add("enterlist", list);
                return Response.json(answer);
            });
            // a user follows a merchant ("1") or stops ("0"): its followers are the seed's members, then what users set
            b.type("m1_set_company_attention", r -> {
                JsonObject m = find(merchants(s), "enter_code", r.param("enter_code"));
                if (m == null || r.param("mobile", "").isEmpty()) {
                    return Response.json(Backend.answer("2", "参数错误"));
                }
                JsonArray followers = followers(s, m);
                JsonPrimitive me = new JsonPrimitive(r.param("mobile"));
                followers.remove(me);
                if ("1".equals(r.param("attention_type"))) {
                    followers.add(me);
                }
                s.map("merchant_followers").add(str(m, "enter_code"), followers);
                return Response.json(Backend.ok());
            });
            b.type("busi_get_company_detail", r -> {
                JsonObject m = find(merchants(s), "enter_code", r.param("enter_code"));
                if (m == null) {
                    return Response.json(Backend.answer("1", "没有这个商家"));
                }
                JsonObject answer = Backend.ok();
                answer.add("info", info(s, r, m, r.param("longitude"), r.param("latitude")));
                return Response.json(answer);
            });
            b.type("busi_get_company_menus", r -> {
                JsonObject m = find(merchants(s), "enter_code", r.param("enter_code"));
                if (m == null) {
                    return Response.json(Backend.answer("1", "没有这个商家"));
                }
                JsonObject info = new JsonObject();
                info.addProperty("enter_code", str(m, "enter_code"));
                info.add("menus", m.has("menus") ? withServer(m.get("menus"), r) : new JsonArray());
                JsonObject answer = Backend.ok();
                answer.add("info", info);
                return Response.json(answer);
            });
            b.type("busi_get_discussions", r -> {
                String code = r.param("enter_code", "");
                String me = r.param("mobile", "");
                JsonArray list = new JsonArray();
                JsonObject mine = null;
                for (JsonObject d : reviews(s, code)) {
                    JsonObject o = d.deepCopy();
                    if ("1".equals(str(d, "isanonymous"))) {
                        o.addProperty("user_name", "匿名用户");
                        o.remove("mobile");
                    }
                    list.add(o);
                    mine = str(d, "mobile").equals(me) ? d : mine;
                }
                int size = Math.max(1, parseInt(r.param("page_size"), PAGE));
                int from = (Math.max(1, parseInt(r.param("page_no"), 1)) - 1) * size;
                JsonArray page = new JsonArray();
                for (int i = from; i < list.size() && i < from + size; i++) {
                    page.add(list.get(i));
                }
                JsonObject answer = Backend.ok();
                // the user's own score, 0 before a review (the screen drops a page whose score is no number)
                answer.addProperty("is_discussed", mine == null ? "0" : "1");
                answer.addProperty("discuss_score", mine == null ? "0" : str(mine, "score"));
                answer.add("discusslist", page);
                return Response.json(answer);
            });
            b.type("busi_add_discuss", r -> {
                String code = r.param("enter_code", "");
                if (find(merchants(s), "enter_code", code) == null) {
                    return Response.json(Backend.answer("1", "没有这个商家"));
                }
                JsonObject d = new JsonObject();
                d.addProperty("id", s.newId());
                d.addProperty("enter_code", code);
                d.addProperty("mobile", r.param("mobile", ""));
                d.addProperty("user_name", nickname(s, r.param("mobile", "")));
                d.addProperty("score", r.param("score", "5"));
                d.addProperty("grade", r.param("score", "5"));
                d.addProperty("title", r.param("title", ""));
                d.addProperty("content", r.param("content", ""));
                d.addProperty("isanonymous", r.param("isanonymous", "0"));
                d.addProperty("create_date", now());
                s.list("merchant_discussions").add(d);
                return Response.json(Backend.ok());
            });
            // a merchant's pages (its share address, its menus): made from what the seed says of it
            b.path("/h5/merchant/", r -> {
                String[] parts = r.path.substring("/h5/merchant/".length()).split("/");
                JsonObject m = find(merchants(s), "enter_code", parts[0]);
                if (m == null) {
                    return Response.status(404, "没有这个商家");
                }
                if (r.path.endsWith(".png")) {
                    // its advertising pictures: a plain placeholder, a colour for each
                    java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(360, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
                    java.awt.Graphics2D g = img.createGraphics();
                    g.setColor(java.awt.Color.getHSBColor((r.path.hashCode() & 0xff) / 255f, 0.5f, 0.85f));
                    g.fillRect(0, 0, 360, 120);
                    g.dispose();
                    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                    javax.imageio.ImageIO.write(img, "png", out);
                    return Response.bytes("image/png", out.toByteArray());
                }
                String title = str(m, "enter_name");
                for (JsonElement e : m.has("menus") ? m.getAsJsonArray("menus") : new JsonArray()) {
                    if (str(e.getAsJsonObject(), "url").endsWith(r.path)) {
                        title += " · " + str(e.getAsJsonObject(), "name");
                    }
                }
                return html(title, "<p>" + str(m, "enter_description") + "</p><p>" + str(m, "enter_address")
                        + "</p><p>" + str(m, "enter_phone") + "</p>");
            });
            // the mall (MallApi: mallUrl + cgi-bin/...), its goods pages and the user's orders
            b.path("/shop/cgi-bin/categorylist", r -> {
                JsonArray list = new JsonArray();
                for (JsonElement e : seedList(s, "mall_categories")) {
                    JsonObject c = e.getAsJsonObject();
                    if (str(c, "app_id").equals(r.param("app_id", "")) && str(c, "pid").equals(r.param("pid", ""))) {
                        list.add(c);
                    }
                }
                JsonObject answer = Backend.ok();
                answer.add("categorylist", list);
                return Response.json(answer);
            });
            b.path("/shop/cgi-bin/goodslistc", r -> goods(s, r, g -> "all".equals(r.param("category_id"))
                    || str(g, "category_id").equals(r.param("category_id", ""))));
            b.path("/shop/cgi-bin/goodslistgm", r -> goods(s, r, g -> str(g, "name").contains(r.param("goods_name", ""))));
            b.path("/shop/goods/gid", r -> {
                JsonObject g = find(seedList(s, "mall_goods"), "id", r.param("id"));
                return g == null ? Response.status(404, "没有这件商品")
                        : html(str(g, "name"), "<p>价格：￥" + str(g, "price") + "</p><p>" + str(g, "desc") + "</p>");
            });
            b.path("/shop/orderlist/my", r -> {
                StringBuilder rows = new StringBuilder();
                for (JsonElement e : s.list("mall_orders")) {
                    JsonObject o = e.getAsJsonObject();
                    if (str(o, "mobile").equals(r.param("mobile", "")) && str(o, "app_id").equals(r.param("app_id", ""))) {
                        rows.append("<li>").append(str(o, "goods_name")).append(" ￥").append(str(o, "amount"))
                                .append(" ").append(str(o, "status")).append("</li>");
                    }
                }
                return html("我的订单", rows.length() == 0 ? "<p>暂无订单</p>" : "<ul>" + rows + "</ul>");
            });
        }

        static boolean match(JsonObject m, String key, Request r) {
            String want = r.param(key, "");
            return want.isEmpty() || want.equals(str(m, key));
        }

        /** Who follows the merchant: the seed's members until a user changes it (kept in merchant_followers). */
        static JsonArray followers(Store s, JsonObject m) {
            JsonObject kept = s.map("merchant_followers");
            JsonElement list = kept.has(str(m, "enter_code")) ? kept.get(str(m, "enter_code")) : m.get("members");
            return list == null ? new JsonArray() : list.getAsJsonArray().deepCopy();
        }

        static JsonArray merchants(Store s) {
            return seedList(s, "merchants");
        }

        static JsonArray seedList(Store s, String key) {
            return s.seed().has(key) ? s.seed().getAsJsonArray(key) : new JsonArray();
        }

        static List<JsonObject> reviews(Store s, String code) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonArray table : new JsonArray[]{seedList(s, "merchant_reviews"), s.list("merchant_discussions")}) {
                for (JsonElement e : table) {
                    if (str(e.getAsJsonObject(), "enter_code").equals(code)) {
                        list.add(e.getAsJsonObject());
                    }
                }
            }
            list.sort((a, c) -> str(c, "create_date").compareTo(str(a, "create_date")));
            return list;
        }

        /** The merchant as EnterData, its score from the reviews, its distance from (lng, lat) when given. */
        static JsonObject info(Store s, Request r, JsonObject m, String lng, String lat) {
            JsonObject o = withServer(m, r).getAsJsonObject();
            o.remove("members");
            List<JsonObject> reviews = reviews(s, str(m, "enter_code"));
            o.addProperty("enter_score", score(reviews));
            o.addProperty("enter_score_count", String.valueOf(reviews.size()));
            try {
                double la1 = Math.toRadians(Double.parseDouble(lat));
                double la2 = Math.toRadians(Double.parseDouble(str(m, "enter_location_latitude")));
                double dlo = Math.toRadians(Double.parseDouble(lng) - Double.parseDouble(str(m, "enter_location_longitude")));
                double km = 6371 * Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dlo)));
                o.addProperty("enter_location_distance", km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.ROOT, "%.1fkm", km));
            } catch (RuntimeException e) {
                o.addProperty("enter_location_distance", "");
            }
            return o;
        }

        /** The mean of the reviews' scores, "0" with none. */
        static String score(List<JsonObject> reviews) {
            double sum = 0;
            for (JsonObject d : reviews) {
                sum += parseInt(str(d, "score"), 0);
            }
            return reviews.isEmpty() ? "0" : String.format(Locale.ROOT, "%.1f", sum / reviews.size());
        }

        /** A copy of seed JSON with "${server}" replaced by this server's address. */
        static JsonElement withServer(JsonElement e, Request r) {
            return JsonParser.parseString(e.toString().replace("${server}", r.backend.url()));
        }

        static Response goods(Store s, Request r, java.util.function.Predicate<JsonObject> test) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : seedList(s, "mall_goods")) {
                JsonObject g = e.getAsJsonObject();
                if (str(g, "app_id").equals(r.param("app_id", "")) && test.test(g)) {
                    found.add(g);
                }
            }
            int count = Math.max(1, parseInt(r.param("count"), PAGE));
            int from = (Math.max(1, parseInt(r.param("start_page"), 1)) - 1) * count;
            JsonArray list = new JsonArray();
            for (int i = from; i < found.size() && i < from + count; i++) {
                list.add(found.get(i));
            }
            JsonObject answer = Backend.ok();
            answer.add("goodslist", list);
            return Response.json(answer);
        }

        static Response html(String title, String body) {
            return Response.text("text/html;charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
        }
    }
}
