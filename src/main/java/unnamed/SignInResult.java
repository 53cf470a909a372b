package unnamed;

import java.io.Serializable;

/**
 * 签到/签退的结果：服务器登记的时间、地点、计划时间与错误码；locError 为 "1" 表示本机定位失败。
 */
public class SignInResult implements Serializable {
	/** 签到时间，yyyy-MM-dd HH:mm[:ss] */
	public String signTime;
	/** 签到地点 */
	public String signLoc;
	/** 计划签退时间 */
	public String planTime;
	/** "1" 定位失败，未提交 */
	public String locError;
	/** 服务器返回的错误码 */
	public String errorCode;
}
