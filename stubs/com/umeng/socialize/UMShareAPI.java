// Stand-in for Umeng social SDK (com.umeng.socialize.UMShareAPI). The Umeng service and the
// platforms' SDKs are not here: SMS and email go through the system's own apps, a platform shares
// only when it has an app key (PlatformConfig) and its app is installed, and OAuth needs the same.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UMShareAPI {
    public static final int ACTION_AUTH = 0;
    public static final int ACTION_DELETE = 1;

    private static UMShareAPI instance;
    private final Context appContext;
    private final Set<SHARE_MEDIA> authorized = EnumSet.noneOf(SHARE_MEDIA.class);

    private UMShareAPI(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        String pkg = platform.getPackageName();
        if (pkg == null) {
            return true;
        }
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public synchronized boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return authorized.contains(platform);
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        if (!PlatformConfig.getPlatform(platform).isConfigured() || !isInstall(activity, platform)) {
            listener.onError(platform, ACTION_AUTH, new IllegalStateException("平台未配置或未安装: " + platform));
            return;
        }
        synchronized (this) {
            authorized.add(platform);
        }
        Map<String, String> data = new HashMap<>();
        data.put("appid", PlatformConfig.getPlatform(platform).appId);
        listener.onComplete(platform, ACTION_AUTH, data);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        synchronized (this) {
            authorized.remove(platform);
        }
        listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
    }

    public void doShare(Activity activity, ShareAction action, UMShareListener listener) {
        SHARE_MEDIA platform = action.getPlatform();
        if (listener != null) {
            listener.onStart(platform);
        }
        ShareContent content = action.getShareContent();
        String text = content.mText != null ? content.mText : "";
        File imageFile = null;
        if (content.mMedia instanceof UMWeb) {
            UMWeb web = (UMWeb) content.mMedia;
            text = (web.getTitle() != null ? web.getTitle() + " " : "") + web.toUrl();
        } else if (content.mMedia instanceof UMImage) {
            imageFile = ((UMImage) content.mMedia).asFile();
        }
        Intent intent;
        if (platform == SHARE_MEDIA.SMS) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", text);
        } else {
            if (platform != SHARE_MEDIA.EMAIL
                    && (!PlatformConfig.getPlatform(platform).isConfigured() || !isInstall(activity, platform))) {
                if (listener != null) {
                    listener.onError(platform, new IllegalStateException("平台未配置或未安装: " + platform));
                }
                return;
            }
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType(imageFile != null ? "image/*" : "text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            if (content.subject != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, content.subject);
            }
            if (imageFile != null) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
            }
            if (platform.getPackageName() != null) {
                intent.setPackage(platform.getPackageName());
            }
        }
        try {
            activity.startActivity(intent);
            if (listener != null) {
                listener.onResult(platform);
            }
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(platform, e);
            }
        }
    }

    /** Results of the platforms' own screens come back here; without their SDKs there are none. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
