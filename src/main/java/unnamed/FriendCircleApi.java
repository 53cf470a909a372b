/*
 * Client for a friend-circle feed service: each public call builds a map of request fields, signs
 * it with SignUtil, sends it and unpacks the JSON reply into a ServiceResult, a raw JSONObject or
 * a string. Requests go out on one of three paths: sendRequest passes the map to
 * ApiCallbackHolder, requestWithTimeout sends a JSON string through HttpClient with optional
 * encryption and an id/type echo check, and a few methods call HttpClient directly. The two
 * feed-list methods turn each feed item, with its photos, comments, likes and place, into BlogItem
 * objects; getMyFeeds also groups them by a date label. The flags in LogTags pick the 1.0 or 2.0
 * protocol for adding and deleting comments. The constructor builds the only shared state, and
 * nothing reassigns it afterwards.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendCircleApi {

	/**
	 * Transport for the form-style calls; only sendRequest uses it, and it receives requestConfig
	 * again on every call.
	 */
	private ApiCallbackHolder requestClient;
	/**
	 * Checked only by requestWithTimeout, so calls made through sendRequest or straight through
	 * httpClient go out without a connectivity check.
	 */
	protected NetworkInfoHelper networkState;

	/**
	 * Sends a raw byte body; used by requestWithTimeout, addCommentV1 and shareToFriends.
	 */
	private HttpClient httpClient;
	/**
	 * Used for the configured friend-circle app id, for date labels in getMyFeeds and for the
	 * package name sent by getFriendsByPhone.
	 */
	private Context context;

	/**
	 * The same listener is given to the ApiCallbackHolder constructor and to each request call.
	 */
	private ApiCallbackHolder.ApiConfigListener requestConfig;

	public FriendCircleApi(Context appContext, ApiCallbackHolder.ApiConfigListener requestListener) {
		context = appContext;
		requestConfig = requestListener;
		requestClient = new ApiCallbackHolder(requestListener);
		httpClient = new HttpClient();
		networkState = new NetworkInfoHelper(context);
	}

	/**
	 * Returns one of three kinds of value: the localized "address is empty" text for a bad URL
	 * (not JSON), null when the reply is blank or the call threw, or the raw reply text. Callers
	 * only test for blank, so that localized text reaches their JSON parsing.
	 */
	private String sendRequest(String url, Map<String, String> params, int timeOut, String contentType) {
		// A URL equal to this fixed constant counts the same as an empty one.
		if ((TextUtils.isEmpty(url)) || (url.equals("B0q9Mon934TYmffcw9b1FFEJv3E7D3JS"))) {
			return MyApplication.getInstance().getResources().getString(R.string.net_address_is_empty);
		}

		Logger.debug(AppConfig2.logTag, url);
		String responesJson = "";

		try {
			// 请求数据日志
			Logger.debug(LogTags.requestTag, url);
			// Any exception from the transport is dropped here; responesJson keeps its initial ""
			// and the blank check below returns null.
			responesJson = requestClient.request(url, params, timeOut, contentType, requestConfig);
		} catch (Exception e) {
		}

		if (StringUtils.isBlank(responesJson)) {
			return null;
		}

		// Splits the reply into 1000-character pieces for the log, with the piece count rounded
		// up. For example, 2500 characters give 2500 / 1000 + 1 = 3 pieces, [0,1000), [1000,2000)
		// and [2000,2500), each logged as "res:3:i:...". A length of exactly 3000 also gives 3
		// pieces.
		int sizePerGroup = 1000;
		int groupCount;

		if (responesJson.length() % sizePerGroup == 0) {
			groupCount = responesJson.length() / sizePerGroup;
		} else {
			groupCount = responesJson.length() / sizePerGroup + 1;
		}

		// 打印分批输出返回数据
		int i = 0;
		while (i < groupCount) {
			int start = i * sizePerGroup;
			int end = (i + 1) * sizePerGroup;
			// Only the last piece can run past the end, so it is cut back to the string's length
			// to keep substring in range.
			if (end > responesJson.length()) {
				end = responesJson.length();
			}
			Logger.debug(LogTags.requestTag, "res:" + groupCount + ":" + i + ":" + responesJson.substring(start, end));
			i++;
		}

		return responesJson;
	}

	/**
	 * Convenience form that uses a 30000 timeout and a UTF-8 text/plain content type.
	 */
	public String request(String url, String params) {
		return requestWithTimeout(url, params, 30000, "text/plain;charset=UTF-8");
	}

	/**
	 * The steps run in this order: a connectivity check, a URL check, chunked logging of the
	 * request, reading id and type from the request JSON, sending (encrypted when the URL has the
	 * marker), decrypting, chunked logging of the reply, and the echo check. It returns localized
	 * text when offline or when the URL is empty, null on an empty reply, a mismatch or any
	 * exception, and otherwise the plain reply text.
	 */
	public String requestWithTimeout(String url, String params, int timeOut, String contentType) {

		try {
			// The request is refused only when neither mobile data nor Wi-Fi is connected.
			if ((!this.networkState.isMobileConnected()) && (!this.networkState.isWifiConnected())) {
				return MyApplication.getInstance().getResources().getString(R.string.network_disconnection);
			}

			if ((TextUtils.isEmpty(url)) || (url.equals("B0q9Mon934TYmffcw9b1FFEJv3E7D3JS"))) {
				return MyApplication.getInstance().getResources().getString(R.string.net_address_is_empty);
			}

			Logger.debug(AppConfig2.logTag, url);

			int groupBytes = 1000;
			int groupCount;

			// 请求数据日志
			if (params.length() % groupBytes == 0) {
				groupCount = params.length() / groupBytes;
			} else {
				groupCount = params.length() / groupBytes + 1;
			}

			int i = 0;
			while (i < groupCount) {
				int start = i * groupBytes;
				int end = (i + 1) * groupBytes;
				if (end > params.length()) {
					end = params.length();
				}
				Logger.debug(AppConfig2.logTag, "req:" + groupCount + ":" + i + ":" + params.substring(start, end));
				i++;
			}

			// The id and type sent in the request are kept for the echo check after the reply
			// comes back; a missing or JSON-null field becomes "".
			JSONObject requestObj = JsonUtils.parseObject(params);
			String requestId;
			if (requestObj.isNull("id")) {
				requestId = "";
			} else {
				requestId = requestObj.getString("id");
			}

			String requestType;
			if (requestObj.isNull("type")) {
				requestType = "";
			} else {
				requestType = requestObj.getString("type");
			}

			String response;

			// A URL containing "issecurity=true" switches on encryption of the body and decryption
			// of the reply; the same test is repeated for the error log and for decryption below.
			if ((!TextUtils.isEmpty(url)) && (url.indexOf("issecurity=true") != -1)) {
				String encrypted = CryptoUtil.encrypt(params, OnconServiceClient.encryptKey);
				// The encrypted string is encoded with the platform default charset, while the
				// plain branch below uses UTF-8 explicitly.
				response = this.httpClient.send(url, encrypted.getBytes(), timeOut, contentType);
			} else {
				response = this.httpClient.send(url, params.getBytes("UTF-8"), timeOut, contentType);
			}

			if (TextUtils.isEmpty(response)) {
				// The error log for an empty reply is written only for secured URLs; both cases
				// return null.
				if ((!TextUtils.isEmpty(url)) && (url.indexOf("issecurity=true") != -1)) {
					Logger.error(AppConfig2.logTag, requestType + " 类型接口加密响应失败");
				}
				return null;
			}

			if ((!TextUtils.isEmpty(url)) && (url.indexOf("issecurity=true") != -1)) {
				// Decryption runs before the reply is logged and parsed, so the log and the echo
				// check both see the decrypted text.
				response = CryptoUtil.decrypt(response, OnconServiceClient.encryptKey);
			}

			if (response.length() % groupBytes == 0) {
				groupCount = response.length() / groupBytes;
			} else {
				groupCount = response.length() / groupBytes + 1;
			}

			// 打印分批输出返回数据
			i = 0;
			while (i < groupCount) {
				int start = i * groupBytes;
				int end = (i + 1) * groupBytes;
				if (end > response.length()) {
					end = response.length();
				}
				Logger.debug(AppConfig2.logTag, "res:" + groupCount + ":" + i + ":" + response.substring(start, end));
				i++;
			}

			// The echo check is skipped for the m1_contact_server_query type and when the request
			// had no id or no type. For example, a request with id "482913" and type
			// "add_user_comment" passes against a reply with id "482913" and type
			// "ADD_USER_COMMENT", because both compare case-insensitively. A reply with id
			// "100001" returns null, and a reply without id or type throws in getString, which
			// also ends in null.
			if (!"m1_contact_server_query".equals(requestType) && !TextUtils.isEmpty(requestId)
					&& !TextUtils.isEmpty(requestType)) {

				JSONObject responseObj = JsonUtils.parseObject(response);
				String responseId = responseObj.getString("id");
				String responseType = responseObj.getString("type");

				if ((requestId.equalsIgnoreCase(responseId)) && (requestType.equalsIgnoreCase(responseType))) {
					return response;
				}
				return null;
			}

			return response;
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Lists the follower feed for a phone number as a single BlogPage holding a flat list of
	 * BlogItem. The code is set only once response.result is present: "0" on success, otherwise
	 * the server's own value. Data is attached only when the page holds at least one item.
	 */
	public ServiceResult getFollowerFeeds(String phone, String pageNo, String readTime, int pageSize) {
		ServiceResult blogResult = new ServiceResult();
		try {
			Map params = new HashMap();
			params.put("source", "android");
			params.put("version", "1.0");
			params.put("publicKey", "YOUR_PUBLIC_KEY");
			params.put("rtype", "blog");
			params.put("phone", phone);
			params.put("pageNo", pageNo);
			params.put("pageSize", String.valueOf(pageSize));
			params.put("readTime", readTime);
			params.put("isSign", "true");
			params.put("appId", AppConfigUtil.getConfig(context, "friendcircle.appid"));

			// The signature covers every entry put above, appId included; any field added after
			// this line would not be part of it. The sign value itself is then added as one more
			// field.
			String sign = SignUtil.signWithKey(params, "YOUR_SIGN_KEY");
			params.put("sign", sign);

			// The "post" argument goes to ApiCallbackHolder as the content-type parameter.
			String jsonStr = sendRequest(AppConfig2.circleApiBaseUrl + "/feed/list4followerByPhone.json", params, 30000, "post");
			if (!StringUtils.isBlank(jsonStr)) {
				JSONObject responseObj = JsonUtils.parseObject(jsonStr);
				// The expected shape is {"response":{"result":"0","object":{"result":[items]}}}.
				// Each level is rejected both when it is JSON null and when its text is the string
				// "null".
				if ((!responseObj.isNull("response")) && (!"null".equalsIgnoreCase(responseObj.getString("response")))) {
					JSONObject bodyObj = JsonUtils.getJsonObject(responseObj, "response");
					if ((!bodyObj.isNull("result")) && (!"null".equalsIgnoreCase(bodyObj.getString("result")))) {
						if ("0".equals(bodyObj.getString("result"))) {
							blogResult.setCode("0");
							// The code is already "0" at this point, so a missing object key,
							// which makes getString throw, leaves a success code with no data
							// after the catch.
							if (!bodyObj.getString("object").equalsIgnoreCase("null")) {
								JSONObject pageObj = JsonUtils.getJsonObject(bodyObj, "object");
								if (!pageObj.getString("result").equalsIgnoreCase("null")) {
									JSONArray itemArray = JsonUtils.getJsonArray(pageObj, "result");
									// An empty or missing item array also leaves code "0" with no
									// data, so callers must cope with success without a page.
									if ((itemArray != null) && (itemArray.length() > 0)) {
										BlogPage blogPage = new BlogPage();
										ArrayList blogList = new ArrayList();
										for (int i = 0; i < itemArray.length(); i++) {
											BlogItem blogItem = new BlogItem();
											JSONObject blogObj = itemArray.getJSONObject(i);
											// Every scalar field is read the same way: a missing
											// or JSON-null key becomes "".
											blogItem.id = blogObj.isNull("id") ? "" : blogObj.getString("id");
											blogItem.resId = blogObj.isNull("resId") ? "" : blogObj.getString("resId");
											blogItem.resType = blogObj.isNull("resType") ? "" : blogObj.getString("resType");
											blogItem.title = blogObj.isNull("title") ? "" : blogObj.getString("title");
											blogItem.userId = blogObj.isNull("userId") ? "" : blogObj.getString("userId");
											blogItem.nickName = blogObj.isNull("nickName") ? "" : blogObj.getString("nickName");
											blogItem.source = blogObj.isNull("source") ? "" : blogObj.getString("source");
											blogItem.mobile = blogObj.isNull("mobile") ? "" : blogObj.getString("mobile");
											blogItem.createTime = blogObj.isNull("createTime") ? "" : blogObj.getString("createTime");
											blogItem.detail = blogObj.isNull("detail") ? "" : blogObj.getString("detail");
											// The display fields are copies: content from detail,
											// time from createTime and ownerMobile from mobile.
											blogItem.content = blogItem.detail; blogItem.time = blogItem.createTime; blogItem.ownerMobile = blogItem.mobile;
											blogItem.likeNum = blogObj.isNull("likeNum") ? "" : blogObj.getString("likeNum");
											blogItem.singer = blogObj.isNull("singer") ? "" : blogObj.getString("singer");
											blogItem.commentNum = blogObj.isNull("commentNum") ? "" : blogObj.getString("commentNum");
											// The server's "location" string becomes placeName,
											// and placeOf combines it with any locationDetail
											// object into the location field.
											blogItem.placeName = blogObj.isNull("location") ? "" : blogObj.getString("location");
											blogItem.location = placeOf(blogObj, blogItem.placeName);
											blogItem.link = blogObj.isNull("link") ? "" : blogObj.getString("link");
											blogItem.shareUrl = blogItem.link;
											blogItem.icon = blogObj.isNull("icon") ? "" : blogObj.getString("icon");
											blogItem.shareContent = blogObj.isNull("shareContent") ? "" : blogObj.getString("shareContent");
											// The share title and image reuse shareContent and
											// icon, the same way shareUrl reuses link above.
											blogItem.shareTitle = blogItem.shareContent; blogItem.shareImage = blogItem.icon;
											blogItem.shareType = blogObj.isNull("shareType") ? "" : blogObj.getString("shareType");
											blogItem.postType = blogObj.isNull("postType") ? "" : blogObj.getString("postType");
											blogItem.type = blogObj.isNull("type") ? "" : blogObj.getString("type");
											// The photo list maps the server keys small, mid and
											// src onto small, medium and source. When the list is
											// absent or empty, images is never assigned.
											if ((!blogObj.isNull("photoList"))
													&& (!"null".equalsIgnoreCase(blogObj.getString("photoList")))) {
												JSONArray imgArray = JsonUtils.getJsonArray(blogObj, "photoList");
												if ((imgArray != null) && (imgArray.length() > 0)) {
													ArrayList imgList = new ArrayList();
													for (int j = 0; j < imgArray.length(); j++) {
														JSONObject imgObj = imgArray.getJSONObject(j);
														AdvertiseImage image = new AdvertiseImage();
														image.small = imgObj.isNull("small") ? "" : imgObj.getString("small");
														image.medium = imgObj.isNull("mid") ? "" : imgObj.getString("mid");
														image.source = imgObj.isNull("src") ? "" : imgObj.getString("src");
														imgList.add(image);
													}
													blogItem.images = imgList;
												}
											}

											if ((!blogObj.isNull("commentList"))
													&& (!"null".equalsIgnoreCase(blogObj.getString("commentList")))) {
												JSONArray commentArray = JsonUtils.getJsonArray(blogObj, "commentList");
												if ((commentArray != null) && (commentArray.length() > 0)) {
													ArrayList commentList = new ArrayList();
													for (int k = 0; k < commentArray.length(); k++) {
														JSONObject commentObj = commentArray.getJSONObject(k);
														BlogComment blogItemComment = new BlogComment();
														blogItemComment.id = commentObj.isNull("id") ? "" : commentObj.getString("id");
														blogItemComment.type = commentObj.isNull("type") ? "" : commentObj.getString("type");
														blogItemComment.content = commentObj.isNull("content") ? "" : commentObj
																.getString("content");
														blogItemComment.source = commentObj.isNull("source") ? "" : commentObj
																.getString("source");
														blogItemComment.userId = commentObj.isNull("userId") ? "" : commentObj
																.getString("userId");
														blogItemComment.mobile = commentObj.isNull("mobile") ? "" : commentObj
																.getString("mobile");
														blogItemComment.commentTopicEntity = commentObj.isNull("commentTopicEntity") ? ""
																: commentObj.getString("commentTopicEntity");
														blogItemComment.createTime = commentObj.isNull("createTime") ? "" : commentObj
																.getString("createTime");
														blogItemComment.resId = commentObj.isNull("resId") ? "" : commentObj
																.getString("resId");
														blogItemComment.resUserId = commentObj.isNull("resUserId") ? "" : commentObj
																.getString("resUserId");
														blogItemComment.topicId = commentObj.isNull("topicId") ? "" : commentObj
																.getString("topicId");
														blogItemComment.toUserId = commentObj.isNull("toUserId") ? "" : commentObj
																.getString("toUserId");
														blogItemComment.resType = commentObj.isNull("resType") ? "" : commentObj
																.getString("resType");
														blogItemComment.parentId = commentObj.isNull("parentId") ? "" : commentObj
																.getString("parentId");
														blogItemComment.dynamicType = commentObj.isNull("dynamicType") ? ""
																: commentObj.getString("dynamicType");
														blogItemComment.feedId = commentObj.isNull("feedId") ? "" : commentObj
																.getString("feedId");
														blogItemComment.toMobile = commentObj.isNull("toMobile") ? "" : commentObj
																.getString("toMobile");
														// replyId is "0" when StringUtils.isEmpty reports
														// toMobile as empty, and "1" otherwise; replyMobile
														// and time are copies of toMobile and createTime.
														blogItemComment.time = blogItemComment.createTime; blogItemComment.replyMobile = blogItemComment.toMobile; blogItemComment.replyId = StringUtils.isEmpty(blogItemComment.toMobile) ? "0" : "1";

														commentList.add(blogItemComment);
													}
													blogItem.comments = commentList;
												}
											}

											if ((!blogObj.isNull("feedLikeUserList"))
													&& (!"null".equalsIgnoreCase(blogObj.getString("feedLikeUserList")))) {
												JSONArray likeArray = JsonUtils.getJsonArray(blogObj, "feedLikeUserList");
												if ((likeArray != null) && (likeArray.length() > 0)) {
													ArrayList likeList = new ArrayList();
													for (int k = 0; k < likeArray.length(); k++) {
														JSONObject likeObj = likeArray.getJSONObject(k);
														BlogLike likeItem = new BlogLike();
														likeItem.upId = likeObj.isNull("id") ? "" : likeObj.getString("id");
														likeItem.userId = likeObj.isNull("userId") ? "" : likeObj.getString("userId");
														likeItem.feedId = likeObj.isNull("feedId") ? "" : likeObj.getString("feedId");
														likeItem.nickname = likeObj.isNull("nickname") ? "" : likeObj.getString("nickname");
														likeItem.createTime = likeObj.isNull("createTime") ? "" : likeObj
																.getString("createTime");
														// The one "phone" value fills both mobile and phone
														// on the like entry; the server's "id" becomes upId.
														likeItem.mobile = likeItem.phone = likeObj.isNull("phone") ? "" : likeObj.getString("phone");

														likeList.add(likeItem);
													}
													blogItem.likes = likeList;
												}
											}
											blogList.add(blogItem);
										}
										blogPage.setItems(blogList);
										blogResult.setData(new Object[] { blogPage });
									}
								}
							}
						} else {
							// Any non-zero result is passed through as the code, with no data.
							blogResult.setCode(bodyObj.getString("result"));
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception is printed and logged, and whatever code was set before it is still
			// returned.
			e.printStackTrace();
			Logger.debug(AppConfig2.logTag, e.toString());
		}
		return blogResult;
	}

	/**
	 * Uses the same endpoint as getFollowerFeeds, but sends type=my and no rtype. Parsing of each
	 * item is the same; the difference is that items are grouped by a date label, so the single
	 * BlogPage holds BlogGroup objects, each with a label, a date and its items.
	 */
	public ServiceResult getMyFeeds(String phone, String pageNo, String readTime, int pageSize) {
		ServiceResult blogResult = new ServiceResult();
		try {
			Map params = new HashMap();
			params.put("phone", phone);
			params.put("source", "android");
			params.put("version", "1.0");
			params.put("pageNo", pageNo);
			params.put("pageSize", String.valueOf(pageSize));
			params.put("readTime", readTime);
			params.put("type", "my");
			params.put("isSign", "true");
			params.put("publicKey", "YOUR_PUBLIC_KEY");
			params.put("appId", AppConfigUtil.getConfig(context, "friendcircle.appid"));

			String sign = SignUtil.signWithKey(params, "YOUR_SIGN_KEY");
			params.put("sign", sign);

			String jsonStr = sendRequest(AppConfig2.circleApiBaseUrl + "/feed/list4followerByPhone.json", params, 30000, "post");
			if (!StringUtils.isBlank(jsonStr)) {
				JSONObject responseObj = JsonUtils.parseObject(jsonStr);
				if ((!responseObj.isNull("response")) && (!"null".equalsIgnoreCase(responseObj.getString("response")))) {
					JSONObject bodyObj = JsonUtils.getJsonObject(responseObj, "response");
					if ((!bodyObj.isNull("result")) && (!"null".equalsIgnoreCase(bodyObj.getString("result")))) {
						if ("0".equals(bodyObj.getString("result"))) {
							blogResult.setCode("0");
							if (!bodyObj.getString("object").equalsIgnoreCase("null")) {
								JSONObject pageObj = JsonUtils.getJsonObject(bodyObj, "object");
								if (!pageObj.getString("result").equalsIgnoreCase("null")) {
									JSONArray itemArray = JsonUtils.getJsonArray(pageObj, "result");
									if ((itemArray != null) && (itemArray.length() > 0)) {
										BlogPage blogPage = new BlogPage();
										
										String dateFormated = "";
										long along = 0;

										// 以时间分组的map数据源
										Map<String, ArrayList<BlogItem>> map = new LinkedHashMap<String, ArrayList<BlogItem>>();
										ArrayList<BlogGroup> blogList = new ArrayList<BlogGroup>();
										
										for (int i = 0; i < itemArray.length(); i++) {
											BlogItem blogItem = new BlogItem();
											JSONObject blogObj = itemArray.getJSONObject(i);
											blogItem.id = blogObj.isNull("id") ? "" : blogObj.getString("id");
											blogItem.resId = blogObj.isNull("resId") ? "" : blogObj.getString("resId");
											blogItem.resType = blogObj.isNull("resType") ? "" : blogObj.getString("resType");
											blogItem.title = blogObj.isNull("title") ? "" : blogObj.getString("title");
											blogItem.userId = blogObj.isNull("userId") ? "" : blogObj.getString("userId");
											blogItem.nickName = blogObj.isNull("nickName") ? "" : blogObj.getString("nickName");
											blogItem.source = blogObj.isNull("source") ? "" : blogObj.getString("source");
											blogItem.mobile = blogObj.isNull("mobile") ? "" : blogObj.getString("mobile");
											blogItem.createTime = blogObj.isNull("createTime") ? "" : blogObj.getString("createTime");
											blogItem.detail = blogObj.isNull("detail") ? "" : blogObj.getString("detail");
											blogItem.content = blogItem.detail; blogItem.time = blogItem.createTime; blogItem.ownerMobile = blogItem.mobile;
											blogItem.likeNum = blogObj.isNull("likeNum") ? "" : blogObj.getString("likeNum");
											blogItem.singer = blogObj.isNull("singer") ? "" : blogObj.getString("singer");
											blogItem.commentNum = blogObj.isNull("commentNum") ? "" : blogObj.getString("commentNum");
											blogItem.placeName = blogObj.isNull("location") ? "" : blogObj.getString("location");
											blogItem.location = placeOf(blogObj, blogItem.placeName);
											blogItem.link = blogObj.isNull("link") ? "" : blogObj.getString("link");
											blogItem.shareUrl = blogItem.link;
											blogItem.icon = blogObj.isNull("icon") ? "" : blogObj.getString("icon");
											blogItem.shareContent = blogObj.isNull("shareContent") ? "" : blogObj.getString("shareContent");
											blogItem.shareTitle = blogItem.shareContent; blogItem.shareImage = blogItem.icon;
											blogItem.shareType = blogObj.isNull("shareType") ? "" : blogObj.getString("shareType");
											blogItem.postType = blogObj.isNull("postType") ? "" : blogObj.getString("postType");
											blogItem.type = blogObj.isNull("type") ? "" : blogObj.getString("type");
											if ((!blogObj.isNull("photoList"))
													&& (!"null".equalsIgnoreCase(blogObj.getString("photoList")))) {
												JSONArray imgArray = JsonUtils.getJsonArray(blogObj, "photoList");
												if ((imgArray != null) && (imgArray.length() > 0)) {
													ArrayList imgList = new ArrayList();
													for (int j = 0; j < imgArray.length(); j++) {
														JSONObject imgObj = imgArray.getJSONObject(j);
														AdvertiseImage image = new AdvertiseImage();
														image.small = imgObj.isNull("small") ? "" : imgObj.getString("small");
														image.medium = imgObj.isNull("mid") ? "" : imgObj.getString("mid");
														image.source = imgObj.isNull("src") ? "" : imgObj.getString("src");
														imgList.add(image);
													}
													blogItem.images = imgList;
												}
											}

											if ((!blogObj.isNull("commentList"))
													&& (!"null".equalsIgnoreCase(blogObj.getString("commentList")))) {
												JSONArray commentArray = JsonUtils.getJsonArray(blogObj, "commentList");
												if ((commentArray != null) && (commentArray.length() > 0)) {
													ArrayList commentList = new ArrayList();
													for (int k = 0; k < commentArray.length(); k++) {
														JSONObject commentObj = commentArray.getJSONObject(k);
														BlogComment blogItemComment = new BlogComment();
														blogItemComment.id = commentObj.isNull("id") ? "" : commentObj.getString("id");
														blogItemComment.type = commentObj.isNull("type") ? "" : commentObj.getString("type");
														blogItemComment.content = commentObj.isNull("content") ? "" : commentObj
																.getString("content");
														blogItemComment.source = commentObj.isNull("source") ? "" : commentObj
																.getString("source");
														blogItemComment.userId = commentObj.isNull("userId") ? "" : commentObj
																.getString("userId");
														blogItemComment.mobile = commentObj.isNull("mobile") ? "" : commentObj
																.getString("mobile");
														blogItemComment.commentTopicEntity = commentObj.isNull("commentTopicEntity") ? ""
																: commentObj.getString("commentTopicEntity");
														blogItemComment.createTime = commentObj.isNull("createTime") ? "" : commentObj
																.getString("createTime");
														blogItemComment.resId = commentObj.isNull("resId") ? "" : commentObj
																.getString("resId");
														blogItemComment.resUserId = commentObj.isNull("resUserId") ? "" : commentObj
																.getString("resUserId");
														blogItemComment.topicId = commentObj.isNull("topicId") ? "" : commentObj
																.getString("topicId");
														blogItemComment.toUserId = commentObj.isNull("toUserId") ? "" : commentObj
																.getString("toUserId");
														blogItemComment.resType = commentObj.isNull("resType") ? "" : commentObj
																.getString("resType");
														blogItemComment.parentId = commentObj.isNull("parentId") ? "" : commentObj
																.getString("parentId");
														blogItemComment.dynamicType = commentObj.isNull("dynamicType") ? ""
																: commentObj.getString("dynamicType");
														blogItemComment.feedId = commentObj.isNull("feedId") ? "" : commentObj
																.getString("feedId");
														blogItemComment.toMobile = commentObj.isNull("toMobile") ? "" : commentObj
																.getString("toMobile");
														blogItemComment.time = blogItemComment.createTime; blogItemComment.replyMobile = blogItemComment.toMobile; blogItemComment.replyId = StringUtils.isEmpty(blogItemComment.toMobile) ? "0" : "1";

														commentList.add(blogItemComment);
													}
													blogItem.comments = commentList;
												}
											}

											if ((!blogObj.isNull("feedLikeUserList"))
													&& (!"null".equalsIgnoreCase(blogObj.getString("feedLikeUserList")))) {
												JSONArray likeArray = JsonUtils.getJsonArray(blogObj, "feedLikeUserList");
												if ((likeArray != null) && (likeArray.length() > 0)) {
													ArrayList likeList = new ArrayList();
													for (int k = 0; k < likeArray.length(); k++) {
														JSONObject likeObj = likeArray.getJSONObject(k);
														BlogLike likeItem = new BlogLike();
														likeItem.upId = likeObj.isNull("id") ? "" : likeObj.getString("id");
														likeItem.userId = likeObj.isNull("userId") ? "" : likeObj.getString("userId");
														likeItem.feedId = likeObj.isNull("feedId") ? "" : likeObj.getString("feedId");
														likeItem.nickname = likeObj.isNull("nickname") ? "" : likeObj.getString("nickname");
														likeItem.createTime = likeObj.isNull("createTime") ? "" : likeObj
																.getString("createTime");
														likeItem.mobile = likeItem.phone = likeObj.isNull("phone") ? "" : likeObj.getString("phone");

														likeList.add(likeItem);
													}
													blogItem.likes = likeList;
												}
											}
											
											// createTime must be a numeric string here. A missing
											// one (read as "") or a non-numeric one throws
											// NumberFormatException, and the catch then leaves the
											// result with code "0" and no data for the whole page.
											along = Long.parseLong(blogItem.createTime);

											// 按发布时间给每条Feed分组
											dateFormated = TimeFormatter.formatDateLabel(context ,along);
											if (map.containsKey(dateFormated)) {
												map.get(dateFormated).add(blogItem);
											} else {
												ArrayList<BlogItem> arrayList = new ArrayList<BlogItem>();
												arrayList.add(blogItem);
												map.put(dateFormated, arrayList);
											}

										}
										
										if (map != null && map.size() > 0) { // 获得map元素数据

											// 获取key值
											Set<String> setKey = map.keySet();
											for (String key : setKey) {
												String strKey = key.toString();
												ArrayList<BlogItem> listArrayList = map
														.get(strKey);
												// Each group is sorted newest first by
												// FeedTimeComparator before it is wrapped in a
												// BlogGroup.
												Collections.sort(listArrayList,
														new FeedTimeComparator());

												// 开始解析组
												if (listArrayList != null
														&& listArrayList.size() > 0) {
													BlogGroup groupBean = new BlogGroup();

													// After the sort, element 0 has the greatest
													// createTime string, so the group's date is its
													// newest item's time; FeedGroupComparator later
													// sorts on that value.
													String createTime = listArrayList.get(0).createTime;
													groupBean.setDate(createTime);

													groupBean.setLabel(strKey);
													groupBean.setItems(listArrayList);
													blogList.add(groupBean);
												}
												
											}
										}
										
										// Groups are ordered by that date, descending, regardless
										// of the order in which their labels were first seen.
										Collections.sort(blogList, new FeedGroupComparator());
										
										blogPage.setItems(blogList);
										blogResult.setData(new Object[] { blogPage });
									}
								}
							}
						} else {
							blogResult.setCode(bodyObj.getString("result"));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug(AppConfig2.logTag, e.toString());
		}
		return blogResult;
	}

	// 按创建时间倒序排列Feed
	class FeedTimeComparator implements Comparator {
		@Override
		public int compare(Object obj1, Object obj2) {

			BlogItem groupBean1 = (BlogItem) obj1;
			BlogItem groupBean2 = (BlogItem) obj2;

			// The reversed arguments give descending order, but String.compareTo compares text,
			// not numbers. "1700000000000" sorts against "1699999999999" as expected because both
			// have the same length, whereas "999" would rank above "1000".
			return groupBean2.createTime.compareTo(
					groupBean1.createTime);
		}
	}
	
	// 按日期倒序排列分组
	class FeedGroupComparator implements Comparator {
		@Override
		public int compare(Object obj1, Object obj2) {

			BlogGroup groupBean1 = (BlogGroup) obj1;
			BlogGroup groupBean2 = (BlogGroup) obj2;

			// Also a text comparison with reversed arguments, so the greater date string comes
			// first. The values come from the createTime strings that getMyFeeds passes to
			// setDate.
			return groupBean2.getDate().compareTo(
					groupBean1.getDate());
		}
	}

	/**
	 * The text "1.0" in LogTags.addCommentVersion selects the form-style V1 call; any other value
	 * selects V2. A null flag throws NullPointerException out of this method.
	 */
	public ServiceResult addComment(String customerId, String fId, String resType, String parentId, String type,
			String comment) {
		if (LogTags.addCommentVersion.equals("1.0")) {
			return addCommentV1(customerId, fId, resType, parentId, type, comment);
		}
		return addCommentV2(customerId, fId, resType, parentId, type, comment);
	}

	/**
	 * The params map is built only to compute the signature; the body actually sent is
	 * requestJson, which holds the same fields. It goes straight to httpClient, so no connectivity
	 * check, URL check or echo check applies. On success the data is the created BlogComment.
	 */
	public ServiceResult addCommentV1(String customerId, String fId, String resType, String parentId, String type,
			String comment) {
		ServiceResult stResult = new ServiceResult();
		try {
			Map params = new HashMap();
			params.put("source", "android");
			params.put("version", "1.0");
			params.put("comment", comment);
			params.put("rtype", resType);
			// The fId argument is sent as rid and the type argument as feedId; the names follow
			// the server's fields, not the parameter names.
			params.put("rid", fId);
			params.put("pid", parentId);
			params.put("phone", customerId);
			params.put("feedId", type);
			params.put("feedType", "friendsCircle");
			params.put("isSign", "true");
			params.put("publicKey", "YOUR_PUBLIC_KEY");
			String sign = SignUtil.signWithKey(params, "YOUR_SIGN_KEY");
			params.put("sign", sign);

			JSONObject requestJson = new JSONObject();
			requestJson.put("source", "android");
			requestJson.put("version", "1.0");
			requestJson.put("comment", comment);
			requestJson.put("rtype", resType);
			requestJson.put("rid", fId);
			requestJson.put("pid", parentId);
			requestJson.put("phone", customerId);
			requestJson.put("feedId", type);
			requestJson.put("feedType", "friendsCircle");
			requestJson.put("isSign", "true");
			requestJson.put("publicKey", "YOUR_PUBLIC_KEY");
			// 签名在已含sign的参数上重新计算
			requestJson.put("sign", SignUtil.signWithKey(params, "YOUR_SIGN_KEY"));

			// The body is encoded with the platform default charset before it is sent to
			// add22.json.
			String responeJsonString = httpClient.send(AppConfig2.circleApiBaseUrl + "/comment/add22.json", requestJson
					.toString().getBytes(), 30000, "text/plain;charset=UTF-8");
			if (!StringUtils.isBlank(responeJsonString)) {
				JSONObject responseObj = JsonUtils.parseObject(responeJsonString);
				if ((!responseObj.isNull("response")) && (!"null".equalsIgnoreCase(responseObj.getString("response")))) {
					JSONObject bodyObj = JsonUtils.getJsonObject(responseObj, "response");
					if ((!bodyObj.isNull("result")) && (!"null".equalsIgnoreCase(bodyObj.getString("result")))) {
						// The server's result becomes the code whatever its value; the created
						// comment is parsed only when an object is present. A missing object key
						// throws in getString, and the code set here survives the catch.
						stResult.setCode(bodyObj.getString("result"));

						if (("null".equalsIgnoreCase(bodyObj.getString("object"))) || (bodyObj.isNull("object"))) {
						} else {
							JSONObject blogObj = JsonUtils.getJsonObject(bodyObj, "object");
							BlogComment blogComment = new BlogComment();
							blogComment.id = blogObj.isNull("id") ? "" : blogObj.getString("id");
							blogComment.topicId = blogObj.isNull("topicId") ? "" : blogObj.getString("topicId");
							blogComment.type = blogObj.isNull("type") ? "" : blogObj.getString("type");
							blogComment.content = blogObj.isNull("content") ? "" : blogObj.getString("content");
							blogComment.source = blogObj.isNull("source") ? "" : blogObj.getString("source");
							blogComment.module = blogObj.isNull("module") ? "" : blogObj.getString("module");
							blogComment.belongId = blogObj.isNull("belongId") ? "" : blogObj.getString("belongId");
							blogComment.userId = blogObj.isNull("userId") ? "" : blogObj.getString("userId");
							blogComment.nickName = blogObj.isNull("nickName") ? "" : blogObj.getString("nickName");
							blogComment.commentAvatar = blogObj.isNull("commentAvatar") ? "" : blogObj
									.getString("commentAvatar");
							blogComment.resId = blogObj.isNull("resId") ? "" : blogObj.getString("resId");
							blogComment.resType = blogObj.isNull("resType") ? "" : blogObj.getString("resType");
							blogComment.resUserId = blogObj.isNull("resUserId") ? "" : blogObj.getString("resUserId");
							blogComment.createTime = blogObj.isNull("createTime") ? "" : blogObj.getString("createTime");
							blogComment.toUserId = blogObj.isNull("toUserId") ? "" : blogObj.getString("toUserId");
							blogComment.toNickName = blogObj.isNull("toNickName") ? "" : blogObj.getString("toNickName");
							blogComment.parentId = blogObj.isNull("parentId") ? "" : blogObj.getString("parentId");
							blogComment.dynamicType = blogObj.isNull("dynamicType") ? "" : blogObj.getString("dynamicType");
							blogComment.feedId = blogObj.isNull("feedId") ? "" : blogObj.getString("feedId");
							blogComment.mobile = blogObj.isNull("mobile") ? "" : blogObj.getString("mobile");
							blogComment.toMobile = blogObj.isNull("toMobile") ? "" : blogObj.getString("toMobile");
							// replyId follows the same empty-toMobile rule as in the feed parsing;
							// time is not set on this path.
							blogComment.replyMobile = blogComment.toMobile; blogComment.replyId = StringUtils.isEmpty(blogComment.toMobile) ? "0" : "1";
							stResult.setData(new Object[] { blogComment });
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stResult;
	}

	/**
	 * The 2.0 protocol adds a random six-digit id plus action and type fields, and sends through
	 * request(). The reply must therefore echo the same id and type, or request returns null and
	 * the code becomes "1".
	 */
	public ServiceResult addCommentV2(String customerId, String fId, String resType, String parentId, String type,
	        String comment) {
	    ServiceResult stResult = new ServiceResult();
	    try {
	        int keyInt = randomId();
	        Map params = new HashMap();
	        // The id goes into the signed map as a string but into the JSON body as an int; both
	        // come from the same keyInt.
	        params.put("id", keyInt + "");
	        params.put("action", "request");
	        params.put("type", "add_user_comment");
	        params.put("source", "android");
	        params.put("version", "2.0");
	        params.put("comment", comment);
	        params.put("rtype", resType);
	        params.put("rid", fId);
	        params.put("pid", parentId);
	        params.put("phone", customerId);
	        params.put("feedId", type);
	        params.put("feedType", "friendsCircle");
	        params.put("isSign", "true");
	        params.put("publicKey", "YOUR_PUBLIC_KEY");
	        String sign = SignUtil.signWithKey(params, "YOUR_SIGN_KEY");
	        params.put("sign", sign);

	        JSONObject requestJson = new JSONObject();
	        requestJson.put("id", keyInt);
	        requestJson.put("action", "request");
	        requestJson.put("type", "add_user_comment");
	        requestJson.put("source", "android");
	        requestJson.put("version", "2.0");
	        requestJson.put("comment", comment);
	        requestJson.put("rtype", resType);
	        requestJson.put("rid", fId);
	        requestJson.put("pid", parentId);
	        requestJson.put("phone", customerId);
	        requestJson.put("feedId", type);
	        requestJson.put("feedType", "friendsCircle");
	        requestJson.put("isSign", "true");
	        requestJson.put("publicKey", "YOUR_PUBLIC_KEY");
	        requestJson.put("sign", SignUtil.signWithKey(params, "YOUR_SIGN_KEY"));

	        // OnconServiceClient.buildUrl forms the endpoint from the credential base URL, the
	        // type name and "2.0". When offline, request returns localized non-JSON text, which is
	        // not blank and so is passed to parseObject.
	        String responeJsonString = this.request(OnconServiceClient.buildUrl(
	            OnconServiceClient.appCredentialUrl, "add_user_comment", "2.0"), requestJson
	            .toString());

	        // Every failure path here, whether no reply, unparseable JSON or no status field,
	        // reports code "1"; on success the code is the top-level status, not response.result
	        // as in V1.
	        if (StringUtils.isBlank(responeJsonString)) {
	            stResult.setCode("1");
	        } else {
	            JSONObject responseObj = JsonUtils.parseObject(responeJsonString);
	            if (responseObj == null) {
	                stResult.setCode("1");
	            } else if (responseObj.isNull("status")) {
	                stResult.setCode("1");
	            } else {
	                stResult.setCode(responseObj.getString("status"));
	                if (!"null".equalsIgnoreCase(responseObj.getString("object")) && !responseObj.isNull("object")) {
	                    JSONObject blogObj = JsonUtils.getJsonObject(responseObj, "object");
	                    BlogComment blogComment = new BlogComment();
	                    blogComment.id = blogObj.isNull("id") ? "" : blogObj.getString("id");
	                    blogComment.topicId = blogObj.isNull("topicId") ? "" : blogObj.getString("topicId");
	                    blogComment.type = blogObj.isNull("type") ? "" : blogObj.getString("type");
	                    blogComment.content = blogObj.isNull("content") ? "" : blogObj.getString("content");
	                    blogComment.source = blogObj.isNull("source") ? "" : blogObj.getString("source");
	                    blogComment.module = blogObj.isNull("module") ? "" : blogObj.getString("module");
	                    blogComment.belongId = blogObj.isNull("belongId") ? "" : blogObj.getString("belongId");
	                    blogComment.userId = blogObj.isNull("userId") ? "" : blogObj.getString("userId");
	                    blogComment.nickName = blogObj.isNull("nickName") ? "" : blogObj.getString("nickName");
	                    blogComment.commentAvatar = blogObj.isNull("commentAvatar") ? "" : blogObj
	                        .getString("commentAvatar");
	                    blogComment.resId = blogObj.isNull("resId") ? "" : blogObj.getString("resId");
	                    blogComment.resType = blogObj.isNull("resType") ? "" : blogObj
	                        .getString("resType");
	                    blogComment.resUserId = blogObj.isNull("resUserId") ? "" : blogObj
	                        .getString("resUserId");
	                    blogComment.createTime = blogObj.isNull("createTime") ? "" : blogObj
	                        .getString("createTime");
	                    blogComment.toUserId = blogObj.isNull("toUserId") ? "" : blogObj.getString("toUserId");
	                    blogComment.toNickName = blogObj.isNull("toNickName") ? "" : blogObj
	                        .getString("toNickName");
	                    blogComment.parentId = blogObj.isNull("parentId") ? "" : blogObj.getString("parentId");
	                    blogComment.dynamicType = blogObj.isNull("dynamicType") ? "" : blogObj.getString("dynamicType");
	                    blogComment.feedId = blogObj.isNull("feedId") ? "" : blogObj.getString("feedId");
	                    blogComment.mobile = blogObj.isNull("mobile") ? "" : blogObj.getString("mobile");
	                    blogComment.toMobile = blogObj.isNull("toMobile") ? "" : blogObj.getString("toMobile");
	                    blogComment.replyMobile = blogComment.toMobile; blogComment.replyId = StringUtils.isEmpty(blogComment.toMobile) ? "0" : "1";
	                    stResult.setData(new Object[] { blogComment });
	                }
	            }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return stResult;
	}
	
	/**
	 * Same rule as addComment: "1.0" in LogTags.deleteCommentVersion selects V1, anything else V2,
	 * and a null flag throws.
	 */
	public ServiceResult deleteComment(String fId, String customerId) {
		if (LogTags.deleteCommentVersion.equals("1.0")) {
			return deleteCommentV1(fId, customerId);
		}
		return deleteCommentV2(fId, customerId);
	}

	/**
	 * The code is set only when response.result is present; otherwise the code stays as
	 * ServiceResult was constructed.
	 */
	public ServiceResult deleteCommentV1(String fId, String customerId) {
		ServiceResult stResult = new ServiceResult();
		try {
			Map params = new HashMap();
			params.put("source", "android");
			params.put("version", "1.0");
			params.put("commentId", fId);
			params.put("phone", customerId);
			params.put("isSign", "true");
			params.put("publicKey", "YOUR_PUBLIC_KEY");
			String sign = SignUtil.signWithKey(params, "YOUR_SIGN_KEY");
			params.put("sign", sign);

			String jsonStr = sendRequest(AppConfig2.circleApiBaseUrl + "/comment/delete2.json", params, 30000, "post");
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject responseObj = JsonUtils.parseObject(jsonStr);
				if (!responseObj.isNull("response")) {
					JSONObject bodyObj = JsonUtils.getJsonObject(responseObj, "response");
					if (!bodyObj.isNull("result")) {
						stResult.setCode(bodyObj.getString("result"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stResult;
	}
	
	/**
	 * The 2.0 delete follows the addCommentV2 pattern: a random id, echo-checked through
	 * request(), with code "1" for every failure path and the status field as the code.
	 */
	public ServiceResult deleteCommentV2(String fId, String customerId) {
        ServiceResult stResult = new ServiceResult();
        try {
            int keyInt = randomId();
            Map params = new HashMap();
            params.put("id", keyInt + "");
            params.put("action", "request");
            params.put("type", "del_user_comment");
            params.put("source", "android");
            params.put("version", "2.0");
            params.put("commentId", fId);
            params.put("phone", customerId);
            params.put("isSign", "true");
            params.put("publicKey", "YOUR_PUBLIC_KEY");
            String sign = SignUtil.signWithKey(params, "YOUR_SIGN_KEY");
            params.put("sign", sign);

            JSONObject requestJson = new JSONObject();
            requestJson.put("id", keyInt);
            requestJson.put("action", "request");
            requestJson.put("type", "del_user_comment");
            requestJson.put("source", "android");
            requestJson.put("version", "2.0");
            requestJson.put("commentId", fId);
            requestJson.put("phone", customerId);
            requestJson.put("isSign", "true");
            requestJson.put("publicKey", "YOUR_PUBLIC_KEY");
            requestJson.put("sign", SignUtil.signWithKey(params, "YOUR_SIGN_KEY"));
            String responeJsonString = this.request(OnconServiceClient.buildUrl(
                OnconServiceClient.appCredentialUrl, "del_user_comment", "2.0"), requestJson
                .toString());

            if (StringUtils.isBlank(responeJsonString)) {
                stResult.setCode("1");
            } else {
                JSONObject responseObj = JsonUtils.parseObject(responeJsonString);
                if (responseObj == null) {
                    stResult.setCode("1");
                } else if (responseObj.isNull("status")) {
                    stResult.setCode("1");
                } else {
                    stResult.setCode(responseObj.getString("status"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stResult;
    }

	/**
	 * Only response.result is taken from the reply, as the code; no data is attached.
	 * cancelLikeFeed, updateCover, deleteFeed and deleteCommentV1 follow the same pattern with
	 * different endpoints and fields.
	 */
	public ServiceResult likeFeed(String customerId, String fId) {
		ServiceResult stResult = new ServiceResult();
		try {
			Map params = new HashMap();
			params.put("source", "android");
			params.put("version", "1.0");
			params.put("publicKey", "YOUR_PUBLIC_KEY");
			params.put("phone", customerId);
			params.put("feedId", fId);
			params.put("isSign", "true");
			String sign = SignUtil.signWithKey(params, "YOUR_SIGN_KEY");
			params.put("sign", sign);

			String jsonStr = sendRequest(AppConfig2.circleApiBaseUrl + "/like/feedLike.json", params, 30000, "post");
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject responseObj = JsonUtils.parseObject(jsonStr);
				if (!responseObj.isNull("response")) {
					JSONObject bodyObj = JsonUtils.getJsonObject(responseObj, "response");
					if (!bodyObj.isNull("result")) {
						stResult.setCode(bodyObj.getString("result"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stResult;
	}

	/**
	 * Mirrors likeFeed with the same signed fields, sent to the cancel endpoint.
	 */
	public ServiceResult cancelLikeFeed(String customerId, String fId) {
		ServiceResult stResult = new ServiceResult();
		try {
			Map params = new HashMap();
			params.put("source", "android");
			params.put("version", "1.0");
			params.put("publicKey", "YOUR_PUBLIC_KEY");
			params.put("phone", customerId);
			params.put("feedId", fId);
			params.put("isSign", "true");
			String sign = SignUtil.signWithKey(params, "YOUR_SIGN_KEY");
			params.put("sign", sign);

			String jsonStr = sendRequest(AppConfig2.circleApiBaseUrl + "/like/cancelFeedLike.json", params, 30000,
					"post");
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject responseObj = JsonUtils.parseObject(jsonStr);
				if (!responseObj.isNull("response")) {
					JSONObject bodyObj = JsonUtils.getJsonObject(responseObj, "response");
					if (!bodyObj.isNull("result")) {
						stResult.setCode(bodyObj.getString("result"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stResult;
	}

	/**
	 * Stores the given url as the cover for the phone; only the result code comes back.
	 */
	public ServiceResult updateCover(String customerId, String url) {
		ServiceResult stResult = new ServiceResult();
		try {
			Map params = new HashMap();
			params.put("source", "android");
			params.put("version", "1.0");
			params.put("publicKey", "YOUR_PUBLIC_KEY");
			params.put("phone", customerId);
			params.put("url", url);
			params.put("isSign", "true");
			String sign = SignUtil.signWithKey(params, "YOUR_SIGN_KEY");
			params.put("sign", sign);

			String jsonStr = sendRequest(AppConfig2.circleApiBaseUrl + "/feed/upsertCover.json", params, 30000, "post");
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject responseObj = JsonUtils.parseObject(jsonStr);
				if (!responseObj.isNull("response")) {
					JSONObject bodyObj = JsonUtils.getJsonObject(responseObj, "response");
					if (!bodyObj.isNull("result")) {
						stResult.setCode(bodyObj.getString("result"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stResult;
	}

	/**
	 * The code is set from response.result first; a CoverInfo is attached only when the result is
	 * "0" and object holds a JSON object. Each CoverInfo field is copied only when present, so
	 * absent fields keep the values CoverInfo has after construction.
	 */
	public ServiceResult getCover(String customerId) {
		ServiceResult stResult = new ServiceResult();
		try {
			Map params = new HashMap();
			params.put("source", "android");
			params.put("version", "1.0");
			params.put("publicKey", "YOUR_PUBLIC_KEY");
			params.put("phone", customerId);
			params.put("isSign", "true");
			String sign = SignUtil.signWithKey(params, "YOUR_SIGN_KEY");
			params.put("sign", sign);

			String jsonStr = sendRequest(AppConfig2.circleApiBaseUrl + "/feed/findCover.json", params, 30000, "post");
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject responseObj = JsonUtils.parseObject(jsonStr);
				if (!responseObj.isNull("response")) {
					JSONObject bodyObj = JsonUtils.getJsonObject(responseObj, "response");
					if (!bodyObj.isNull("result")) {
						stResult.setCode(bodyObj.getString("result"));

						if ("0".equals(bodyObj.getString("result"))) {

							// A missing or JSON-null object becomes "", and the method returns
							// with the success code but no data.
							String fTimeLine = bodyObj.isNull("object") ? "" : bodyObj.getString("object");
							if (StringUtils.isBlank(fTimeLine)) {
								return stResult;
							}
							JSONObject object = JsonUtils.getJsonObject(bodyObj, "object");
							if (object == null) {
								return stResult;
							}
							CoverInfo cover = new CoverInfo();

							if (!object.isNull("id")) {
								cover.sId = object.getString("id");
							}
							if (!object.isNull("url")) {
								cover.url = object.getString("url");
							}
							if (!object.isNull("phone")) {
								cover.phone = object.getString("phone");
							}
							if (!object.isNull("createTime")) {
								cover.createTime = object.getString("createTime");
							}
							stResult.setData(new Object[] { cover });
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stResult;
	}

	/**
	 * Returns the parsed reply itself rather than a ServiceResult. With no catch here, any
	 * exception from the helpers reaches the caller. The target number goes through
	 * StringUtils.normalize before it is signed and sent.
	 */
	public JSONObject followUser(String customerId, String tPhone) {
		String phone = StringUtils.normalize(tPhone);

		Map params = new HashMap();
		params.put("source", "android");
		params.put("version", "1.0");
		params.put("publicKey", "YOUR_PUBLIC_KEY");
		params.put("fromPhone", customerId);
		params.put("toPhone", phone);
		params.put("isSign", "true");
		String sign = SignUtil.signWithKey(params, "YOUR_SIGN_KEY");
		params.put("sign", sign);

		String jsonStr = sendRequest(AppConfig2.circleApiBaseUrl + "/feed/follow.json", params, 30000, "post");

		return JsonUtils.parseObject(jsonStr);
	}

	/**
	 * Same fields and normalization as followUser, sent to the cancel endpoint.
	 */
	public JSONObject cancelFollow(String customerId, String tPhone) {

		String phone = StringUtils.normalize(tPhone);

		Map params = new HashMap();
		params.put("source", "android");
		params.put("version", "1.0");
		params.put("publicKey", "YOUR_PUBLIC_KEY");
		params.put("fromPhone", customerId);
		params.put("toPhone", phone);
		params.put("isSign", "true");
		String sign = SignUtil.signWithKey(params, "YOUR_SIGN_KEY");
		params.put("sign", sign);

		String jsonStr = sendRequest(AppConfig2.circleApiBaseUrl + "/feed/cancelFollow.json", params, 30000, "post");

		return JsonUtils.parseObject(jsonStr);
	}

	/**
	 * feedId carries the fId argument; only the result code is returned.
	 */
	public ServiceResult deleteFeed(String fId, String customerId) {
		ServiceResult stResult = new ServiceResult();
		try {
			Map params = new HashMap();
			params.put("source", "android");
			params.put("version", "1.0");
			params.put("feedId", fId);
			params.put("phone", customerId);
			params.put("isSign", "true");
			params.put("publicKey", "YOUR_PUBLIC_KEY");
			String sign = SignUtil.signWithKey(params, "YOUR_SIGN_KEY");
			params.put("sign", sign);

			String jsonStr = sendRequest(AppConfig2.circleApiBaseUrl + "/feed/del.json", params, 30000, "post");
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject responseObj = JsonUtils.parseObject(jsonStr);
				if (!responseObj.isNull("response")) {
					JSONObject bodyObj = JsonUtils.getJsonObject(responseObj, "response");
					if (!bodyObj.isNull("result")) {
						stResult.setCode(bodyObj.getString("result"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stResult;
	}

	/**
	 * Sends version "2.0.0", unlike the "1.0" of the other form-style calls. Each check returns
	 * early. A missing response sets code "1", a missing result leaves the code unset, and a
	 * non-zero result is passed through.
	 */
	public ServiceResult getFollowCount(String customerId) {

		ServiceResult msgResult = new ServiceResult();

		try {
			Map headerMap = new HashMap();
			headerMap.put("phone", customerId);
			headerMap.put("source", "android");
			headerMap.put("version", "2.0.0");
			headerMap.put("isSign", "true");
			headerMap.put("publicKey", "YOUR_PUBLIC_KEY");
			String sign = SignUtil.signWithKey(headerMap, "YOUR_SIGN_KEY");
			headerMap.put("sign", sign);

			String jsonStr = sendRequest(AppConfig2.circleApiBaseUrl + "/user/getFollowCount.json", headerMap, 30000,
					"post");

			if (StringUtils.isBlank(jsonStr)) {
				return msgResult;
			}

			JSONObject responseObj = JsonUtils.parseObject(jsonStr);
			if ((responseObj.isNull("response")) || ("null".equalsIgnoreCase(responseObj.getString("response")))) {
				msgResult.setCode("1");
				return msgResult;
			}

			JSONObject bodyObj = JsonUtils.getJsonObject(responseObj, "response");
			if ((bodyObj.isNull("result")) || ("null".equalsIgnoreCase(bodyObj.getString("result")))) {
				return msgResult;
			}

			if ("0".equals(bodyObj.getString("result"))) {
				// followingCount goes into name and followerCount into value. The pair is attached
				// on success even when object is absent, with both fields left as StringPair
				// constructs them.
				StringPair item = new StringPair();
				msgResult.setCode("0");
				if (!bodyObj.isNull("object")) {
					JSONObject msgObj = JsonUtils.getJsonObject(bodyObj, "object");
					if (!msgObj.isNull("followingCount")) {
						item.name = msgObj.getString("followingCount");
					}
					if (!msgObj.isNull("followerCount")) {
						item.value = msgObj.getString("followerCount");
					}
				}
				msgResult.setData(new Object[] { item });
			} else {
				msgResult.setCode(bodyObj.getString("result"));
				return msgResult;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return msgResult;
	}

	public ServiceResult getFriendsByPhone(String phone) {
		ServiceResult msgResult = new ServiceResult();
		try {
			// The caller's own number is read from AccountData and sent as myphone next to the
			// queried phone.
			String mPhone = AccountData.getInstance().getBindphonenumber();

			Map params = new HashMap();
			params.put("phone", phone);
			params.put("myphone", mPhone);
			params.put("source", "android");
			params.put("version", "1.0");
			params.put("isSign", "true");
			params.put("publicKey", "YOUR_PUBLIC_KEY");
			String sign = SignUtil.signWithKey(params, "YOUR_SIGN_KEY");
			params.put("sign", sign);
			// appId is added after the signature is computed, so it is not part of the signed
			// fields; here it is the package name, not the configured friend-circle app id.
			params.put("appId", context.getPackageName());

			String jsonStr = sendRequest(AppConfig2.circleApiBaseUrl + LogTags.friendsByPhonePath, params, 30000, "post");
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject responseObj = JsonUtils.parseObject(jsonStr);
				if (responseObj == null) {
					return msgResult;
				} else {
					if (!responseObj.isNull("response")) {
						JSONObject bodyObj = JsonUtils.getJsonObject(responseObj, "response");
						if (!bodyObj.isNull("result")) {
							msgResult.setCode(bodyObj.getString("result"));

							if ("0".equals(bodyObj.getString("result"))) {

								// A missing or blank object returns with the success code and no
								// data, and so does an empty array.
								String fTimeLine = bodyObj.isNull("object") ? "" : bodyObj.getString("object");
								if (StringUtils.isBlank(fTimeLine)) {
									return msgResult;
								}
								JSONArray array = JsonUtils.getJsonArray(bodyObj, "object");
								if (array == null || array.length() <= 0) {
									return msgResult;
								}

								ArrayList<AdvertiseImage> list = new ArrayList<AdvertiseImage>();
								for (int i = 0; i < array.length(); i++) {
									AdvertiseImage data = new AdvertiseImage();
									// Each array entry is an image address string; blank entries
									// are skipped, so the list can be shorter than the array. The
									// data is a one-element array holding the whole list.
									String object = array.getString(i);
									if (!StringUtils.isBlank(object)) {
										data.small = object;
										// the contact cards show it under photoUrl
										data.photoUrl = object;
										list.add(data);
									}
								}
								msgResult.setData(new Object[] { list });
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return msgResult;
	}

	/**
	 * On success with a non-empty object, the data is that object's string form, passed through
	 * unchanged.
	 */
	public ServiceResult getRelation(String fPhone, String tPhone) {
		ServiceResult msgResult = new ServiceResult();
		try {
			Map params = new HashMap();
			params.put("source", "android");
			params.put("version", "1.0");
			params.put("phone", fPhone);
			params.put("toPhone", tPhone);
			params.put("isSign", "true");
			params.put("publicKey", "YOUR_PUBLIC_KEY");
			String sign = SignUtil.signWithKey(params, "YOUR_SIGN_KEY");
			params.put("sign", sign);

			String jsonStr = sendRequest(AppConfig2.circleApiBaseUrl + "/feed/getRelation.json", params, 30000, "post");
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject responseObj = JsonUtils.parseObject(jsonStr);
				if (!responseObj.isNull("response")) {
					JSONObject bodyObj = JsonUtils.getJsonObject(responseObj, "response");
					if (!bodyObj.isNull("result")) {
						msgResult.setCode(bodyObj.getString("result"));
						if ("0".equals(bodyObj.getString("result"))) {
							if (!bodyObj.isNull("object") && !TextUtils.isEmpty(bodyObj.getString("object"))) {
								msgResult.setData(new Object[] { bodyObj.getString("object") });
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgResult;
	}

	/**
	 * Every argument except shareType has null replaced by "" before it is signed and sent;
	 * shareType is passed as given. The body goes straight to httpClient in the platform default
	 * charset, with no connectivity or echo check.
	 */
	public ServiceResult shareToFriends(String phone, String icon, String shareContent, String myContent,
			String shareType, String linkUrl, String location) {
		ServiceResult stResult = new ServiceResult();
		try {
			Map params = new HashMap();
			JSONObject requestJson = new JSONObject();
			params.put("source", "android");
			params.put("version", "1.0");
			params.put("phone", phone == null ? "" : phone);
			params.put("icon", icon == null ? "" : icon);
			params.put("shareContent", shareContent == null ? "" : shareContent);
			params.put("myContent", myContent == null ? "" : myContent);
			params.put("shareType", shareType);
			params.put("link", linkUrl == null ? "" : linkUrl);
			params.put("location", location == null ? "" : location);
			params.put("isSign", "true");
			params.put("publicKey", "YOUR_PUBLIC_KEY");
			String sign = SignUtil.signWithKey(params, "YOUR_SIGN_KEY");
			params.put("sign", sign);

			requestJson.put("source", "android");
			requestJson.put("version", "1.0");
			requestJson.put("phone", phone == null ? "" : phone);
			requestJson.put("icon", icon == null ? "" : icon);
			requestJson.put("shareContent", shareContent == null ? "" : shareContent);
			requestJson.put("myContent", myContent == null ? "" : myContent);
			requestJson.put("shareType", shareType);
			requestJson.put("link", linkUrl == null ? "" : linkUrl);
			requestJson.put("location", location == null ? "" : location);
			requestJson.put("isSign", "true");
			requestJson.put("publicKey", "YOUR_PUBLIC_KEY");
			// The body reuses the signature computed over params, which does not include the sign
			// entry itself.
			requestJson.put("sign", sign);

			String body = requestJson.toString();
			String responeJsonString = httpClient.send(AppConfig2.circleApiBaseUrl + "/feed/share2Friends2.json", body
					.getBytes(), 30000, "text/plain;charset=UTF-8");
			if (!TextUtils.isEmpty(responeJsonString)) {
				JSONObject responseObj = JsonUtils.parseObject(responeJsonString);
				if (!responseObj.isNull("response")) {
					JSONObject bodyObj = JsonUtils.getJsonObject(responseObj, "response");
					if (!bodyObj.isNull("result")) {
						stResult.setCode(bodyObj.getString("result"));
						// On success the data is the object's text, attached only when it is
						// present and non-empty.
						if ("0".equals(bodyObj.getString("result"))) {
							if (!bodyObj.isNull("object") && !TextUtils.isEmpty(bodyObj.getString("object"))) {
								stResult.setData(new Object[] { bodyObj.getString("object") });
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stResult;
	}
	
	/** The feed's place as the rows show it: its locationDetail, else only the place's name. */
	static com.ralreno.oncon.data.UI_ActivityLocationInfo placeOf(JSONObject feed, String name) {
		// optJSONObject gives null when locationDetail is missing or is not an object. The method
		// returns null only when that happens and the name is also empty.
		JSONObject detail = feed.optJSONObject("locationDetail");
		if (detail == null && TextUtils.isEmpty(name)) {
			return null;
		}
		com.ralreno.oncon.data.UI_ActivityLocationInfo place = new com.ralreno.oncon.data.UI_ActivityLocationInfo();
		// Without a detail object, longitude, latitude and locationImg are "", and locationContent
		// is the name. With one, missing fields read as "", and locationContent falls back to the
		// name. For example, {"location":"Park"} alone yields locationContent "Park" with empty
		// coordinates.
		place.longitude = detail == null ? "" : detail.optString("longitude");
		place.latitude = detail == null ? "" : detail.optString("latitude");
		place.locationContent = detail == null ? name : detail.optString("locationContent", name);
		place.locationImg = detail == null ? "" : detail.optString("locationImg");
		return place;
	}

	/**
	 * nextInt(899999) yields 0 to 899998, so the result runs from 100000 to 999998 and always has
	 * six digits. A new Random is made on each call, and two calls can return the same value.
	 */
	public int randomId() {
	    Random rd = new Random();
		return rd.nextInt(899999) + 100000;
	}
}
