// Stand-in for the Weex SDK (com.taobao.weex), whose native JS engine is not here: sends a page's HTTP request with HttpURLConnection on a worker thread.
package com.taobao.weex.adapter;

import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class DefaultWXHttpAdapter implements IWXHttpAdapter {
    @Override
    public void sendRequest(final WXRequest request, final OnHttpListener listener) {
        if (listener != null) {
            listener.onHttpStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                WXResponse response = execute(request);
                if (listener != null) {
                    listener.onHttpFinish(response);
                }
            }
        }).start();
    }

    static WXResponse execute(WXRequest request) {
        WXResponse response = new WXResponse();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
            conn.setConnectTimeout(request.timeoutMs);
            conn.setReadTimeout(request.timeoutMs);
            conn.setRequestMethod(request.method == null ? "GET" : request.method);
            if (request.paramMap != null) {
                for (Map.Entry<String, String> e : request.paramMap.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if (request.body != null && !"GET".equals(conn.getRequestMethod())) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(request.body.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            response.statusCode = String.valueOf(code);
            InputStream in = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) > 0) {
                    buf.write(chunk, 0, n);
                }
                in.close();
                response.originalData = buf.toByteArray();
            }
            if (code < 200 || code >= 300) {
                response.errorCode = response.statusCode;
                response.errorMsg = conn.getResponseMessage();
            }
            conn.disconnect();
        } catch (Exception e) {
            response.statusCode = "-1";
            response.errorCode = "-1";
            response.errorMsg = e.getMessage();
        }
        return response;
    }
}
