/*
 * Serializable record of one cached comment tied to an app and a content item, with an upload
 * status whose numeric codes 1 to 4 are given by the STATUS_ constants.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

public class CacheInfoData implements Serializable {
    public final static int STATUS_UNUPLOAD = 1;
    public final static int STATUS_UPLOADING = 2;
    public final static int STATUS_UPLOAD_FAILED = 3;
    public final static int STATUS_UPLOADED = 4;
    private static final long serialVersionUID = 2021753816337650983L;
    public String fncode;//功能式语言代码
    public String appid;//应用id
    public String itemid;//内容项id
    public String content;//评论内容
    /**
     * status is a String, so comparing it with the int STATUS_ constants needs a conversion such
     * as String.valueOf(STATUS_UPLOADED).
     */
    public String status;//状态  1：未提交   2 ：提交中   3 ：提交失败    4 ：提交成功
    public String attachment;

    public CacheInfoData() {

    }
}
