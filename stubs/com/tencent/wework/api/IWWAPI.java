// Stand-in for the WeCom (企业微信) share SDK, com.tencent.wework.api: the interface to the WeCom app.
package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPI {
    /** Registers the calling app's scheme with WeCom; false when WeCom is not installed. */
    boolean registerApp(String schema);

    /** Hands the message to WeCom's share screen; false when it could not be handed on. */
    boolean sendMessage(BaseMessage message);
}
