package com.ralreno.oncon.widget;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import com.ralreno.core.util.js.JSApi;
import com.ralreno.photoedit.activity.PhotoEditActivity;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.AppConfig2;
import unnamed.Logger;

/**
 * The app's web view (on the X5 web view): JavaScript and DOM storage on, the JS bridge (JSApi) attached, and the page
 * events handed to the listeners that the screen sets.
 */
public class WebViewUI extends WebView {

    public interface OnReceivedErrorListener {
        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response);
    }

    public interface OnPageStartedListener {
        void onPageStarted(WebView view, String url, Bitmap favicon);
    }

    public interface OnPageFinishedListener {
        void onPageFinished(WebView view, String url);
    }

    public interface OnLoadFinishedListener {
        void onLoadFinished();
    }

    public OnReceivedErrorListener errorListener;
    public OnPageStartedListener pageStartedListener;
    public OnPageFinishedListener pageFinishedListener;
    public OnLoadFinishedListener loadFinishedListener;

    /** The url of the page last started. */
    public String currentUrl;
    /** A page whose load shows no progress bar. */
    public String noProgressUrl;
    /** The cookie sent along with downloads from this page. */
    public String cookie;
    /** The title bar's right button stays shown whatever the page asks. */
    public boolean rightAlwaysShown = false;
    /** The JS bridge, attached as "JSApi". */
    public final JSApi jsInterface;

    public WebViewUI(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebViewUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        jsInterface = new JSApi(context, this);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        addJavascriptInterface(jsInterface, "JSApi");
        setWebViewClient(new Client());
    }

    public JSApi getJsapi() {
        return jsInterface;
    }

    /** Loads the current page again, or reloads when none has started yet. */
    public void refreshPage() {
        if (currentUrl != null && currentUrl.length() > 0) {
            loadUrl(currentUrl);
        } else {
            reload();
        }
    }

    /**
     * Draws the visible page into a picture, saves it in the cache and opens it for editing.
     */
    public void startScreenshot() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        File file = new File(getContext().getCacheDir(), "webshot_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Logger.e(AppConfig2.logTag, e.getMessage(), e);
            return;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
        Intent intent = new Intent(getContext(), PhotoEditActivity.class);
        intent.putExtra("BackgroundBitmapPath", file.getAbsolutePath());
        if (getContext() instanceof android.app.Activity) {
            // the edited picture comes back to the page's screen as request 10003
            ((android.app.Activity) getContext()).startActivityForResult(intent, 10003);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    private class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) {
                return false;
            }
            if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("sms:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.e(AppConfig2.logTag, e.getMessage(), e);
                }
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            currentUrl = url;
            if (pageStartedListener != null) {
                pageStartedListener.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (pageFinishedListener != null) {
                pageFinishedListener.onPageFinished(view, url);
            }
            if (loadFinishedListener != null) {
                loadFinishedListener.onLoadFinished();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (errorListener != null) {
                errorListener.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
            super.onReceivedHttpError(view, request, response);
            // Only the page itself failing counts, not one of its images or scripts.
            if (errorListener != null && request.isForMainFrame()) {
                errorListener.onReceivedHttpError(view, request, response);
            }
        }
    }
}
