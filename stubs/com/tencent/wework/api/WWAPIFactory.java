// Stand-in for the WeCom (企业微信) share SDK, com.tencent.wework.api: makes the IWWAPI that
// hands messages to the WeCom app (package com.tencent.wework) through its share screen.
package com.tencent.wework.api;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWMediaImage;
import com.tencent.wework.api.model.WWMediaLink;

import java.io.File;

public class WWAPIFactory {

    static final String WEWORK_PACKAGE = "com.tencent.wework";

    public static IWWAPI createWWAPI(final Context context) {
        return new IWWAPI() {
            @Override
            public boolean registerApp(String schema) {
                return installed(context);
            }

            @Override
            public boolean sendMessage(BaseMessage message) {
                if (!installed(context) || message == null) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage(WEWORK_PACKAGE);
                if (message instanceof WWMediaImage) {
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(((WWMediaImage) message).filePath)));
                } else if (message instanceof WWMediaLink) {
                    WWMediaLink link = (WWMediaLink) message;
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, link.title);
                    intent.putExtra(Intent.EXTRA_TEXT, link.title + " " + link.description + " " + link.webpageUrl);
                } else {
                    return false;
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
        };
    }

    static boolean installed(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WEWORK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
