package unnamed;

import android.content.Context;
import android.nfc.NfcAdapter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Looks up the device's NFC adapter on the thread that runs it; getAdapter waits for the lookup.
 */
public class NfcAdapterLoader implements Runnable {

    private static final long WAIT_SECONDS = 5;

    private final Context context;
    private final CountDownLatch loaded = new CountDownLatch(1);
    private volatile NfcAdapter adapter = null;

    public NfcAdapterLoader(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            adapter = NfcAdapter.getDefaultAdapter(context);
        } finally {
            loaded.countDown();
        }
    }

    /**
     * The adapter, or null when the device has none or the lookup did not end in time.
     */
    public NfcAdapter getAdapter() {
        try {
            loaded.await(WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return adapter;
    }
}
