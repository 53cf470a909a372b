package unnamed;

import android.view.View;

/**
 * Hears how a Weex page of a WeexInstance loads.
 */
public interface RenderListener {
    /** The page's view is ready to be added to the screen. */
    void onViewCreated(WeexInstance instance, View view);

    void onRenderSuccess(WeexInstance instance, int width, int height);

    void onRefreshSuccess(WeexInstance instance, int width, int height);

    void onException(WeexInstance instance, String errCode, String errMsg);
}
