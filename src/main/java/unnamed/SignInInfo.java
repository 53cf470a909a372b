package unnamed;

import java.io.Serializable;

/**
 * 一次签到/签退提交的内容：企业、时间、位置、设备与签名。Sent as JSON (Gson) by
 * OnconServiceClient.submitSignIn.
 */
public class SignInInfo implements Serializable {
	/** 企业编码 */
	public String enterCode;
	/** 企业内人员id（企业编码为10000时参与签名） */
	public String enterId;
	/** 提交时间，毫秒 */
	public String time;
	/** 1 签到，2 签退 */
	public String type;
	public String longitude;
	public String latitude;
	/** Wi-Fi 下的本机地址，否则 255.255.255.255 */
	public String ip;
	public String deviceId;
	public String mobile;
	/** time + enterCode + mobile（或 enterId）用交易密钥加密后的签名 */
	public String sign;
}
