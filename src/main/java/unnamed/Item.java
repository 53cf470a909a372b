/*
 * Holds one keyed value with a status code, plus helpers that classify the code and, for
 * conference members, the call state stored in value. Equality compares ids only, in the same way
 * as Group.
 */
package unnamed;

import android.text.TextUtils;

/**
 * 分组下的Item项
 */
public class Item {
	/** Key，唯一键 */
	public String id;
	/** 具体的值 */
	public String value;
	/** 错误码 */
	public String code;
	/**
	 * Key相同即相等
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (getClass() != o.getClass()) {
			return false;
		}
		Item other = (Item) o;
		// As in Group, a null id on either side is never equal to anything.
		if (id != null && other.id != null) {
			if (id.equals(other.id)) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * 是默认的错误码
	 * @return
	 */
	public boolean isDefaultCode() {
		// Only the exact string "000s" counts; a null code returns false.
		if (CODE_DEFAULT.equals(code)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是数据异常的错误码
	 * @return
	 */
	public boolean isFailure() {
		// && binds tighter than ||, so this is true when value and code are both empty, or when
		// code equals one of the six suffixed constants.
		if (TextUtils.isEmpty(value) && TextUtils.isEmpty(code) 
				|| CODE_100.equals(code) 
				|| CODE_300.equals(code)
				|| CODE_310.equals(code)
				|| CODE_400.equals(code)
				|| CODE_500.equals(code)
				|| CODE_600.equals(code)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是成功返回的状态码
	 * @return
	 */
	public boolean isSuccessful() {
		// These plain strings have no "s" suffix, so code "100" is successful while CODE_100
		// ("100s") is a failure; no code is both.
		if ("000".equals(code) || "001".equals(code) || "100".equals(code) || "101".equals(code)) {
			return true;
		}
		return false;
	}
	
	/** 会议成员：号码被遮盖（默认码）的成员 */
	public boolean isCover() {
		return isDefaultCode();
	}

	/** 会议成员：不在通话中，可以再呼叫 */
	public boolean isCallable() {
		// Any value other than "1" or "2" counts as callable, including null and STATE_HUNGUP.
		return !STATE_INCALL.equals(value) && !STATE_MUTED.equals(value);
	}

	/** 会议成员：通话中且被静音 */
	public boolean isMuted() {
		return STATE_MUTED.equals(value);
	}

	/** 会议成员的通话状态（value）：已挂断、通话中、通话中已静音 */
	public static final String STATE_HUNGUP = "0";
	public static final String STATE_INCALL = "1";
	public static final String STATE_MUTED = "2";

	/** 默认错误码 */
	public static final String CODE_DEFAULT = "000s";
	public static final String CODE_100 = "100s";
	public static final String CODE_300 = "300s";
	public static final String CODE_310 = "310s";
	public static final String CODE_400 = "400s";
	public static final String CODE_500 = "500s";
	public static final String CODE_600 = "600s";
}
