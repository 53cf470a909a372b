/*
 * Shares text or an image to WeChat through Umeng's ShareContent and ShareHelper, mapping an int
 * share type to a SHARE_MEDIA target. The context is cast to BaseActivity, so any other Context
 * throws ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralreno.oncon.activity.BaseActivity;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

public class WeChatShareHelper {
    public static void shareText(Context context, int shareType, String shareText) {
        // Null or empty text shares nothing.
        if (shareText == null || shareText.length() == 0) {
            return;
        }

        SHARE_MEDIA shareMedia = toShareMedia(context, shareType);

        ShareContent shareContent = new ShareContent();
        shareContent.mText = shareText;

        ShareHelper.shareContent((BaseActivity) context, shareMedia, shareContent);
    }

    public static void shareImage(Context context, int shareType, String finalImagePath, String originImagePath) {
        SHARE_MEDIA shareMedia = toShareMedia(context, shareType);

        // Uses finalImagePath when it is non-empty and the file exists; otherwise falls back to
        // originImagePath. If neither file exists, nothing is shared.
        if (!StringUtils.isEmpty(finalImagePath) && new File(finalImagePath).exists()) {
        } else if (StringUtils.isEmpty(originImagePath) || !new File(originImagePath).exists()) {
            return;
        } else {
            finalImagePath = originImagePath;
        }

        // BitmapFactory.decodeFile returns null for a file it cannot decode, and that null is
        // still wrapped and shared.
        Bitmap wxImageObj = BitmapFactory.decodeFile(finalImagePath);

        ShareContent shareContent = new ShareContent();
        shareContent.mMedia = new UMImage(context, wxImageObj);

        ShareHelper.shareContent((BaseActivity) context, shareMedia, shareContent);
    }

    /**
     * 0 maps to WEIXIN and 1 to WEIXIN_CIRCLE; any other value keeps the WEIXIN default.
     */
    private static SHARE_MEDIA toShareMedia(Context context, int shareType) {
        SHARE_MEDIA shareMedia = SHARE_MEDIA.WEIXIN;
        if (shareType == 0) {
            shareMedia = SHARE_MEDIA.WEIXIN;
        } else if (shareType == 1) {
            shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
        }
        return shareMedia;
    }
}
