// Stand-in for the WeCom (企业微信) share SDK, com.tencent.wework.api.model: a web link to share,
// with its title, description and thumbnail.
package com.tencent.wework.api.model;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WWMediaLink extends BaseMessage {
    public String thumbUrl;
    public byte[] thumbData;
    public String webpageUrl;
    public String title;
    public String description;

    /** The thumbnail as PNG bytes. */
    public void setThumbImage(Bitmap bitmap) {
        if (bitmap == null) {
            thumbData = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        thumbData = out.toByteArray();
    }
}
