package com.ralreno.core.util.js.alipay.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Alipay authorization and payment (version 2 of the order string; billing). The
 * Alipay payment service is not part of this build: every authorization is refused and every
 * order is answered as not paid (result status 4000, the service's "order payment failed"), on the
 * main thread as the service would answer. Only a test's own call sets {@link #paysInTests}, which
 * makes it take a payment; no start step, setting or intent reaches it.
 */
public class AliPayV2 {

    /** Alipay's result status for a failed payment or authorization. */
    public static final String STATUS_FAILED = "4000";
    /** Alipay's result status for a paid order. */
    public static final String STATUS_PAID = "9000";

    /** Set by a test's own call only: orders are then answered as paid. */
    public static volatile boolean paysInTests;

    public interface GetPayResultListener {
        void getResult(String result, String resultStatus, String memo);
    }

    public interface GetAuthResultListener {
        void getResult(String status, String resultStatus, String alipayOpenId, String appId);
    }

    public GetPayResultListener payResultListener;
    public GetAuthResultListener authResultListener;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AliPayV2(Context context) {
        this.context = context;
    }

    /** Asks Alipay to authorize the account with the signed request; answered as refused. */
    public void authV2(final String authInfo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (authResultListener != null) {
                    authResultListener.getResult("", STATUS_FAILED, "", "");
                }
            }
        });
    }

    /**
     * Pays the signed order; answered as not paid, or under {@link #paysInTests} as paid with the
     * order string as the result (the platform finds the order by it).
     */
    public void payV2(final String orderInfo) {
        final boolean paid = paysInTests;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (payResultListener != null && paid) {
                    payResultListener.getResult(orderInfo, STATUS_PAID, "");
                } else if (payResultListener != null) {
                    payResultListener.getResult("", STATUS_FAILED, "支付宝支付不可用");
                }
            }
        });
    }

}
