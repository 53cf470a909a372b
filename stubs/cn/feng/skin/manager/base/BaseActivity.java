// Stand-in for the skin loader library's activity base (cn.feng.skin.manager, not served by Maven
// Central): a plain Activity that shows the resources of views added for skinning. The app's own
// skins are applied by unnamed.SkinManager.
package cn.feng.skin.manager.base;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseActivity extends Activity {

    /** Shows the resource for the attribute ("background", "src", "textColor") on the view. */
    public void dynamicAddSkinEnableView(View view, String attrName, int attrValueResId) {
        if (view == null || attrValueResId == 0) {
            return;
        }
        if ("background".equals(attrName)) {
            view.setBackgroundResource(attrValueResId);
        } else if ("src".equals(attrName) && view instanceof ImageView) {
            ((ImageView) view).setImageResource(attrValueResId);
        } else if ("textColor".equals(attrName) && view instanceof TextView) {
            ((TextView) view).setTextColor(getResources().getColorStateList(attrValueResId));
        }
    }
}
