package com.ralreno.oncon.activity.connections.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.ralreno.oncon.widget.WebViewUI;
import com.tencent.smtt.sdk.WebView;

/**
 * The app's web view (WebViewUI) with pull-to-refresh: a pull at the top of the page reloads it.
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

    private final OnRefreshListener<WebView> reloadOnRefresh = new OnRefreshListener<WebView>() {
        @Override
        public void onRefresh(PullToRefreshBase<WebView> refreshView) {
            refreshView.getRefreshableView().reload();
        }
    };

    public PullToRefreshWebView(Context context) {
        super(context);
        setOnRefreshListener(reloadOnRefresh);
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(reloadOnRefresh);
    }

    public PullToRefreshWebView(Context context, Mode mode) {
        super(context, mode);
        setOnRefreshListener(reloadOnRefresh);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        return new WebViewUI(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getWebScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        WebView webView = getRefreshableView();
        float contentHeight = (float) Math.floor(webView.getContentHeight() * webView.getScale());
        return webView.getWebScrollY() >= contentHeight - webView.getHeight();
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }
}
