package unnamed;

/**
 * 外勤通知等处使用的常量。
 */
public class Constants {

	/** 日志标签 */
	public static final String LOG_TAG = AppConfig2.logTag;
}
