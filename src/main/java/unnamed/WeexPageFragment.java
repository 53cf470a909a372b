/*
 * Hosts one Weex page and loads it lazily: loading starts only once the view exists and the
 * fragment is visible, and it happens at most once. Loading finds the views, creates a
 * WeexInstance with this fragment as its render listener, and resolves the page from the
 * arguments. The arguments give either a skin button, which holds a direct link or an app id, or a
 * plain url/appid pair. App ids are handed to AppCenterManager with this fragment as the callback
 * target, and onUrlChanged sets a new url and renders. Render exceptions trigger up to six retries
 * before the empty view is shown. Network callbacks switch between the error view and the content
 * view.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.db.MemberHelper;
import com.taobao.weex.common.WXRenderStrategy;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <pre>
 * 承载 Weex 页面的 Fragment
 *
 * </pre>
 */
public class WeexPageFragment extends NetworkAwareFragment implements RenderListener {

    /**
     * Current page URL, read by every render call and by the reload button.
     */
    public String bundleUrl = "";
    private String defaultUrl = AppConfig2.weexIndexUrl;

    private View rootView;
    private WeexInstance weexInstance;
    private FrameLayout weexContainer;
    private RelativeLayout emptyView;
    private RelativeLayout errorView;
    /**
     * Taken from hashCode in onCreate and passed unchanged to every render.
     */
    private String instanceId;

    private Activity activity;

    private AppCenterManager pageLoader;
    /**
     * Set after initViews so repeated visibility changes don't rebuild views or reload arguments.
     */
    private boolean pageLoaded = false;

    /**
     * Rebuilt on each renderPageOrShowError. It holds only the URL under the key "bundleUrl".
     */
    private HashMap<String, Object> renderParams;
    /**
     * Set by setUserVisibleHint, or forced true in onCreateView when the fragment is not in a
     * pager.
     */
    protected boolean userVisible;
    private boolean viewCreated = false;
    private String appId;
    /**
     * Counts consecutive render exceptions. It is reset on any render or refresh success.
     */
    private int retryCount = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        activity = getActivity();
        // Created here so it exists before initViews and loadFromArguments use it.
        pageLoader = new AppCenterManager(activity);
        instanceId = "" + hashCode();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView outlives view destruction. A recreated view reuses it after detaching it from
        // its old parent, so there is no re-inflation and no second load.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.weex_fragment, container, false);
            viewCreated = true;
            Bundle arg = getArguments();
            // Defaults to true when the flag is absent, so loading waits for setUserVisibleHint.
            // False marks the fragment visible at once because no pager will send a hint.
            boolean inPager = arg.getBoolean("inViewPager", true);
            if (!inPager) {
                userVisible = true;
            }
            loadPageIfReady();
        }

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Reads the hint back after super has stored it and routes to the visible or hidden hook.
        if (getUserVisibleHint()) {
            userVisible = true;
            onUserVisible();
        } else {
            userVisible = false;
            onUserHidden();
        }
    }

    protected void onUserVisible() {
        loadPageIfReady();
    }

    protected void onUserHidden() {
    }

    /**
     * Requires rootView to be inflated. The WeexInstance is created before loadFromArguments
     * because that method may render straight away.
     */
    private void initViews() {
        weexContainer = (FrameLayout) rootView.findViewById(R.id.weex_Container);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.network_Empty_Layout);
        errorView = (RelativeLayout) rootView.findViewById(R.id.network_Error_Layout);
        final TextView openSetting = (TextView) rootView.findViewById(R.id.open_Network_Setting);
        TextView reloadPage = (TextView) rootView.findViewById(R.id.refresh_Weex_Page);
        openSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        reloadPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-renders the current URL with the last params and skips the network check,
                // which renderPageOrShowError does not skip.
                showContentView();
                weexInstance.render(instanceId, bundleUrl, renderParams, null, WXRenderStrategy.APPEND_ASYNC);
            }
        });

        weexInstance = new WeexInstance(activity);
        weexInstance.setRenderListener(this);
        loadFromArguments();// 获取url
    }

    /**
     * 渲染页面或者呈现错误视图
     */
    private void renderPageOrShowError() {
        renderParams = new HashMap<>();
        renderParams.put("bundleUrl", bundleUrl);

        // Offline only shows the error view. Rendering waits for a network callback or the reload
        // button.
        if (isNetworkConnected()) {
            renderPage();
        } else {
            showErrorView();
        }
    }

    /**
     * 设置新的页面地址并渲染
     */
    @Override
    public void onUrlChanged(String url) {
        bundleUrl = url;
        renderPageOrShowError();
    }

    protected void loadPageIfReady() {
        // Whichever of onCreateView or setUserVisibleHint(true) comes last triggers the load.
        if (!viewCreated || !userVisible) {
            return;
        }
        if (pageLoaded) return;
        initViews();
        pageLoaded = true;
    }

    private void loadFromArguments() {
        try {
            // The skin config is loaded before the arguments are read and is passed to
            // applySkinPage below.
            skinConfig = (SkinConfig) SerializableFileStore
                    .loadObject(SkinLoader.SKIN_DIR, MyApplication.getInstance());
            Bundle bundle = getArguments();
            if (bundle != null) {
                skinButton = (SkinButtonBean) bundle.get("skinparserbuttonbean");
                if (null != skinButton) {
                    // Link type: the button's URL is rebuilt by ScanResultSender.buildUrl. It
                    // passes the button's extra (or an empty string) and the matching member's
                    // enterid, or empty strings when no member is found.
                    if (PageActionTypes.WEEX_LINK_TYPE.equals(skinButton.type)) {
                        bundleUrl = skinButton.url;
                        if (!StringUtils.isEmpty(bundleUrl)) {

                            // The normalized enter code is the key for finding the current user's
                            // member record, along with the bound phone number.
                            String title = StringUtils.normalize(MyApplication.getInstance().appPreferences.getEnterCode());
                            MemberData memberData = new MemberHelper(
                                    AccountData.getInstance().getUsername()).findMem(
                                    title,
                                    AccountData.getInstance().getBindphonenumber());
                            if (memberData != null) {
                                String params = skinButton.extra;
                                if (!TextUtils.isEmpty(params)) {
                                    bundleUrl = ScanResultSender.buildUrl(bundleUrl,
                                            params, getActivity(), "",
                                            memberData.enterid);
                                    renderPageOrShowError();
                                } else {
                                    bundleUrl = ScanResultSender.buildUrl(bundleUrl,
                                            "", getActivity(), "",
                                            memberData.enterid);
                                    renderPageOrShowError();
                                }
                            } else {
                                bundleUrl = ScanResultSender.buildUrl(bundleUrl,
                                        "", getActivity(), "", "");
                                renderPageOrShowError();
                            }

                        }
                    } else if (PageActionTypes.WEEX_APP_TYPE.equals(skinButton.type)) {
                        // App type: the app opens by id with an empty URL. Nothing is rendered
                        // here directly.
                        String appid = skinButton.appId;
                        if (!TextUtils.isEmpty(appid)) {
                            pageLoader.openAppByIdWithUrl(getActivity(), this, appid, "");
                        }
                    }
                    // The skin is applied for a skin button of any type, even after an empty URL
                    // or app id.
                    String title = skinButton.skinName;
                    applySkinPage(skinConfig, title);
                } else {

                    // Without a skin button, appid takes precedence over url. If both are empty,
                    // nothing is rendered.
                    bundleUrl = bundle.getString("url");
                    appId = bundle.getString("appid");
                    if (!TextUtils.isEmpty(appId)) {

                        // An app not found locally is fetched first, stored, then opened with the
                        // given URL.
                        if (pageLoader.findApp2(appId) == null) {
                            // 先加载配置  再加载bundle
                            new AppInfoTask(activity, new AppInfoRequest.AppInfoCallback() {
                                @Override
                                public void onResult(ServiceResult result) {
                                    // Only code "0" proceeds. An empty list returns without
                                    // opening the app, so the page stays blank.
                                    if ("0".equals(result.getCode())) {
                                        ArrayList<PersonAppData> data = (ArrayList<PersonAppData>) result.getData();
                                        // All fetched entries share one update time and the
                                        // current employee id.
                                        final String updtime = DateUtils.currentFullDateTime("-", ":");
                                        final String userid = MyApplication.getInstance().appPreferences.getEmpId();
                                        if(data.size() == 0)
                                            return;
                                        for (PersonAppData entity : data) {
                                            entity.upd_time = updtime;
                                            pageLoader.getAppHelper().addApp(entity.enter_code, userid, entity);
                                        }
                                        // The outer instance is named because this runs inside the
                                        // anonymous callback.
                                        pageLoader.openAppByIdWithUrl(getActivity(), WeexPageFragment.this, appId, bundleUrl);
                                    }
                                }
                            }).execute(appId);

                        } else {
                            pageLoader.openAppByIdWithUrl(getActivity(), this, appId, bundleUrl);
                        }
                    } else if (!TextUtils.isEmpty(bundleUrl)) {
                        renderPageOrShowError();
                    }
                }
            }


        } catch (Exception e) {
            // Any failure, including a bad cast of an argument, is only printed and leaves the
            // page unrendered.
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // weexInstance is null if the page was never loaded, so it is released only when it was
        // created.
        if (weexInstance != null) {
            weexInstance.onDestroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(WeexInstance instance, View view) {
        // The rendered Weex view is attached to the container, which showContentView makes
        // visible.
        weexContainer.addView(view);
    }

    @Override
    public void onRenderSuccess(WeexInstance instance, int width, int height) {
        retryCount = 0;
    }

    @Override
    public void onRefreshSuccess(WeexInstance instance, int width, int height) {
        retryCount = 0;
    }

    @Override
    public void onException(WeexInstance instance, String errCode, String errMsg) {
        Logger.e("TAG", "WeexFragment ==== 异常码：" + errCode + "\r\n异常信息：" + errMsg);

        renderError(instance, errCode, errMsg);
    }

    private void renderError(WeexInstance instance, String errCode, String errMsg) {
        // Counts 0 to 5 each trigger a retry, so six retries happen. The seventh consecutive
        // exception shows the empty view and resets the count to 0.
        if (retryCount < 6) {
            retryCount++;
            renderPage();
        } else {
            retryCount = 0;
            showEmptyView();
        }
    }

    /**
     * 网络变化回调处理方法：state 为 0 或 1 时重新渲染页面，否则展示错误视图
     */
    @Override
    public void onNetworkChange(int state) {

        // 视图初始化之前不处理
        if (emptyView != null && errorView != null && weexContainer != null && weexInstance != null) {
            // Only states 0 and 1 lead to showing content and re-rendering. Every other value
            // shows the error view.
            if (state != 0 && state != 1) {
                showErrorView();
            } else {
                showContentView();
                renderPage();
            }
        }
    }

    /**
     * The three show methods each leave exactly one of the container, the empty view and the error
     * view visible.
     */
    private void showEmptyView() {
        weexContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    private void showErrorView() {
        weexContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showContentView() {
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        weexContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNetworkRefresh() {
        // 重新渲染
        renderPage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void renderPage() {
        // The render uses the append-async strategy, with null as its fourth argument.
        weexInstance.render(instanceId, bundleUrl, renderParams, null, WXRenderStrategy.APPEND_ASYNC);
    }
}
