package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taobao.weex.InitConfig;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXJSExceptionInfo;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/**
 * One Weex page: fetches the page's bundle and hands its view and the outcome to the
 * RenderListener. The bundle is kept while the instance is cacheable, so a second render of the
 * same url does not fetch again.
 */
public class WeexInstance extends com.taobao.weex.WXSDKInstance {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RenderListener renderListener;
    private boolean cacheable;
    private boolean destroyed;
    private String bundleUrl;
    private String cachedUrl;
    private byte[] cachedBundle;

    public WeexInstance(Context context) {
        super(context);
    }

    public void setRenderListener(RenderListener listener) {
        this.renderListener = listener;
    }

    public void setRenderContainer(RenderContainer container) {
        this.containerView = container;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    /**
     * Loads the bundle at url. options and jsonInitData go to the page's script, which this build
     * does not run.
     */
    public void render(String pageName, final String url, Map<String, Object> options, String jsonInitData,
                       WXRenderStrategy strategy) {
        if (destroyed) {
            return;
        }
        if (!TextUtils.isEmpty(pageName)) {
            instanceId = pageName;
        }
        bundleUrl = url;
        if (TextUtils.isEmpty(url)) {
            fail("-1", "bundle url is empty");
            return;
        }
        if (cacheable && url.equals(cachedUrl) && cachedBundle != null) {
            onBundleLoaded(cachedBundle);
            return;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            WXRequest request = new WXRequest();
            request.url = url;
            request.method = "GET";
            WXSDKEngine.getHttpAdapter().sendRequest(request, new IWXHttpAdapter.OnHttpListener() {
                @Override
                public void onHttpStart() {
                }

                @Override
                public void onHttpFinish(final WXResponse response) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if ("200".equals(response.statusCode) && response.originalData != null) {
                                remember(url, response.originalData);
                                onBundleLoaded(response.originalData);
                            } else {
                                fail(response.errorCode != null ? response.errorCode : response.statusCode,
                                        response.errorMsg);
                            }
                        }
                    });
                }
            });
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream in = new URL(url).openStream();
                        ByteArrayOutputStream buf = new ByteArrayOutputStream();
                        byte[] chunk = new byte[4096];
                        int n;
                        while ((n = in.read(chunk)) > 0) {
                            buf.write(chunk, 0, n);
                        }
                        in.close();
                        final byte[] data = buf.toByteArray();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                remember(url, data);
                                onBundleLoaded(data);
                            }
                        });
                    } catch (final Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                fail("-1", e.getMessage());
                            }
                        });
                    }
                }
            }).start();
        }
    }

    private void remember(String url, byte[] data) {
        if (cacheable) {
            cachedUrl = url;
            cachedBundle = data;
        }
    }

    private void onBundleLoaded(byte[] bundle) {
        if (destroyed) {
            return;
        }
        if (bundle.length == 0) {
            fail("-1", "bundle is empty");
            return;
        }
        if (containerView == null) {
            containerView = new RenderContainer(context);
        }
        if (renderListener != null) {
            renderListener.onViewCreated(this, containerView);
            renderListener.onRenderSuccess(this, containerView.getWidth(), containerView.getHeight());
        }
    }

    private void fail(String errCode, String errMsg) {
        if (destroyed) {
            return;
        }
        InitConfig config = WXSDKEngine.getConfig();
        if (config != null && config.getJSExceptionAdapter() != null) {
            config.getJSExceptionAdapter().onJSException(
                    new WXJSExceptionInfo(instanceId, bundleUrl, errCode, "render", errMsg));
        }
        if (renderListener != null) {
            renderListener.onException(this, errCode, errMsg);
        }
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        destroyed = true;
        renderListener = null;
        cachedBundle = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
