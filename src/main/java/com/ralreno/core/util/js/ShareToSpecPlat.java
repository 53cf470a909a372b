package com.ralreno.core.util.js;

import android.app.Activity;
import android.text.TextUtils;

import com.ralreno.oncon.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ShareHelper;

/**
 * A page's share of a link to one named platform: params plat ("weixin", "wxcircle", "qq",
 * "qzone", "sina", "sms" or "email"), title, content, url and imgUrl. The answer (status "1" when
 * the share was started, "0" for an unknown platform or no url) goes into the response.
 */
public class ShareToSpecPlat {

	private final Activity activity;

	public ShareToSpecPlat(Activity activity) {
		this.activity = activity;
	}

	public void share(JSONObject jsonReq, JSONObject jsonRes) throws JSONException {
		JSONObject params = jsonReq.optJSONObject("params");
		JSONObject result = new JSONObject();
		SHARE_MEDIA media = params == null ? null : platform(params.optString("plat"));
		String url = params == null ? "" : params.optString("url");
		if (media == null || TextUtils.isEmpty(url)) {
			result.put("status", "0");
		} else {
			UMWeb web = new UMWeb(url);
			web.setTitle(params.optString("title"));
			web.setDescription(params.optString("content"));
			String img = params.optString("imgUrl");
			web.setThumb(TextUtils.isEmpty(img) ? new UMImage(activity, R.drawable.share_default_image)
					: new UMImage(activity, img));
			ShareHelper.shareWeb(activity, media, web);
			result.put("status", "1");
		}
		JSONObject p = new JSONObject();
		p.put("err_msg", result.toString());
		jsonRes.put("__params", p);
	}

	private static SHARE_MEDIA platform(String plat) {
		if ("weixin".equalsIgnoreCase(plat)) return SHARE_MEDIA.WEIXIN;
		if ("wxcircle".equalsIgnoreCase(plat)) return SHARE_MEDIA.WEIXIN_CIRCLE;
		if ("qq".equalsIgnoreCase(plat)) return SHARE_MEDIA.QQ;
		if ("qzone".equalsIgnoreCase(plat)) return SHARE_MEDIA.QZONE;
		if ("sina".equalsIgnoreCase(plat)) return SHARE_MEDIA.SINA;
		if ("sms".equalsIgnoreCase(plat)) return SHARE_MEDIA.SMS;
		if ("email".equalsIgnoreCase(plat)) return SHARE_MEDIA.EMAIL;
		return null;
	}
}
