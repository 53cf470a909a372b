// Stand-in for the Alipay payment service interface (com.alipay.android.app, billing; not served
// by Maven Central). Billing is not rebuilt: every payment through it answers unpaid (cancelled).
package com.alipay.android.app;

import android.os.IBinder;

public interface IAlixPay {

    /** Pays the signed order; answers "resultStatus={..};memo={..};result={..}". */
    String Pay(String orderInfo);

    abstract class Stub implements IAlixPay {

        private static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";

        /** The payment service behind the binder; this stand-in never takes a payment. */
        public static IAlixPay asInterface(IBinder binder) {
            return new IAlixPay() {
                @Override
                public String Pay(String orderInfo) {
                    return UNPAID;
                }
            };
        }
    }
}
