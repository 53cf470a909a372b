package com.ralreno.oncon.data;

/**
 * Holder for one loading background image entry, keyed by when it takes effect.
 */
public class LoadingBGInfo {
    public String takeTime;//[生效时间]:YYYY-MM-DD HH:mm:ss
    public String url;//[URL地址]:http://...
    public String orderBy;//[序号]:按生效时间升序排列
    public String jumpUrl;//[跳转URL地址]:不为空时，点击图片会跳转到此URL，新消息，图片消息，都支持跳转
}
