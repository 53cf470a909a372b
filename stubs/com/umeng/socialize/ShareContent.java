// Stand-in for Umeng social SDK (com.umeng.socialize.ShareContent): what a share carries.
package com.umeng.socialize;

public class ShareContent {
    public String mText;
    public String subject;
    /** A UMImage or a UMWeb. */
    public Object mMedia;
}
