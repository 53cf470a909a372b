/*
 * Wraps the payment server calls behind lucky packets. Every request method starts from
 * buildBaseParams, adds its own fields, posts the JSON to a URL built from the request type and
 * version, and passes the reply to parseResult. Only when the reply carries data (and, for most
 * calls, code "0") are fields unpacked. They go either into a String array or group set as the
 * json result, or straight onto the LuckyPacket passed in. Each method catches every exception,
 * logs it and returns the ServiceResult as far as it got. createOrder fills packet.sender.orderNo
 * and packetId, which disburseCoupon and queryCouponDetail later send back.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.api.core.im.data.MessageForTxtFile;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付相关接口请求类
 */
public class OnconPayApiClient extends BaseApi {
	public OnconPayApiClient(Context context) {
		super(context);
	}

	@Override
	public JSONObject buildBaseParams(String version,String type){
		JSONObject obj=new JSONObject();

		try {
			obj.put("version",version);
			obj.put("id", getRequestId() + "");
			obj.put("type",type);
			obj.put("action", "request");
			obj.put("oncon_appid", getAppId());
			obj.put("oncon_userid", AccountData.getInstance().getBindphonenumber());
			obj.put("plat_code","ALIPAY");
			obj.put("device_id", getDeviceId());
			obj.put("clientversion", getClientVersion());
			obj.put("clienttype", "app");
		}catch (Exception e){
			Logger.error(AppConfig.logTag, e.getMessage(), e);
		}

		return obj;
	}
	/**
	 * Asks the server to sign platform-call parameters. On code "0" with an impl_sign_res whose
	 * sign_status is "0", the json result becomes {sign_biz_params, sign_str}, each "" when
	 * absent. Any other reply leaves only what parseResult set.
	 */
	public ServiceResult signPlatImpl(String plat_impl_code,
									  String impl_biz_params, String sign_biz_type) {
		ServiceResult res = new ServiceResult();
		try {
			String version="1.0";
			String type="plat_impl_params_sign";
			JSONObject obj=buildBaseParams(version,type);
			obj.put("plat_impl_code",plat_impl_code);
			obj.put("impl_biz_params",impl_biz_params);
			obj.put("sign_biz_type",sign_biz_type);

			String json = obj.toString();
			String url=OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl,type,version);

			// If postJson or parseResult throws, res stays the empty ServiceResult created above.
			json = postJson(url, json);
			res = parseResult(json);

			JSONObject jobj=(JSONObject)res.getData();
			if(jobj != null && "0".equals(res.getCode())) {
				if (jobj.has("impl_sign_res") && !jobj.isNull("impl_sign_res")) {
					JSONObject json_impl_sign_res = null;
					if (jobj.has("impl_sign_res")) {
						json_impl_sign_res = jobj.getJSONObject("impl_sign_res");
					}
					if(json_impl_sign_res != null){
						if(json_impl_sign_res.has("sign_status") && "0".equals(json_impl_sign_res.getString("sign_status"))){
							String sign_biz_params =  json_impl_sign_res.has("sign_biz_params") ? json_impl_sign_res.getString("sign_biz_params") : "";
							String sign_str =  json_impl_sign_res.has("sign_str") ? json_impl_sign_res.getString("sign_str") : "";
							res.setJsonResult(new String[]{sign_biz_params, sign_str});
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.error(AppConfig.logTag, e.getMessage(), e);
		}

		return res;
	}

	/**
	 * Reports the outcome of a platform authorization, sending auth_result under the key
	 * auth_code. On success the json result is {plat_user_id, nickname, mobile, avatar}, with ""
	 * for missing keys. This is the same layout queryOauthUserInfo returns.
	 */
	public ServiceResult reportOauthUserInfo(String plat_user_id, String auth_result, String signBizType){
		ServiceResult res = new ServiceResult();
		try {
			String version="1.0";
			String type="report_oauth_userinfo";
			JSONObject obj=buildBaseParams(version,type);
			obj.put("plat_user_id",plat_user_id);
			obj.put("auth_code",auth_result);
			obj.put("sign_biz_type", signBizType);

			String json = obj.toString();

			String url = OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl, type, version);
			json = postJson(url, json);
			res = parseResult(json);

			JSONObject jobj=(JSONObject)res.getData();
			if(jobj != null && "0".equals(res.getCode())) {
				String pUserId = jobj.has("plat_user_id") ? jobj.getString("plat_user_id") : "";
				String pUserNick = jobj.has("plat_user_nickname") ? jobj.getString("plat_user_nickname") : "";
				String pUserMobile = jobj.has("plat_user_mobile") ? jobj.getString("plat_user_mobile") : "";
				String pUserAvatar = jobj.has("plat_user_avatar") ? jobj.getString("plat_user_avatar") : "";
				res.setJsonResult(new String[]{pUserId, pUserNick, pUserMobile, pUserAvatar});
			}
		} catch (Exception e) {
			Logger.error(AppConfig.logTag, e.getMessage(), e);
		}
		return res;
	}

	/**
	 * Sends only the base fields, so the user is identified solely by the bound phone number set
	 * in buildBaseParams.
	 */
	public ServiceResult queryOauthUserInfo(){
		ServiceResult res = new ServiceResult();
		try {
			String version="1.0";
			String type="query_oauth_userinfo";
			JSONObject obj=buildBaseParams(version,type);
			String json = obj.toString();

			String url =OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl,type,version);
			json = postJson(url, json);
			res = parseResult(json);

			JSONObject jobj=(JSONObject)res.getData();
			if(jobj != null && "0".equals(res.getCode()))
			{
				String pUserId = jobj.has("plat_user_id") ? jobj.getString("plat_user_id") : "";
				String pUserNick = jobj.has("plat_user_nickname") ? jobj.getString("plat_user_nickname") : "";
				String pUserMobile = jobj.has("plat_user_mobile") ? jobj.getString("plat_user_mobile") : "";
				String pUserAvatar = jobj.has("plat_user_avatar") ? jobj.getString("plat_user_avatar") : "";
				res.setJsonResult(new String[]{pUserId,pUserNick,pUserMobile,pUserAvatar});
			}
		} catch (Exception e) {
			Logger.error(AppConfig.logTag, e.getMessage(), e);
		}
		return res;
	}

	/**
	 * Creates a server order for a packet, taking request values from LuckyPacket fields by
	 * position rather than by name. status gives the total amount and sendTime the amount type.
	 * creatorMobile gives the count, and mode and remark the notification target. subType gives
	 * the coupon type, count the title and totalCount the wishing.
	 */
	public ServiceResult createOrder(LuckyPacket packet){
		ServiceResult res = new ServiceResult();

		try {
			String version="1.0";
			String type="creat_oncon_order";
			JSONObject obj=buildBaseParams(version,type);

			String order_type = "1";
			String total_amount = packet.status;
			String need_sign = "1";
			JSONObject oncon_bizinfo = new JSONObject();
			String amt_type = packet.sendTime;
			String total_num = packet.creatorMobile;

			JSONObject ntfy_recv = new JSONObject();
			String to_type = packet.mode;
			String to_id = packet.remark;
			ntfy_recv.put("to_type", to_type);
			ntfy_recv.put("to_id", to_id);

			String scene_id = "3";
			String coupon_type = packet.subType;
			String title = packet.count;
			String wishing = packet.totalCount;

			oncon_bizinfo.put("amt_type", amt_type);
			oncon_bizinfo.put("total_num", total_num);
			// Only special packets send an explicit recipient list built by toJsonArray; other
			// types send no coupon_recv.
			if(LuckyPacket.TYPE_SPECIAL.equals(packet.subType)){//如果专属红包 coupon_recv
				oncon_bizinfo.put("coupon_recv", packet.toJsonArray());
			}
			oncon_bizinfo.put("ntfy_recv", ntfy_recv);
			oncon_bizinfo.put("scene_id", scene_id);
			oncon_bizinfo.put("coupon_type", coupon_type);
			oncon_bizinfo.put("title", title);
			oncon_bizinfo.put("wishing", wishing);

			obj.put("order_type", order_type);
			obj.put("total_amount", total_amount);
			obj.put("need_sign", need_sign);
			obj.put("oncon_bizinfo", oncon_bizinfo);

			String json = obj.toString();
			String url=OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl, type, version);
			json = postJson(url, json);
			res = parseResult(json);
			JSONObject jobj=(JSONObject)res.getData();
			// Each reply section is optional and written back on its own. getJSONObject throws if
			// a key holds a non-object, which skips the remaining sections through the catch.
			if(jobj != null && "0".equals(res.getCode()))
			{
				JSONObject json_order_info = null;
				JSONObject json_biz_res = null;
				JSONObject json_impl_sign_res = null;
				if (jobj.has("order_info")) {
					json_order_info = jobj.getJSONObject("order_info");
				}
				if (json_order_info != null) {
					// packet.sender must already exist, otherwise the dereference throws and is
					// only logged. The order number stored here is what disburseCoupon sends as
					// order_no.
					packet.sender.requestNo = json_order_info.has("request_no") ? (json_order_info.getString("request_no")) : "";
					packet.sender.orderNo = json_order_info.has("order_no") ? (json_order_info.getString("order_no")) : "";
				}

				if (jobj.has("biz_res")) {
					json_biz_res = jobj.getJSONObject("biz_res");
				}
				if (json_biz_res != null) {
					// The coupon id becomes packetId, which disburseCoupon and queryCouponDetail
					// later send as couponid.
					packet.packetId = (json_biz_res.has("couponid") ? json_biz_res.getString("couponid") : "");
				}

				if (jobj.has("impl_sign_res")) {
					json_impl_sign_res = jobj.getJSONObject("impl_sign_res");
				}
				if (json_impl_sign_res != null) {
					// The signed parameters and signature are kept in endTime and createTime only
					// when signing succeeded with sign_status "0".
					if (json_impl_sign_res.has("sign_status") && "0".equals(json_impl_sign_res.getString("sign_status"))) {
						packet.endTime = (json_impl_sign_res.has("sign_biz_params") ? json_impl_sign_res.getString("sign_biz_params") : "");
						packet.createTime = (json_impl_sign_res.has("sign_str") ? json_impl_sign_res.getString("sign_str") : "");
					}
				}
			}
		}catch (Exception e){
			Logger.error(AppConfig.logTag, e.getMessage(), e);
		}
		return res;
	}


	/**
	 * Sends a platform result for server-side signature checking. On code "0` the json result is
	 * {signcheck}. For signBizType "2", the biz_res notification messages are also converted and
	 * set as the raw result.
	 */
	public ServiceResult checkSignResult(String signBizType, String planImplRes){
		ServiceResult res = new ServiceResult();
		try {
			String version="1.0";
			String type="plat_impl_res_signcheck";
			JSONObject obj=buildBaseParams(version,type);
			obj.put("sign_biz_type",signBizType);
			obj.put("plat_impl_res",planImplRes);

			String json = obj.toString();

			String url = OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl, type, version);
			json = postJson(url, json);
			res = parseResult(json);
			JSONObject jobj=(JSONObject)res.getData();
			if (jobj != null && "0".equals(res.getCode())) {
				String sign_check = jobj.has("signcheck") ? jobj.getString("signcheck") : "";
				res.setJsonResult(new String[]{sign_check});

				// The signcheck result is stored before the messages are parsed. If a message
				// lacks a key, getString throws: the signcheck result stays in place, but no raw
				// result is set.
				if ("2".equals(signBizType) && jobj.has("biz_res")) {
					JSONObject biz_res = jobj.getJSONObject("biz_res");
					if (biz_res != null && biz_res.has("couponsend_ntfymsg")) {
						JSONArray msgsArr = biz_res.getJSONArray("couponsend_ntfymsg");
						if (msgsArr != null && msgsArr.length() > 0) {
							ArrayList<MessageForTxtFile> msgs = new ArrayList<MessageForTxtFile>();
							for (int i = 0; i < msgsArr.length(); i++) {
								MessageForTxtFile msg = new MessageForTxtFile();
								JSONObject json_msg = msgsArr.getJSONObject(i);
								msg.setTime(json_msg.getString("sendTime"));
								msg.messageId = (json_msg.getString("msgId"));
								msg.from = (json_msg.getString("sender"));
								msg.to = (json_msg.getString("receiver"));
								msg.body = (json_msg.getString("body"));
								msgs.add(msg);
							}
							// Messages are ordered by MessageForTxtFile's natural ordering before
							// being handed back.
							Collections.sort(msgs);
							res.setRawResult(msgs);
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.error(AppConfig.logTag, e.getMessage(), e);
		}
		return res;
	}

	/**
	 * Pays out a coupon to dst, using the order number and coupon id that createOrder stored. It
	 * fills the packet whenever the reply has data, without checking the result code.
	 */
	public ServiceResult disburseCoupon(LuckyPacket packet,String dst){
		ServiceResult res = new ServiceResult();
		try {
			String version="1.0";
			String type="coupon_disburse";
			JSONObject obj=buildBaseParams(version,type);
			obj.put("order_no",packet.sender.orderNo);
			obj.put("couponid",packet.packetId);
			obj.put("coupon_recv",dst);

			String json = obj.toString();
			String url=OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl, type, version);

			json = postJson(url, json);
			res = parseResult(json);
			JSONObject jobj=(JSONObject)res.getData();
			if (jobj != null ) {
				// Totals and payout progress overwrite packet fields by position: total_amount
				// goes into status, total_num into creatorMobile, pay_num into userMobile, and so
				// on. Missing keys become "" rather than keeping the old values.
				packet.status = jobj.has("total_amount") ? jobj.getString("total_amount") : "";
				packet.creatorMobile= jobj.has("total_num") ? jobj.getString("total_num") : "";
				packet.userMobile = jobj.has("pay_num") ? jobj.getString("pay_num") : "";
				packet.wishing = jobj.has("pay_cost_time") ? jobj.getString("pay_cost_time") : "";
				packet.title = jobj.has("pay_amount") ? jobj.getString("pay_amount") : "";
				packet.senderName = jobj.has("pay_status") ? jobj.getString("pay_status") : "";
				packet.avatarUrl = jobj.has("pay_time") ? jobj.getString("pay_time") : "";

				JSONArray  jarr_pay = null;
				if (jobj.has("payto")) {
					jarr_pay = jobj.getJSONArray("payto");
				}
				// The grabber list is cleared before refilling, so it mirrors only this reply and
				// is empty when payto is absent.
				packet.grabbers.clear();
				if (jarr_pay != null) {
					for (int i = 0; i < jarr_pay.length(); i++) {
						JSONObject json_pay = jarr_pay.getJSONObject(i);
						LuckyPacketGrabber grabber = new LuckyPacketGrabber();
						grabber.mobile = (json_pay.has("userid") ? json_pay.getString("userid") : "");
						grabber.amount = (json_pay.has("amount") ? json_pay.getString("amount") : "");
						grabber.time = json_pay.has("pay_time") ? json_pay.getString("pay_time") : "";
						grabber.name = (json_pay.has("pay_status") ? json_pay.getString("pay_status") : "");
						packet.grabbers.add(grabber);
					}
				}
			}
		} catch (Exception e) {
			Logger.error(AppConfig.logTag, e.getMessage(), e);
		}
		return res;
	}

	/**
	 * Fetches the full coupon state for packet.packetId and writes it onto the same packet.
	 */
	public ServiceResult queryCouponDetail(LuckyPacket packet){
		ServiceResult res = new ServiceResult();
		try {
			String version="1.0";
			String type="query_coupon_detail";
			JSONObject obj=buildBaseParams(version,type);
			obj.put("couponid",packet.packetId);

			String json = obj.toString();
			String url=OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl, type, version);

			json = postJson(url, json);
			res = parseResult(json);

			JSONObject jobj=(JSONObject)res.getData();
			if (jobj != null) {
				packet.totalAmount = (jobj.has("send_time") ? jobj.getString("send_time") : "");
				packet.amount = (jobj.has("expire_time") ? jobj.getString("expire_time") : "");//过期时间
				// Title, wishing and alert text are filled only when the packet's field is empty.
				// A packet whose count is already "Happy" keeps it even if the reply's title
				// differs, while one with count "" takes the reply's title.
				packet.count = (TextUtils.isEmpty(packet.count) ? (jobj.has("title") ? jobj.getString("title") : "") : packet.count);
				packet.totalCount = (TextUtils.isEmpty(packet.totalCount) ? (jobj.has("wishing") ? jobj.getString("wishing") : "") : packet.totalCount);
				packet.remainCount = (TextUtils.isEmpty(packet.remainCount) ? (jobj.has("sys_alert") ? jobj.getString("sys_alert") : "") : packet.remainCount);

				// The payment fields and grabber list are unpacked exactly as in disburseCoupon,
				// replacing the previous values.
				packet.status = jobj.has("total_amount") ? jobj.getString("total_amount") : "";
				packet.creatorMobile= jobj.has("total_num") ? jobj.getString("total_num") : "";
				packet.userMobile = jobj.has("pay_num") ? jobj.getString("pay_num") : "";
				packet.wishing = jobj.has("pay_cost_time") ? jobj.getString("pay_cost_time") : "";
				packet.title = jobj.has("pay_amount") ? jobj.getString("pay_amount") : "";
				packet.senderName = jobj.has("pay_status") ? jobj.getString("pay_status") : "";
				packet.avatarUrl = jobj.has("pay_time") ? jobj.getString("pay_time") : "";

				JSONArray  jarr_pay = null;
				if (jobj.has("payto")) {
					jarr_pay = jobj.getJSONArray("payto");
				}
				packet.grabbers.clear();
				if (jarr_pay != null) {
					for (int i = 0; i < jarr_pay.length(); i++) {
						JSONObject json_pay = jarr_pay.getJSONObject(i);
						LuckyPacketGrabber grabber = new LuckyPacketGrabber();
						grabber.mobile = (json_pay.has("userid") ? json_pay.getString("userid") : "");
						grabber.amount = (json_pay.has("amount") ? json_pay.getString("amount") : "");
						grabber.time = json_pay.has("pay_time") ? json_pay.getString("pay_time") : "";
						grabber.name = (json_pay.has("pay_status") ? json_pay.getString("pay_status") : "");
						packet.grabbers.add(grabber);
					}
				}
			}
		} catch (Exception e) {
			Logger.error(AppConfig.logTag, e.getMessage(), e);
		}
		return res;
	}

	/**
	 * Pages through the user's coupons: queryType "2" reads received coupons, and any other value
	 * reads sent ones.
	 */
	public ServiceResult queryMyCoupons(String queryType,String pageNum){
		ServiceResult res = new ServiceResult();
		try {
			String version="1.0";
			String type="query_my_coupon";
			JSONObject obj=buildBaseParams(version,type);
			obj.put("query_type",queryType);
			obj.put("page_num",pageNum);

			String json = obj.toString();
			String url=OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl, type, version);

			json = postJson(url, json);
			res = parseResult(json);
			JSONObject jobj=(JSONObject)res.getData();
			if (jobj != null) {
				LuckyPacketGroup packetGroup=new LuckyPacketGroup();

				JSONArray jarr_packets=null;

				if ("2".equals(queryType)) {//如果为领取的红包
					if (jobj.has("coupon_received")) {
						jarr_packets = jobj.getJSONArray("coupon_received");
					}
					// The group's name and date carry the total count and total amount for the
					// chosen direction.
					packetGroup.name=jobj.has("coupon_total_received") ? jobj.getString("coupon_total_received") : "";
					packetGroup.date=jobj.has("coupon_total_received_amount") ? jobj.getString("coupon_total_received_amount") : "";
				} else {
					if (jobj.has("coupon_send")) {
						jarr_packets = jobj.getJSONArray("coupon_send");
					}
					packetGroup.name=jobj.has("coupon_total_send") ? jobj.getString("coupon_total_send") : "";
					packetGroup.date=jobj.has("coupon_total_send_amount") ? jobj.getString("coupon_total_send_amount") : "";
				}
				if (jarr_packets != null) {
					for (int i = 0; i < jarr_packets.length(); i++) {
						JSONObject json_packets = jarr_packets.getJSONObject(i);
						LuckyPacket packet = new LuckyPacket();
						// Received entries keep the pay amount and pay status. Sent entries keep
						// the pay count, total count and total amount instead, which are the
						// fields LuckyPacketRecordAdapter shows for each mode.
						if ("2".equals(queryType)) {//如果为领取的红包
							packet.packetId = (json_packets.has("couponid") ? json_packets.getString("couponid") : "");
							packet.subType = (json_packets.has("coupon_type") ? json_packets.getString("coupon_type") : "");
							packet.sendMobile = (json_packets.has("coupon_sender") ? json_packets.getString("coupon_sender") : "");
							packet.title = (json_packets.has("coupon_pay_amount") ? json_packets.getString("coupon_pay_amount") : "");
							packet.senderName = (json_packets.has("coupon_pay_status") ? json_packets.getString("coupon_pay_status") : "");
							packet.totalAmount = (json_packets.has("coupon_sendtime") ? json_packets.getString("coupon_sendtime") : "");
							packet.count = (json_packets.has("title") ? json_packets.getString("title") : "");
						} else {
							packet.packetId = (json_packets.has("couponid") ? json_packets.getString("couponid") : "");
							packet.subType = (json_packets.has("coupon_type") ? json_packets.getString("coupon_type") : "");
							packet.sendMobile = (json_packets.has("coupon_sender") ? json_packets.getString("coupon_sender") : "");
							packet.totalAmount = (json_packets.has("coupon_sendtime") ? json_packets.getString("coupon_sendtime") : "");
							packet.userMobile = (json_packets.has("coupon_pay_num") ? json_packets.getString("coupon_pay_num") : "");
							packet.creatorMobile = (json_packets.has("coupon_total_num") ? json_packets.getString("coupon_total_num") : "");
							packet.status = (json_packets.has("coupon_total_amount") ? json_packets.getString("coupon_total_amount") : "");
							packet.count = (json_packets.has("title") ? json_packets.getString("title") : "");
						}
						packetGroup.packets.add(packet);
					}

					// The group is set as the json result only when the reply had a coupon array.
					// A reply without one leaves it unset, even though the totals were read.
					res.setJsonResult(packetGroup);
				}
			}
		} catch (Exception e) {
			Logger.error(AppConfig.logTag, e.getMessage(), e);
		}
		return res;
	}

	/**
	 * Returns the device id from DeviceInfo. It falls back to DeviceInfo.DeviceId() when the
	 * lookup throws anything (Throwable is caught) or yields an empty value.
	 */
	private String getDeviceId(){
		String deviceId = "";
		try {
			deviceId = DeviceInfo.getDeviceId(MyApplication.getInstance());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = DeviceInfo.DeviceId();
		}
		return deviceId;
	}
}
