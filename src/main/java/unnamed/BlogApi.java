/*
 * Posts, shares and reads blog feeds over a JSON service. Each request method builds a JSON body,
 * sends it with the inherited request(url, body) call to a URL from OnconServiceClient.buildUrl,
 * and reads the reply into a ServiceResult whose code and data slots carry the outcome. putBlog,
 * shareBlog, getSchoolBlogs and getMyBlogs pick a path from LogTags version strings: either
 * FriendCircleApi or one of the request methods here. The two feed readers walk the same nested
 * reply (response, result, object, result array) and map each entry into a BlogItem with location,
 * photos, comments and likes. The grouped reader then buckets the items by a formatted date label
 * and sorts the buckets. The request methods catch their own parse errors and return the
 * ServiceResult as filled so far.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.UI_ActivityLocationInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields of its own. The inherited context is read by the configuration lookup, the
 * date-label formatter and the FriendCircleApi fallbacks, and getRequestId and request also come
 * from BaseApi.
 */
public class BlogApi extends BaseApi {

    /**
     * Hands the Context to BaseApi; the methods below reach it as the inherited field context.
     */
    public BlogApi(Context context) {
        super(context);
    }

    /**
     * Sends a blog entry to put_user_blog at version 2.0 with the caller's strings as given and
     * the visibility int as text. The reply is read from response.result into the result code, and
     * no data is ever attached on this path. If the reply is empty, or lacks response or result,
     * the ServiceResult goes back as constructed.
     */
    public ServiceResult putUserBlog(String phone, String content, String streams,
                                     int authorityBlog, String resType, String clubId, HashMap<String, CompanyData> orgArrHashMap) {

        // Created before the outer try so that it can be returned whichever step below fails.
        ServiceResult result = new ServiceResult();
        try {

            JSONObject requestJson = new JSONObject();
            // A failure while adding these basic fields is only logged, because the requestJson
            // object survives this inner block. The method still adds companylist and sends
            // whatever fields were put before the failure.
            try {
                requestJson.put("source", "android");
                requestJson.put("version", "2.0");
                requestJson.put("phone", phone);
                requestJson.put("content", content);
                requestJson.put("streams", streams);
                requestJson.put("type", resType);
                // clubId is passed through StringUtils.toSafeString before it is put, unlike the
                // other string fields.
                requestJson.put("clubId", StringUtils.toSafeString(clubId));
                // Concatenating with an empty string turns the int into its decimal text, so 1 is
                // sent as the JSON string "1" and not as a number.
                requestJson.put("authorityBlog", authorityBlog + "");
            } catch (Exception e) {
                Logger.error(AppConfig.logTag, e.getMessage(), e);
            }

            // A null or empty map sends companylist as the empty string. Otherwise it is a JSON
            // array of enterCode values serialized to text, so companies with codes A and B give
            // the string ["A","B"] and not a nested array. The array order follows HashMap key
            // iteration, which has no defined order.
            if (null == orgArrHashMap || orgArrHashMap.size() <= 0) {
                requestJson.put("companylist", "");
            } else {
                JSONArray jsarray = new JSONArray();
                for (String orgKey : orgArrHashMap.keySet()) {
                    // orgKey is already a String, so toString returns the same key. Entries whose
                    // CompanyData value is null are skipped and add nothing to the array.
                    CompanyData orgData = orgArrHashMap.get(orgKey.toString());
                    if (null != orgData) {
                        jsarray.put(orgData.enterCode);
                    }
                }
                requestJson.put("companylist", jsarray.toString());
            }

            // The service name and version in the URL pair with the "2.0" version field placed in
            // the body above.
            String url = OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl,
                    "put_user_blog", "2.0");
            String strreq = requestJson.toString();
            // A null or empty reply makes TextUtils.isEmpty true, so parsing is skipped and the
            // result keeps no code.
            String returnStr = request(url, strreq);
            if (!TextUtils.isEmpty(returnStr)) {
                // The reply is expected as {"response":{"result":code}}. isNull is true both for a
                // missing key and for JSON null, so either case leaves the code unset.
                JSONObject resultJson = JsonUtils.parseObject(returnStr);
                if (!resultJson.isNull("response")) {
                    JSONObject responseJson = JsonUtils.getJsonObject(resultJson, "response");
                    if (!responseJson.isNull("result")) {
                        result.setCode(responseJson.getString("result"));
                    }
                }
            }
        } catch (JSONException e) {
            // Reached by a JSONException from the companylist puts or from reading the reply. The
            // method then returns with whatever code was set before it.
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Sends a blog to circle_put_user_blog at version 3.0 inside a request envelope (id, action,
     * type). Unlike putUserBlog, it can carry videos and a nested locationDetail object. It reads
     * status and feedId from the top level of the reply instead of from a nested response object.
     */
    public ServiceResult putCircleBlog(String phone, String content, String streams,
                                       String videos, int authorityBlog, String resType, String clubId, HashMap<String, CompanyData> orgArrHashMap, UI_ActivityLocationInfo locationInfo) {

        // Returned as is when the reply is empty or a JSONException escapes the reply parsing
        // below.
        ServiceResult result = new ServiceResult();
        try {

            JSONObject requestJson = new JSONObject();
            try {
                // The envelope id comes from BaseApi's getRequestId; action and type mark the body
                // as a put_user_blog request.
                requestJson.put("id", getRequestId());
                requestJson.put("action", "request");
                requestJson.put("source", "android");
                requestJson.put("version", "3.0");
                requestJson.put("type", "put_user_blog");
                requestJson.put("phone", phone);
                // title is always the empty string, since the method has no title parameter.
                requestJson.put("title", "");
                requestJson.put("content", content);
                // TextUtils.isEmpty is also true for null, so a null or "" streams value leaves
                // the key out of the body entirely instead of sending an empty string. The same
                // holds for videos just below.
                if (!TextUtils.isEmpty(streams))
                    requestJson.put("streams", streams);
                // The resource type goes under resType here, because in this envelope the type key
                // already holds the operation name put_user_blog. putUserBlog sends it under type
                // instead.
                requestJson.put("resType", resType);
                requestJson.put("clubId", StringUtils.toSafeString(clubId));
                requestJson.put("authorityBlog", authorityBlog + "");
                if (!TextUtils.isEmpty(videos))
                    requestJson.put("videos", videos);

                // locationDetail is a nested JSON object, not a string, and a null locationInfo
                // omits the key. The four names written here are the same four that the feed
                // readers below read back from each entry's locationDetail.
                if (locationInfo != null) {
                    JSONObject locationInfoJsonObject = new JSONObject();
                    locationInfoJsonObject.put("longitude", locationInfo.longitude);
                    locationInfoJsonObject.put("latitude", locationInfo.latitude);
                    locationInfoJsonObject.put("locationContent",
                            locationInfo.locationContent);
                    locationInfoJsonObject.put("locationImg",
                            locationInfo.locationImg);
                    requestJson.put("locationDetail", locationInfoJsonObject);
                }
            } catch (Exception e) {
                // Anything thrown while the envelope or location is being filled is logged and
                // swallowed. The body is then still sent with the fields put up to that point.
                Logger.error(AppConfig.logTag, e.getMessage(), e);
            }

            // Built the same way as in putUserBlog: the empty string when there are no companies,
            // otherwise the enterCode array serialized to text, with null entries skipped.
            if (null == orgArrHashMap || orgArrHashMap.size() <= 0) {
                requestJson.put("companylist", "");
            } else {
                JSONArray jsarray = new JSONArray();
                for (String orgKey : orgArrHashMap.keySet()) {
                    CompanyData orgData = orgArrHashMap.get(orgKey.toString());
                    if (null != orgData) {
                        jsarray.put(orgData.enterCode);
                    }
                }
                requestJson.put("companylist", jsarray.toString());
            }

            String strreq = requestJson.toString();
            // The URL names the circle endpoint at version 3.0, while the body's own type field
            // still names put_user_blog.
            String url = OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl,
                    "circle_put_user_blog", "3.0");
            String returnStr = request(url, strreq);
            if (!TextUtils.isEmpty(returnStr)) {
                JSONObject resultJson = JsonUtils.parseObject(returnStr);
                // The top-level status becomes the code. When status is missing or JSON null, the
                // code stays unset even if a feedId is present.
                if (!resultJson.isNull("status")) {
                    result.setCode(resultJson.getString("status"));
                }
                // feedId is wrapped as the single element of a one-element Object array, so a
                // caller reads the new feed's id as data element 0, a String.
                if (!resultJson.isNull("feedId")) {
                    result.setData(new Object[]{resultJson.getString("feedId")});
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * share blog
     */
    public ServiceResult shareBlog(
            String phone, String icon, String shareContent, String myContent, String shareType,
            String link, String location, int authorityBlog, HashMap<String, CompanyData> orgArrHashMap) {

        // With LogTags.shareBlogVersion equal to "1.0", the share goes to
        // FriendCircleApi.shareToFriends, which receives neither authorityBlog nor the company
        // map. Any other value goes to shareUserBlog with every argument. equals is called on the
        // LogTags field, so that field must not be null.
        if (LogTags.shareBlogVersion.equals("1.0")) {
            // A new FriendCircleApi is created for each call, with an empty anonymous
            // ApiConfigListener, and its ServiceResult is returned unchanged.
            return new FriendCircleApi(context, new ApiCallbackHolder.ApiConfigListener() {
            }).shareToFriends(phone, icon, shareContent, myContent, shareType, link, location);
        } else {
            return shareUserBlog(phone, icon, shareContent, myContent, shareType, link, location, authorityBlog, orgArrHashMap);
        }
    }

    /**
     * share blog through the user blog service
     */
    public ServiceResult shareUserBlog(String phone, String icon, String shareContent,
                                       String myContent, String shareType, String link, String location,
                                       int authorityBlog, HashMap<String, CompanyData> orgArrHashMap) {

        // Unlike the other request methods, all field puts sit inside one try here. Null strings
        // are replaced with "" so that each of those keys is present in the body.
        ServiceResult result = new ServiceResult();
        try {

            JSONObject requestJson = new JSONObject();
            requestJson.put("source", "android");
            requestJson.put("version", "2.0");
            requestJson.put("phone", phone == null ? "" : phone);
            requestJson.put("icon", icon == null ? "" : icon);
            requestJson.put("shareContent", shareContent == null ? "" : shareContent);
            requestJson.put("myContent", myContent == null ? "" : myContent);
            // shareType is the only string put without a null guard. org.json's put removes the
            // key when the value is null, so a null shareType leaves the key out rather than
            // sending "".
            requestJson.put("shareType", shareType);
            requestJson.put("link", link == null ? "" : link);
            requestJson.put("location", location == null ? "" : location);
            requestJson.put("authorityBlog", authorityBlog + "");

            // Same companylist rule as the post methods: "" for no companies, else the text of the
            // enterCode array.
            if (null == orgArrHashMap || orgArrHashMap.size() <= 0) {
                requestJson.put("companylist", "");
            } else {
                JSONArray jsarray = new JSONArray();
                for (String orgKey : orgArrHashMap.keySet()) {
                    CompanyData orgData = orgArrHashMap.get(orgKey.toString());
                    if (null != orgData) {
                        jsarray.put(orgData.enterCode);
                    }
                }
                requestJson.put("companylist", jsarray.toString());
            }

            String strreq = requestJson.toString();
            String url = OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl,
                    "share_user_blog", "2.0");
            // The reply uses the same response.result envelope as putUserBlog.
            String returnStr = request(url, strreq);
            if (!TextUtils.isEmpty(returnStr)) {
                JSONObject resultJson = JsonUtils.parseObject(returnStr);
                if (!resultJson.isNull("response")) {
                    JSONObject responseJson = JsonUtils.getJsonObject(resultJson, "response");
                    if (!responseJson.isNull("result")) {
                        result.setCode(responseJson.getString("result"));
                        // The code is stored for any result, but data is attached only when the
                        // result is exactly "0" and response.object is neither JSON null nor
                        // empty. A caller can therefore see success with no object.
                        if ("0".equals(responseJson.getString("result"))) {
                            if (!responseJson.isNull("object")
                                    && !TextUtils.isEmpty(responseJson.getString("object"))) {
                                // As with feedId in putCircleBlog, the object string is the single
                                // element of the data array.
                                result.setData(new Object[]{responseJson.getString("object")});
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // JSONException is caught first. The broader Exception clause below also catches
            // runtime failures from the request or from parsing, so no Exception leaves this
            // method and the partly filled result is returned.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * put blog
     */
    public ServiceResult putBlog(String phone, String content, String streams,
                                 String videos, int authorityBlog, String resType,
                                 String clubId, HashMap<String, CompanyData> orgArrHashMap,
                                 UI_ActivityLocationInfo locationInfo) {

        // LogTags.putBlogVersion "2.0" routes to putUserBlog, which takes no videos or location,
        // so those two arguments are dropped on that path. Every other value goes to putCircleBlog
        // with all arguments.
        if (LogTags.putBlogVersion.equals("2.0")) {
            return putUserBlog(phone, content, streams, authorityBlog, resType, clubId, orgArrHashMap);
        } else {
            return putCircleBlog(phone, content, streams, videos, authorityBlog, resType,
                    clubId, orgArrHashMap, locationInfo);
        }
    }

    /**
     * get school blogs
     */
    public ServiceResult getSchoolBlogs(String phone, String pageNo, String readTime, int pageSize) {

        // With getBlogVersion "1.0", the follower feed comes from FriendCircleApi. Otherwise the
        // flat circle reader is called with scope school and resType blog. sort and tag are passed
        // as "", which the reader treats as absent, so neither key is sent. This path returns
        // BlogItem entries, not groups.
        if (LogTags.getBlogVersion.equals("1.0")) {
            return new FriendCircleApi(context, new ApiCallbackHolder.ApiConfigListener() {
            }).getFollowerFeeds(phone, pageNo, readTime, pageSize);
        } else {
            return getCircleBlogs(phone, pageNo, readTime, pageSize, "school", "blog", "", "");
        }
    }

    public ServiceResult getMyBlogs(String phone, String pageNo, String readTime, int pageSize) {

        // Shares the getBlogVersion switch with getSchoolBlogs. On the other path it asks for
        // scope my through the grouped reader, so the page holds BlogGroup entries bucketed by
        // date label and not bare BlogItem entries.
        if (LogTags.getBlogVersion.equals("1.0")) {
            return new FriendCircleApi(context, new ApiCallbackHolder.ApiConfigListener() {
            }).getMyFeeds(phone, pageNo, readTime, pageSize);
        } else {
            return getCircleBlogsGrouped(phone, pageNo, readTime, pageSize, "my", "blog", "", "");
        }
    }

    /**
     * get circle blogs
     */
    public ServiceResult getCircleBlogs(String phone, String pageNo, String readTime, int pageSize,
                                        String scope, String resType, String sort, String tag) {
        // Requests one page from circle_get_user_blog at version 4.0. On result "0" with a
        // non-empty array, it returns a BlogPage of BlogItem in reply order as the single data
        // element. phone names the user whose blogs are wanted; myphone below is the bound number
        // of the signed-in account.
        ServiceResult result = new ServiceResult();
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("id", getRequestId());
            requestJson.put("action", "request");
            requestJson.put("source", "android");
            requestJson.put("type", "get_user_blog");
            requestJson.put("version", "4.0");
            requestJson.put("phone", phone); //请求用户手机号
            // myphone comes from the AccountData singleton, not from any argument, so it is always
            // the current account's bound number.
            requestJson.put("myphone", AccountData.getInstance().getBindphonenumber());
            requestJson.put("pageNo", pageNo);
            // pageSize is sent as text, so 20 becomes "20"; pageNo and readTime pass through as
            // given.
            requestJson.put("pageSize", String.valueOf(pageSize));
            requestJson.put("readTime", readTime);//请求blog基本时间的字符串
            // Each of the four optional filters is omitted when null or empty, so callers pass ""
            // to mean no filter.
            if (!TextUtils.isEmpty(scope))
                requestJson.put("scope", scope);
            if (!TextUtils.isEmpty(resType))
                requestJson.put("resType", resType);//请求对象类型
            if (!TextUtils.isEmpty(sort))
                requestJson.put("sort", sort); //排序分类
            if (!TextUtils.isEmpty(tag))
                requestJson.put("tag", tag); //分类
            // appId is read from the app configuration under friendcircle.appid through the
            // inherited context.
            requestJson.put("appId", AppConfigUtil.getValue(context, "friendcircle.appid"));

            String str = requestJson.toString();
            String url = OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl,
                    "circle_get_user_blog", "4.0");
            String result_circle = request(url, str);
            // An empty reply returns the result as constructed, with no code or data.
            if (!StringUtils.isEmpty(result_circle)) {
                JSONObject response_circle = JsonUtils.parseObject(result_circle);

                // Besides isNull, the text check rejects a value that is the literal string
                // "null". getString renders JSON null as "null", so both a JSON null and a quoted
                // null string count as absent.
                if (!response_circle.isNull("response") && !"null".equalsIgnoreCase(response_circle.getString("response"))) {
                    JSONObject object_circle = JsonUtils.getJsonObject(response_circle, "response");
                    if (!object_circle.isNull("result") && !"null".equalsIgnoreCase(object_circle.getString("result"))) {
                        // Only the exact string "0" counts as success. The code is set before the
                        // object is read, so a JSONException later in parsing, such as a missing
                        // object key, leaves code "0" with no data attached.
                        if (("0").equals(object_circle.getString("result"))) {
                            result.setCode("0");
                            // getString throws when object is missing, which ends the method
                            // through the JSONException handler. A JSON null object reads as
                            // "null" and is skipped, leaving code "0" without a page.
                            if (!object_circle.getString("object").equalsIgnoreCase("null")) {
                                JSONObject j = JsonUtils.getJsonObject(object_circle, "object");
                                // The inner object must also carry a result key. When that key is
                                // JSON null, the item array is skipped in the same way.
                                if (!j.getString("result").equalsIgnoreCase("null")) {
                                    JSONArray group_array = null;
                                    group_array = JsonUtils.getJsonArray(j, "result");
                                    if (group_array != null) {
                                        // An empty array also leaves data unset, so callers see
                                        // code "0" with no page, the same as when object or its
                                        // result is null.
                                        if (group_array.length() > 0) {
                                            BlogPage page = new BlogPage();

                                            ArrayList<BlogItem> items = new ArrayList<BlogItem>();
                                            BlogItem item = null;

                                            JSONObject jo = null;
                                            // Each array element must be a JSON object, or
                                            // getJSONObject throws. Because the page is attached
                                            // only after this loop, one bad entry discards the
                                            // whole page.
                                            for (int a = 0; a < group_array.length(); a++) {
                                                item = new BlogItem();

                                                jo = group_array.getJSONObject(a);
                                                // Each scalar key maps to "" when missing or JSON
                                                // null, so the string fields set here are not null
                                                // afterwards. getString renders numeric values as
                                                // text, for example a numeric id 42 as "42".
                                                item.id = jo.isNull("id") ? "" : jo.getString("id");
                                                item.resId = jo.isNull("resId") ? "" : jo.getString("resId");
                                                item.resType = jo.isNull("resType") ? "" : jo.getString("resType");
                                                item.title = jo.isNull("title") ? "" : jo.getString("title");
                                                item.userId = jo.isNull("userId") ? "" : jo.getString("userId");
                                                item.nickName = jo.isNull("nickName") ? "" : jo.getString("nickName");
                                                item.source = jo.isNull("source") ? "" : jo.getString("source");
                                                item.mobile = jo.isNull("mobile") ? "" : jo.getString("mobile");
                                                item.createTime = jo.isNull("createTime") ? "" : jo.getString("createTime");
                                                item.detail = jo.isNull("detail") ? "" : jo.getString("detail");
                                                // These copy already-read values into second fields:
                                                // content from detail, time and createTimeText from
                                                // createTime, and ownerMobile from mobile. They must
                                                // follow the reads above, or they would copy values
                                                // that are not yet set.
                                                item.content = item.detail; item.time = item.createTimeText = item.createTime; item.ownerMobile = item.mobile;
                                                item.likeNum = jo.isNull("likeNum") ? "" : jo.getString("likeNum");
                                                item.singer = jo.isNull("singer") ? "" : jo.getString("singer");
                                                item.commentNum = jo.isNull("commentNum") ? "" : jo.getString("commentNum");
                                                // placeName takes the plain location string.
                                                // item.location is the structured object built later
                                                // from the separate locationDetail key.
                                                item.placeName = jo.isNull("location") ? "" : jo.getString("location");
                                                item.link = jo.isNull("link") ? "" : jo.getString("link");
                                                // shareUrl repeats link, and videoUrl below likewise
                                                // repeats videos.
                                                item.shareUrl = item.link;
                                                item.icon = jo.isNull("icon")
                                                        ? ""
                                                        : jo.getString("icon");
                                                item.shareContent = jo.isNull("shareContent") ? "" : jo.getString("shareContent");
                                                item.shareType = jo.isNull("shareType") ? "" : jo.getString("shareType");
                                                item.postType = jo.isNull("postType") ? "" : jo.getString("postType");
                                                item.type = jo.isNull("type") ? "" : jo.getString("type");
                                                item.tag = jo.isNull("tag") ? "" : jo.getString("tag");
                                                item.videos = jo.isNull("videos") ? "" : jo.getString("videos"); item.videoUrl = item.videos;
                                                item.songs = jo.isNull("songs") ? "" : jo.getString("songs");
                                                item.startTime = jo.isNull("startTime") ? "" : jo.getString("startTime");
                                                item.endTime = jo.isNull("endTime") ? "" : jo.getString("endTime");

                                                // locationDetail is read only when present and not
                                                // the string "null". JsonUtils.getJsonObject may
                                                // still yield null, which is checked, and in that
                                                // case item.location is left unassigned.
                                                if (!jo.isNull("locationDetail") && !"null".equalsIgnoreCase(jo.getString("locationDetail"))) { //定位信息
                                                    JSONObject ja = JsonUtils.getJsonObject(jo, "locationDetail");
                                                    if (ja != null) {
                                                        UI_ActivityLocationInfo location = new UI_ActivityLocationInfo();
                                                        location.longitude = ja.isNull("longitude")
                                                                ? ""
                                                                : ja.getString("longitude");
                                                        location.latitude = ja.isNull("latitude")
                                                                ? ""
                                                                : ja.getString("latitude");
                                                        location.locationContent = ja.isNull("locationContent")
                                                                ? ""
                                                                : ja.getString("locationContent");
                                                        location.locationImg = ja.isNull("locationImg")
                                                                ? ""
                                                                : ja.getString("locationImg");
                                                        item.location = location;
                                                    }
                                                }

                                                // The photoList keys small, mid and src map to
                                                // small, medium and source. One list is built and
                                                // assigned to both photos and images, so both fields
                                                // point at the same list object. An absent or empty
                                                // array leaves both fields unassigned.
                                                if (!jo.isNull("photoList") && !"null".equalsIgnoreCase(jo.getString("photoList"))) {
                                                    JSONArray ja = JsonUtils.getJsonArray(jo, "photoList");
                                                    JSONObject j2;
                                                    if (ja != null) {
                                                        if (ja.length() > 0) {
                                                            ArrayList<AdvertiseImage> temp_as = new ArrayList<AdvertiseImage>();
                                                            for (int c = 0; c < ja.length(); c++) {
                                                                j2 = ja.getJSONObject(c);
                                                                AdvertiseImage as = new AdvertiseImage();
                                                                as.small = j2.isNull("small")
                                                                        ? ""
                                                                        : j2.getString("small");
                                                                as.medium = j2.isNull("mid")
                                                                        ? ""
                                                                        : j2.getString("mid");
                                                                as.source = j2.isNull("src")
                                                                        ? ""
                                                                        : j2.getString("src");
                                                                temp_as.add(as);
                                                            }
                                                            item.photos = temp_as;
                                                            item.images = temp_as;
                                                        }
                                                    }
                                                }

                                                // Each commentList entry becomes a BlogComment, with
                                                // every field defaulting to "" when its key is
                                                // missing or JSON null. An empty array leaves
                                                // item.comments unassigned.
                                                if (!jo.isNull("commentList") && !"null".equalsIgnoreCase(jo.getString("commentList"))) {
                                                    JSONArray jcom = JsonUtils.getJsonArray(jo, "commentList");
                                                    JSONObject jRecom;
                                                    if (jcom != null) {
                                                        if (jcom.length() > 0) {
                                                            ArrayList<BlogComment> temp_com = new ArrayList<BlogComment>();
                                                            for (int d = 0; d < jcom.length(); d++) {
                                                                jRecom = jcom.getJSONObject(d);
                                                                BlogComment data = new BlogComment();
                                                                data.id = jRecom.isNull("id")
                                                                        ? ""
                                                                        : jRecom.getString("id");
                                                                data.type = jRecom.isNull("type")
                                                                        ? ""
                                                                        : jRecom.getString("type");
                                                                data.content = jRecom.isNull("content")
                                                                        ? ""
                                                                        : jRecom.getString("content");
                                                                data.source = jRecom.isNull("source")
                                                                        ? ""
                                                                        : jRecom.getString("source");
                                                                data.userId = jRecom.isNull("userId")
                                                                        ? ""
                                                                        : jRecom.getString("userId");
                                                                data.mobile = jRecom.isNull("mobile")
                                                                        ? ""
                                                                        : jRecom.getString("mobile");
                                                                data.commentTopicEntity = jRecom.isNull("commentTopicEntity")
                                                                        ? ""
                                                                        : jRecom.getString("commentTopicEntity");
                                                                data.createTime = jRecom.isNull("createTime")
                                                                        ? ""
                                                                        : jRecom.getString("createTime");
                                                                data.resId = jRecom.isNull("resId")
                                                                        ? ""
                                                                        : jRecom.getString("resId");
                                                                data.resUserId = jRecom.isNull("resUserId")
                                                                        ? ""
                                                                        : jRecom.getString("resUserId");
                                                                data.topicId = jRecom.isNull("topicId")
                                                                        ? ""
                                                                        : jRecom.getString("topicId");
                                                                data.toUserId = jRecom.isNull("toUserId")
                                                                        ? ""
                                                                        : jRecom.getString("toUserId");
                                                                data.resType = jRecom.isNull("resType")
                                                                        ? ""
                                                                        : jRecom.getString("resType");
                                                                data.parentId = jRecom.isNull("parentId")
                                                                        ? ""
                                                                        : jRecom.getString("parentId");
                                                                data.dynamicType = jRecom.isNull("dynamicType")
                                                                        ? ""
                                                                        : jRecom.getString("dynamicType");
                                                                data.feedId = jRecom.isNull("feedId")
                                                                        ? ""
                                                                        : jRecom.getString("feedId");
                                                                data.toMobile = jRecom.isNull("toMobile")
                                                                        ? ""
                                                                        : jRecom.getString("toMobile");
                                                                // time mirrors createTime, and replyMobile mirrors
                                                                // toMobile. replyId is "0" when toMobile is empty,
                                                                // which includes a missing key turned into "" above,
                                                                // and "1" when a target number is present.
                                                                data.time = data.createTime; data.replyMobile = data.toMobile; data.replyId = StringUtils.isEmpty(data.toMobile) ? "0" : "1";
                                                                temp_com.add(data);
                                                            }
                                                            item.comments = temp_com;
                                                        }
                                                    }
                                                }

                                                // Each feedLikeUserList entry becomes a BlogLike.
                                                // The like's own id is stored in upId, not id.
                                                if (!jo.isNull("feedLikeUserList") && !"null".equalsIgnoreCase(jo.getString("feedLikeUserList"))) {
                                                    JSONArray jlike = JsonUtils.getJsonArray(jo, "feedLikeUserList");
                                                    JSONObject jlikeo;
                                                    if (jlike != null) {
                                                        if (jlike.length() > 0) {
                                                            ArrayList<BlogLike> temp_like = new ArrayList<BlogLike>();
                                                            for (int e = 0; e < jlike.length(); e++) {
                                                                jlikeo = jlike.getJSONObject(e);
                                                                BlogLike data = new BlogLike();
                                                                data.upId = jlikeo.isNull("id")
                                                                        ? ""
                                                                        : jlikeo.getString("id");
                                                                data.userId = jlikeo.isNull("userId")
                                                                        ? ""
                                                                        : jlikeo.getString("userId");
                                                                data.feedId = jlikeo.isNull("feedId")
                                                                        ? ""
                                                                        : jlikeo.getString("feedId");
                                                                data.nickname = jlikeo.isNull("nickname")
                                                                        ? ""
                                                                        : jlikeo.getString("nickname");
                                                                data.createTime = jlikeo.isNull("createTime")
                                                                        ? ""
                                                                        : jlikeo.getString("createTime");
                                                                // The chained assignment gives mobile and phone the
                                                                // same value, read from the like's phone key.
                                                                data.mobile = data.phone = jlikeo.isNull("phone")
                                                                        ? ""
                                                                        : jlikeo.getString("phone");
                                                                temp_like.add(data);
                                                            }
                                                            item.likes = temp_like;
                                                        }
                                                    }
                                                }
                                                // Items are appended in reply order; this reader
                                                // does no sorting.
                                                items.add(item);
                                            }

                                            // The raw List cast hands the item list to setList
                                            // without a generic type check.
                                            page.setList((List) items);
                                            result.setData(new Object[]{page});
                                        }
                                    }
                                }
                            }
                        } else {
                            // A result other than "0" is stored as the code with no data, which
                            // lets callers tell a service error from an empty success.
                            result.setCode(object_circle.getString("result"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Any JSONException from the request body or from reply parsing is printed and logged,
            // and the result keeps whatever was set before it.
            e.printStackTrace();
            Logger.log(AppConfig.logTag, e.toString());
        }
        return result;
    }


    /**
     * get circle blogs grouped
     */
    public ServiceResult getCircleBlogsGrouped(String phone, String pageNo, String readTime,
                                               int pageSize, String scope, String resType, String sort, String tag) {
        // Builds the same request as getCircleBlogs and maps each entry into a BlogItem the same
        // way. Instead of a flat list, it returns a BlogPage of BlogGroup, one group per formatted
        // date label. The two readers share no helper, so a mapping change made in one does not
        // reach the other.
        ServiceResult result = new ServiceResult();
        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("id", getRequestId());
            requestJson.put("action", "request");
            requestJson.put("source", "android");
            requestJson.put("type", "get_user_blog");
            requestJson.put("version", "4.0");
            requestJson.put("phone", phone); //请求用户手机号
            // As in the flat reader, myphone is the signed-in account's bound number and not the
            // phone argument.
            requestJson.put("myphone", AccountData.getInstance().getBindphonenumber());
            requestJson.put("pageNo", pageNo);
            requestJson.put("pageSize", String.valueOf(pageSize));
            requestJson.put("readTime", readTime);//请求blog基本时间的字符串
            if (!TextUtils.isEmpty(scope))
                requestJson.put("scope", scope);
            if (!TextUtils.isEmpty(resType))
                requestJson.put("resType", resType);//请求对象类型
            if (!TextUtils.isEmpty(sort))
                requestJson.put("sort", sort); //排序分类
            if (!TextUtils.isEmpty(tag))
                requestJson.put("tag", tag); //分类
            requestJson.put("appId", AppConfigUtil.getValue(context, "friendcircle.appid"));

            String str = requestJson.toString();
            String url = OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl,
                    "circle_get_user_blog", "4.0");
            String result_circle = request(url, str);
            if (!StringUtils.isEmpty(result_circle)) {
                JSONObject response_circle = JsonUtils.parseObject(result_circle);
                if (!response_circle.isNull("response") && !"null".equalsIgnoreCase(response_circle.getString("response"))) {
                    JSONObject object_circle = JsonUtils.getJsonObject(response_circle, "response");
                    if (!object_circle.isNull("result") && !"null".equalsIgnoreCase(object_circle.getString("result"))) {
                        // The code becomes "0" before the object is read, so any later parse
                        // failure still reports success without a page.
                        if (("0").equals(object_circle.getString("result"))) {
                            result.setCode("0");

                            if (!object_circle.getString("object").equalsIgnoreCase("null")) {

                                JSONObject j = JsonUtils.getJsonObject(object_circle, "object");

                                if (!j.getString("result").equalsIgnoreCase("null")) {
                                    JSONArray group_array = null;
                                    group_array = JsonUtils.getJsonArray(j, "result");
                                    if (group_array != null) {
                                        if (group_array.length() > 0) {
                                            BlogPage page = new BlogPage();

                                            // A LinkedHashMap keeps the labels in first-seen
                                            // order. The group sort below replaces that order, but
                                            // groups whose times compare equal keep it.
                                            LinkedHashMap<String, ArrayList<BlogItem>> blogMap = new LinkedHashMap<String, ArrayList<BlogItem>>();

                                            BlogItem item = null;
                                            JSONObject jo = null;
                                            for (int a = 0; a < group_array.length(); a++) {
                                                item = new BlogItem();
                                                jo = group_array.getJSONObject(a);
                                                // This field mapping, and the location, photo,
                                                // comment and like blocks that follow, match
                                                // getCircleBlogs key for key.
                                                item.id = jo.isNull("id") ? "" : jo.getString("id");
                                                item.resId = jo.isNull("resId") ? "" : jo.getString("resId");
                                                item.resType = jo.isNull("resType") ? "" : jo.getString("resType");
                                                item.title = jo.isNull("title") ? "" : jo.getString("title");
                                                item.userId = jo.isNull("userId") ? "" : jo.getString("userId");
                                                item.nickName = jo.isNull("nickName") ? "" : jo.getString("nickName");
                                                item.source = jo.isNull("source") ? "" : jo.getString("source");
                                                item.mobile = jo.isNull("mobile") ? "" : jo.getString("mobile");
                                                item.createTime = jo.isNull("createTime") ? "" : jo.getString("createTime");
                                                item.detail = jo.isNull("detail") ? "" : jo.getString("detail");
                                                item.content = item.detail; item.time = item.createTimeText = item.createTime; item.ownerMobile = item.mobile;
                                                item.likeNum = jo.isNull("likeNum") ? "" : jo.getString("likeNum");
                                                item.singer = jo.isNull("singer") ? "" : jo.getString("singer");
                                                item.commentNum = jo.isNull("commentNum") ? "" : jo.getString("commentNum");
                                                item.placeName = jo.isNull("location") ? "" : jo.getString("location");
                                                item.link = jo.isNull("link") ? "" : jo.getString("link");
                                                item.shareUrl = item.link;
                                                item.icon = jo.isNull("icon")
                                                        ? ""
                                                        : jo.getString("icon");
                                                item.shareContent = jo.isNull("shareContent") ? "" : jo.getString("shareContent");
                                                item.shareType = jo.isNull("shareType") ? "" : jo.getString("shareType");
                                                item.postType = jo.isNull("postType") ? "" : jo.getString("postType");
                                                item.type = jo.isNull("type") ? "" : jo.getString("type");
                                                item.tag = jo.isNull("tag") ? "" : jo.getString("tag");
                                                item.videos = jo.isNull("videos") ? "" : jo.getString("videos"); item.videoUrl = item.videos;
                                                item.songs = jo.isNull("songs") ? "" : jo.getString("songs");
                                                item.startTime = jo.isNull("startTime") ? "" : jo.getString("startTime");
                                                item.endTime = jo.isNull("endTime") ? "" : jo.getString("endTime");

                                                if (!jo.isNull("locationDetail") && !"null".equalsIgnoreCase(jo.getString("locationDetail"))) { //定位信息
                                                    JSONObject ja = JsonUtils.getJsonObject(jo, "locationDetail");
                                                    if (ja != null) {
                                                        UI_ActivityLocationInfo location = new UI_ActivityLocationInfo();
                                                        location.longitude = ja.isNull("longitude")
                                                                ? ""
                                                                : ja.getString("longitude");
                                                        location.latitude = ja.isNull("latitude")
                                                                ? ""
                                                                : ja.getString("latitude");
                                                        location.locationContent = ja.isNull("locationContent")
                                                                ? ""
                                                                : ja.getString("locationContent");
                                                        location.locationImg = ja.isNull("locationImg")
                                                                ? ""
                                                                : ja.getString("locationImg");
                                                        item.location = location;
                                                    }
                                                }

                                                if (!jo.isNull("photoList") && !"null".equalsIgnoreCase(jo.getString("photoList"))) {
                                                    JSONArray ja = JsonUtils.getJsonArray(jo, "photoList");
                                                    JSONObject j2;
                                                    if (ja != null) {
                                                        if (ja.length() > 0) {
                                                            ArrayList<AdvertiseImage> temp_as = new ArrayList<AdvertiseImage>();
                                                            for (int c = 0; c < ja.length(); c++) {
                                                                j2 = ja.getJSONObject(c);
                                                                AdvertiseImage as = new AdvertiseImage();
                                                                as.small = j2.isNull("small")
                                                                        ? ""
                                                                        : j2.getString("small");
                                                                as.medium = j2.isNull("mid")
                                                                        ? ""
                                                                        : j2.getString("mid");
                                                                as.source = j2.isNull("src")
                                                                        ? ""
                                                                        : j2.getString("src");
                                                                temp_as.add(as);
                                                            }
                                                            item.photos = temp_as;
                                                            item.images = temp_as;
                                                        }
                                                    }
                                                }

                                                if (!jo.isNull("commentList") && !"null".equalsIgnoreCase(jo.getString("commentList"))) {
                                                    JSONArray jcom = JsonUtils.getJsonArray(jo, "commentList");
                                                    JSONObject jRecom;
                                                    if (jcom != null) {
                                                        if (jcom.length() > 0) {
                                                            ArrayList<BlogComment> temp_com = new ArrayList<BlogComment>();
                                                            for (int d = 0; d < jcom.length(); d++) {
                                                                jRecom = jcom.getJSONObject(d);
                                                                BlogComment data = new BlogComment();
                                                                data.id = jRecom.isNull("id")
                                                                        ? ""
                                                                        : jRecom.getString("id");
                                                                data.type = jRecom.isNull("type")
                                                                        ? ""
                                                                        : jRecom.getString("type");
                                                                data.content = jRecom.isNull("content")
                                                                        ? ""
                                                                        : jRecom.getString("content");
                                                                data.source = jRecom.isNull("source")
                                                                        ? ""
                                                                        : jRecom.getString("source");
                                                                data.userId = jRecom.isNull("userId")
                                                                        ? ""
                                                                        : jRecom.getString("userId");
                                                                data.mobile = jRecom.isNull("mobile")
                                                                        ? ""
                                                                        : jRecom.getString("mobile");
                                                                data.commentTopicEntity = jRecom.isNull("commentTopicEntity")
                                                                        ? ""
                                                                        : jRecom.getString("commentTopicEntity");
                                                                data.createTime = jRecom.isNull("createTime")
                                                                        ? ""
                                                                        : jRecom.getString("createTime");
                                                                data.resId = jRecom.isNull("resId")
                                                                        ? ""
                                                                        : jRecom.getString("resId");
                                                                data.resUserId = jRecom.isNull("resUserId")
                                                                        ? ""
                                                                        : jRecom.getString("resUserId");
                                                                data.topicId = jRecom.isNull("topicId")
                                                                        ? ""
                                                                        : jRecom.getString("topicId");
                                                                data.toUserId = jRecom.isNull("toUserId")
                                                                        ? ""
                                                                        : jRecom.getString("toUserId");
                                                                data.resType = jRecom.isNull("resType")
                                                                        ? ""
                                                                        : jRecom.getString("resType");
                                                                data.parentId = jRecom.isNull("parentId")
                                                                        ? ""
                                                                        : jRecom.getString("parentId");
                                                                data.dynamicType = jRecom.isNull("dynamicType")
                                                                        ? ""
                                                                        : jRecom.getString("dynamicType");
                                                                data.feedId = jRecom.isNull("feedId")
                                                                        ? ""
                                                                        : jRecom.getString("feedId");
                                                                data.toMobile = jRecom.isNull("toMobile")
                                                                        ? ""
                                                                        : jRecom.getString("toMobile");
                                                                data.time = data.createTime; data.replyMobile = data.toMobile; data.replyId = StringUtils.isEmpty(data.toMobile) ? "0" : "1";
                                                                temp_com.add(data);
                                                            }
                                                            item.comments = temp_com;
                                                        }
                                                    }
                                                }

                                                if (!jo.isNull("feedLikeUserList") && !"null".equalsIgnoreCase(jo.getString("feedLikeUserList"))) {
                                                    JSONArray jlike = JsonUtils.getJsonArray(jo, "feedLikeUserList");
                                                    JSONObject jlikeo;
                                                    if (jlike != null) {
                                                        if (jlike.length() > 0) {
                                                            ArrayList<BlogLike> temp_like = new ArrayList<BlogLike>();
                                                            for (int e = 0; e < jlike.length(); e++) {
                                                                jlikeo = jlike.getJSONObject(e);
                                                                BlogLike data = new BlogLike();
                                                                data.upId = jlikeo.isNull("id")
                                                                        ? ""
                                                                        : jlikeo.getString("id");
                                                                data.userId = jlikeo.isNull("userId")
                                                                        ? ""
                                                                        : jlikeo.getString("userId");
                                                                data.feedId = jlikeo.isNull("feedId")
                                                                        ? ""
                                                                        : jlikeo.getString("feedId");
                                                                data.nickname = jlikeo.isNull("nickname")
                                                                        ? ""
                                                                        : jlikeo.getString("nickname");
                                                                data.createTime = jlikeo.isNull("createTime")
                                                                        ? ""
                                                                        : jlikeo.getString("createTime");
                                                                data.mobile = data.phone = jlikeo.isNull("phone")
                                                                        ? ""
                                                                        : jlikeo.getString("phone");
                                                                temp_like.add(data);
                                                            }
                                                            item.likes = temp_like;
                                                        }
                                                    }
                                                }

                                                // createTime must be a numeric string. A missing
                                                // field becomes "", and Long.parseLong throws
                                                // NumberFormatException, which is caught at the end
                                                // of this method like a JSONException.
                                                String time = TimeFormatter.formatDateLabel(context, Long.parseLong(item.createTime));

                                                // Items sharing a label go into one list in reply
                                                // order. Example: entries A, B and C whose
                                                // createTime values format to labels L1, L2 and L1
                                                // give the map {L1: [A, C], L2: [B]}.
                                                if (blogMap.containsKey(time)) {
                                                    blogMap.get(time).add(item);
                                                } else {
                                                    ArrayList<BlogItem> blogItemList = new ArrayList<BlogItem>();
                                                    blogItemList.add(item);
                                                    blogMap.put(time, blogItemList);
                                                }
                                            }

                                            ArrayList<BlogGroup> blogGroupList = new ArrayList<BlogGroup>();

                                            if (blogMap != null && blogMap.size() > 0) {
                                                // key is already a String, so label equals key and
                                                // the lookup returns that bucket.
                                                for (String key : blogMap.keySet()) {
                                                    String label = key.toString();
                                                    ArrayList<BlogItem> blogItemList = blogMap.get(label);
                                                    // Every bucket was created holding one item, so
                                                    // after sorting it always yields a group in the size
                                                    // check below.
                                                    Collections.sort(blogItemList, new BlogItemTimeComparator());  //同一天blog按时间排序

                                                    if (blogItemList != null && blogItemList.size() > 0) {
                                                        BlogGroup blogGroup = new BlogGroup();
                                                        // The group time is taken from whichever item
                                                        // BlogItemTimeComparator places first. Example: a
                                                        // bucket [A, C] sorted to [C, A] takes C's
                                                        // createTime.
                                                        blogGroup.setTime(blogItemList.get(0).createTime); //存放每一组中的第一个blogItem的时间
                                                        blogGroup.setLabel(label);  //存放每一组的时间条件
                                                        blogGroup.setItems(blogItemList);
                                                        blogGroupList.add(blogGroup);
                                                    }
                                                }
                                            }

                                            // Collections.sort is stable, so groups that the
                                            // comparator treats as equal keep their label order
                                            // from blogMap.
                                            Collections.sort(blogGroupList, new BlogGroupComparator()); //按每组第一个blogItem的时间排序


                                            page.setList(blogGroupList);  //将所有的blogGroup放入BlogPage

                                            // The page is the single data element. With an empty
                                            // item array this line is not reached, and the result
                                            // holds code "0" without data.
                                            result.setData(new Object[]{page});
                                        }
                                    }
                                }

                            }
                        } else {
                            // A result other than "0" is stored as the code with no data, as in
                            // the flat reader.
                            result.setCode(object_circle.getString("result"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException from building or parsing is printed and logged, and code "0" may
            // already be set at that point.
            e.printStackTrace();
            Logger.log(AppConfig.logTag, e.toString());
        } catch (NumberFormatException e) {
            // Caught separately from JSONException, with the same handling. Either one discards
            // the whole page, because data is set only after every item has been grouped.
            e.printStackTrace();
            Logger.log(AppConfig.logTag, e.toString());
        }
        return result;
    }

}
