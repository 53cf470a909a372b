// Stand-in for the Weex SDK (com.taobao.weex), whose native JS engine is not here: one page. The app's build names its accessors p() (context), o() (instance id) and K()
// (the view the page is drawn into).
package com.taobao.weex;

import android.content.Context;
import android.view.View;

public class WXSDKInstance {
    protected final Context context;
    protected String instanceId;
    protected View containerView;

    public WXSDKInstance(Context context) {
        this.context = context;
        this.instanceId = String.valueOf(System.identityHashCode(this));
    }

    /** The context the page runs in. */
    public Context p() {
        return context;
    }

    /** The page's instance id. */
    public String o() {
        return instanceId;
    }

    /** The view the page is drawn into. */
    public View K() {
        return containerView;
    }
}
