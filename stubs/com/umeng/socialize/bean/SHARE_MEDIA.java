// Stand-in for Umeng social SDK (com.umeng.socialize.bean.SHARE_MEDIA): the share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    QQ("com.tencent.mobileqq"),
    QZONE("com.tencent.mobileqq"),
    SINA("com.sina.weibo"),
    TENCENT("com.tencent.WBlog"),
    FACEBOOK("com.facebook.katana"),
    TWITTER("com.twitter.android"),
    SMS(null),
    EMAIL(null);

    private final String packageName;

    SHARE_MEDIA(String packageName) {
        this.packageName = packageName;
    }

    /** Package of the platform's own app, or null when the system handles it (SMS, email). */
    public String getPackageName() {
        return packageName;
    }
}
