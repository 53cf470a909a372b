package unnamed;

import com.ralreno.oncon.widget.webview.BridgeWebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URLDecoder;
import java.util.List;

/**
 * Catches the bridge's addresses (see UrlCodec) that the page loads: a return address hands its
 * data to the waiting callback, any other bridge address makes the view fetch the page's message
 * queue. Once a page has loaded, the messages queued before it are sent.
 */
public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
        if (url.startsWith(UrlCodec.RETURN_DATA)) {
            webView.handleResponse(url);
            return true;
        } else if (url.startsWith(UrlCodec.SCHEME)) {
            webView.flushMessageQueue();
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.isReady = true;
        List<BridgeMessage> startup = webView.getStartupMessage();
        if (startup != null) {
            for (BridgeMessage message : startup) {
                webView.sendMessage(message);
            }
            webView.setStartupMessage(null);
        }
    }
}
