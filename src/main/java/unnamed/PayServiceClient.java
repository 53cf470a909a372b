package unnamed;

import android.content.Context;
import android.content.Intent;

import com.alipay.android.app.IAlixPay;

/**
 * Pays an order through the Alipay app's payment service: binds to it, waits for the connection,
 * hands over the order and returns the service's answer, parsed by ResultParser.
 */
public class PayServiceClient {

    private static final String ACTION = "com.eg.android.AlipayGphone.IAlixPay";
    private static final long CONNECT_TIMEOUT_MILLIS = 10 * 1000;

    final Object lock = new Object();
    IAlixPay alixPay;
    private final Context context;

    public PayServiceClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Must run off the main thread: it waits for the service. Null when the service is missing. */
    public String pay(String orderInfo) {
        PayServiceConnection connection = new PayServiceConnection(this);
        Intent intent = new Intent(ACTION);
        intent.setPackage("com.eg.android.AlipayGphone");
        try {
            synchronized (lock) {
                alixPay = null;
                if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    return null;
                }
                if (alixPay == null) {
                    lock.wait(CONNECT_TIMEOUT_MILLIS);
                }
            }
            return alixPay == null ? null : alixPay.Pay(orderInfo);
        } catch (Exception e) {
            ErrorRecorder.record("biz", "PayServiceEx", e);
            return null;
        } finally {
            try {
                context.unbindService(connection);
            } catch (Exception e) {
            }
        }
    }
}
