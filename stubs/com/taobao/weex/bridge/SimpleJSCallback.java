// Stand-in for the Weex SDK (com.taobao.weex), whose native JS engine is not here: a page's callback by id, answering through WXBridgeManager.
package com.taobao.weex.bridge;

public class SimpleJSCallback implements JSCallback {
    private final String instanceId;
    private final String callbackId;
    private boolean done;

    public SimpleJSCallback(String instanceId, String callbackId) {
        this.instanceId = instanceId;
        this.callbackId = callbackId;
    }

    @Override
    public void invoke(Object data) {
        if (!done) {
            done = true;
            WXBridgeManager.getInstance().callback(instanceId, callbackId, data);
        }
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        if (!done) {
            WXBridgeManager.getInstance().callback(instanceId, callbackId, data);
        }
    }
}
