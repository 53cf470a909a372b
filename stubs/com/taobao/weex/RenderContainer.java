// Stand-in for the Weex SDK (com.taobao.weex), whose native JS engine is not here: the view a page is drawn into.
package com.taobao.weex;

import android.content.Context;
import android.widget.FrameLayout;

public class RenderContainer extends FrameLayout {
    public RenderContainer(Context context) {
        super(context);
    }
}
