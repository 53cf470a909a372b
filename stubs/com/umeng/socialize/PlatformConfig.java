// Stand-in for Umeng social SDK (com.umeng.socialize.PlatformConfig): per-platform app keys.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<SHARE_MEDIA, Platform> platforms = new EnumMap<>(SHARE_MEDIA.class);

    public static class Platform {
        public final SHARE_MEDIA media;
        public String appId;
        public String appSecret;

        Platform(SHARE_MEDIA media) {
            this.media = media;
        }

        /** A platform is usable once an app id has been given for it. */
        public boolean isConfigured() {
            return appId != null && appId.length() > 0;
        }
    }

    public static synchronized Platform getPlatform(SHARE_MEDIA media) {
        Platform p = platforms.get(media);
        if (p == null) {
            p = new Platform(media);
            platforms.put(media, p);
        }
        return p;
    }
}
