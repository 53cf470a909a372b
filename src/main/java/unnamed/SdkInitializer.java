package unnamed;

import android.content.Context;

import com.ralreno.oncon.receiver.ScreenOrHomeReceiver;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Start-up of the services the app relies on from its first moment: the share platforms' app
 * ids, the screen-off/home watch of the gesture lock, and the analytics alarm chain.
 */
public class SdkInitializer {

    public static void init(Context context) {
        PlatformConfig.Platform weixin = PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN);
        weixin.appId = AppConfig2.wxAppId;
        PlatformConfig.Platform circle = PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
        circle.appId = AppConfig2.wxCircleEnabled ? AppConfig2.wxAppId : "";

        ScreenOrHomeReceiver.register(context);

        LogScheduler.scheduleLogs(context);
    }
}
