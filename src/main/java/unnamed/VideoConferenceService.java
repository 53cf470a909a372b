/*
 * Asks the server to create a video conference. The bound phone number is sent as the caller,
 * along with the called number, conference name, entry code and package name, in an authenticated
 * request.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.ralreno.oncon.data.AccountData;

import org.json.JSONObject;

/**
 * 视频会议接口
 */
public class VideoConferenceService extends BaseApi {

	public String version = "1.0";

	public VideoConferenceService(Context context) {
		super(context);
	}

	/**
	 * 创建视频会议
	 * 
	 * @param calledmobile
	 * @param conferenceName
	 * @param entercode
	 * @return
	 */

	public ServiceResult createVideoConference(String calledmobile, String conferenceName, String entercode) {
		ServiceResult serviceResult = new ServiceResult();

		try {
			String actionId = "put_videomeeting_mng";
			JSONObject json = newAuthRequest(version, actionId);

			json.put("callermobile", AccountData.getInstance().getBindphonenumber());
			json.put("calledmobile", calledmobile);
			json.put("conferencename", conferenceName);
			json.put("appid", context.getPackageName());
			json.put("entercode", entercode);

			serviceResult = parseResult(sendPost(OnconServiceClient.buildUrl(OnconServiceClient.appCredentialUrl, "video_conference", version),
					json.toString()));

		} catch (Exception e) {
			// Any exception is logged through android.util.Log, and the caller receives the empty
			// ServiceResult created above.
			Log.e(AppConfig2.logTag, e.getMessage(), e);
		}

		return serviceResult;
	}

}
