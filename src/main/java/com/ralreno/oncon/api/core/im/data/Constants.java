/*
 * Static constants shared by the IM layer: log and package tags, preference keys, the China
 * country code and the heartbeat interval in milliseconds.
 */
package com.ralreno.oncon.api.core.im.data;

public class Constants {

    /**
     * LOG_TAG and PACKAGENAME are not final, so they can be reassigned at runtime.
     */
    public static String LOG_TAG = "com.ralreno.rhtx";



    public static String PACKAGENAME = "com.ralreno.rhtx";

    public static final String ONCON_IM_TAG = "oncon_im";

    //网络酱油IM密码
    public static final String COMMON_TOKEN = "YOUR_COMMON_TOKEN";

    public static final String SAVE_TO_CONTACT = "1"; // 已经保存到我的通信录
    public final static String ONCON_IM_ISCONFLICT_TAG = "oncon_im_isconflict";

    public final static String ONCON_IM_GETMSGSTATUS_QRYTIME = "oncon_im_getmsgstatus_qrytime";

    public static final String COUNTRY_CODE_CHINA = "+86";

    public static final int HEARTBEAT_INTERVAL = 300000;  //5分钟

}
