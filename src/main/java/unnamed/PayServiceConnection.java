/*
 * Publishes the bound IAlixPay interface into the client's alixPay field and, under the client's
 * lock, wakes one thread waiting for the binding; a disconnect sets the field back to null.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

final class PayServiceConnection implements ServiceConnection {
    final PayServiceClient holder;

    PayServiceConnection(PayServiceClient client) {
        this.holder = client;
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        this.holder.alixPay = null;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        synchronized (this.holder.lock) {
            this.holder.alixPay = IAlixPay.Stub.asInterface(iBinder);
            this.holder.lock.notify();
        }
    }
}
