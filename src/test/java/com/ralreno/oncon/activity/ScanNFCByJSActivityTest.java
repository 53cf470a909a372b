package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.ralreno.oncon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Reading a tag for a page: a tag of no supported card type says so and the reader waits on. */
@RunWith(RobolectricTestRunner.class)
public class ScanNFCByJSActivityTest {

    @Test
    public void unsupportedTagIsReportedAndReaderStaysOpen() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        ActivityController<ScanNFCByJSActivity> controller =
                Robolectric.buildActivity(ScanNFCByJSActivity.class).setup();
        ScanNFCByJSActivity activity = controller.get();

        // an NDEF-only tag: no NfcA, NfcV, IsoDep or MIFARE Classic technology
        Tag tag = Tag.createMockTag(new byte[] {4, 1, 2, 3, 4, 5, 6}, new int[] {6}, new Bundle[] {new Bundle()}, 0);
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.nfc_not_support),
                ((TextView) activity.findViewById(R.id.tip_txt)).getText().toString());
        assertFalse(activity.isFinishing());
    }
}
