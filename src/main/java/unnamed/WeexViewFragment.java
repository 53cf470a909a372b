/*
 * Shows one Weex bundle inside a fragment. onCreate builds the container view, creates the
 * WeexInstance and starts rendering at once with a centered loading bar. The instance reports back
 * through the RenderListener callbacks, and onViewCreated swaps the rendered view into the
 * container. Fragment lifecycle calls are forwarded to the instance so it follows start, resume,
 * pause, stop and destroy.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ralreno.oncon.R;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.common.WXRenderStrategy;

import java.util.HashMap;

public class WeexViewFragment extends Fragment implements RenderListener {


    ProgressBar loadingBar;
    FrameLayout.LayoutParams loadingParams;
    String bundleUrl;
    HashMap<String, Object> params = new HashMap<>();
    private WeexInstance weexInstance;
    private FrameLayout container;

    public static WeexViewFragment newInstance(String bundleUrl) {
        WeexViewFragment fragment = new WeexViewFragment();
        Bundle args = new Bundle();
        args.putString("bundleUrl", bundleUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated here rather than in onCreateView so that rendering can start
        // before the fragment has a view; only the container is kept.
        View view = View.inflate(getActivity(), R.layout.fragment_weex_view, null);
        container = (FrameLayout) view.findViewById(R.id.fragment_weex_container);

        loadingBar = new ProgressBar(getActivity());
        loadingParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingParams.gravity = Gravity.CENTER;

        bundleUrl = getArguments() != null ? getArguments().getString("bundleUrl") : null;
        RenderContainer renderContainter = new RenderContainer(getContext());
        container.addView(renderContainter);

        weexInstance = new WeexInstance(getActivity());
        weexInstance.setRenderContainer(renderContainter);
        weexInstance.setRenderListener(this);
        // The container and listener must be set on the instance before renderPage below, because
        // rendering starts inside onCreate.
        weexInstance.setCacheable(true);

        params.put("bundleUrl", bundleUrl);
        renderPage();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same container is returned each time the view is recreated, so it is first detached
        // from any earlier parent; a view that still has a parent cannot be added again.
        if (this.container.getParent() != null) {
            ((ViewGroup) this.container.getParent()).removeView(this.container);
        }
        return this.container;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (weexInstance != null) {
            weexInstance.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (weexInstance != null) {
            weexInstance.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (weexInstance != null) {
            weexInstance.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (weexInstance != null) {
            weexInstance.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (weexInstance != null) {
            weexInstance.onDestroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onRefreshSuccess(WeexInstance instance, int width, int height) {

    }

    @Override
    public void onRenderSuccess(WeexInstance instance, int width, int height) {

    }

    @Override
    public void onViewCreated(WeexInstance instance, View view) {
        // A view can have only one parent, so the rendered view's current parent is cleared before
        // the view moves into the container.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeAllViews();
        }
        if (container != null) {
            // Clearing the container also removes the loading bar and the RenderContainer added in
            // onCreate.
            container.removeAllViews();
            container.addView(view);
        }
    }

    @Override
    public void onException(WeexInstance instance, String errCode, String errMsg) {
        Log.e("TAG", "WeexViewFragment ==== 异常码：" + errCode + "\r\n异常信息：" + errMsg);

        // On failure only the loading bar is removed; whatever else the container holds stays.
        container.removeView(loadingBar);
    }

    public void renderPage() {
        // The loading bar stays until onViewCreated or onException removes it; params, holding the
        // bundle URL, is passed to render.
        container.addView(loadingBar, loadingParams);
        weexInstance.render("WeexViewFragment", bundleUrl, params, null, WXRenderStrategy.APPEND_ASYNC);
    }

}
