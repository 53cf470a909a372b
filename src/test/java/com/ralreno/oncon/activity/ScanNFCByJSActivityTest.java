package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.ralreno.oncon.R;

import com.ralreno.oncon.widget.WebViewUI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Reading a tag for a page: a tag of no supported card type says so and the reader waits on; a
 * page whose read ends without a tag's data hears status 0.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScanNFCByJSActivityTest.TagLink.class, ScanNFCByJSActivityTest.TagTimeout.class})
public class ScanNFCByJSActivityTest {

    /**
     * The NFC hardware under the tag technologies: a tag answering READ from its memory image (in
     * pages of 4 bytes, an NTAG, or blocks of 16, a MIFARE Classic), GET_VERSION with its version
     * and READ_SIG with its signature; a MIFARE authentication passes. Every command is kept.
     */
    @Implements(className = "android.nfc.tech.BasicTagTechnology")
    public static class TagLink {
        static byte[] memory = new byte[45 * 4];
        static int unit = 4;
        static final byte[] VERSION = {0, 4, 4, 2, 1, 0, 15, 3};
        static byte[] signature = new byte[32];
        static final List<Integer> heard = new ArrayList<>();
        private boolean connected;

        @Implementation
        protected void connect() {
            connected = true;
        }

        @Implementation
        protected void close() {
            connected = false;
        }

        @Implementation
        protected void checkConnected() {
            if (!connected) {
                throw new IllegalStateException("Call connect() first!");
            }
        }

        @Implementation
        protected boolean isConnected() {
            return connected;
        }

        @Implementation
        protected int getMaxTransceiveLengthInternal() {
            return 253;
        }

        @Implementation
        protected byte[] transceive(byte[] cmd, boolean raw) throws IOException {
            if (!connected) {
                throw new IOException("not connected");
            }
            heard.add(cmd[0] & 0xff);

            switch (cmd[0]) {
                case 0x60:
                    return VERSION.clone();
                case 0x30: {
                    byte[] out = new byte[16];
                    for (int i = 0; i < 16; i++) {
                        out[i] = memory[((cmd[1] & 0xff) * unit + i) % memory.length];
                    }
                    return out;
                }
                case 0x3C:
                    return signature.clone();
                default:
                    return new byte[] {0};
            }
        }
    }

    @Implements(NfcA.class)
    public static class TagTimeout extends TagLink {
        @Implementation
        protected void setTimeout(int timeout) {
        }
    }

    private static WebViewUI webView(android.view.View view) {
        return com.ralreno.oncon.TestServers.find(view, WebViewUI.class);
    }

    @Test
    public void ntagOfNoOriginalSignatureAnswersThePageWithFailure() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        shadowOf(adapter).setEnabled(true);
        // an NTAG213 with a text record in its user pages and a signature NXP did not make
        byte[] uid = {4, 0x52, 0x11, 0x7a, 0x3c, 0x58, (byte) 0x80};
        System.arraycopy(uid, 0, TagLink.memory, 0, 3);
        System.arraycopy(uid, 3, TagLink.memory, 4, 4);
        byte[] record = "\u0003\u000b\u00d1\u0001\u0007T\u0002zh你好".getBytes("UTF-8");
        System.arraycopy(record, 0, TagLink.memory, 16, record.length);
        Arrays.fill(TagLink.signature, (byte) 0x5a);
        TagLink.heard.clear();

        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", "about:blank")).setup();
        WebViewUI web = webView(page.get().getWindow().getDecorView());
        web.getJsapi().deal("{\"func\":\"readNFCCard\",\"params\":{},\"__msg_type\":\"call\",\"__callback_id\":\"9\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent scan = shadowOf(page.get()).getNextStartedActivity();
        if (scan == null) {
            scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        ActivityController<ScanNFCByJSActivity> reader = Robolectric.buildActivity(ScanNFCByJSActivity.class, scan).setup();

        Bundle nfcA = new Bundle();
        nfcA.putShort(NfcA.EXTRA_SAK, (short) 0);
        nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[] {0x44, 0});
        shadowOf(adapter).dispatchTagDiscovered(Tag.createMockTag(uid, new int[] {1}, new Bundle[] {nfcA}, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // the driver knew the tag (GET_VERSION) and asked for its signature, which fails the check
        assertTrue(TagLink.heard.toString(), TagLink.heard.contains(0x60) && TagLink.heard.contains(0x3C));
        assertEquals(reader.get().getString(R.string.nfc_not_support),
                ((TextView) reader.get().findViewById(R.id.tip_txt)).getText().toString());
        assertEquals(android.view.View.VISIBLE, reader.get().findViewById(R.id.tip_txt).getVisibility());

        // a MIFARE Classic EV1 1K whose originality sector holds no NXP signature either
        TagLink.memory = new byte[72 * 16];
        TagLink.unit = 16;
        TagLink.heard.clear();
        ((TextView) reader.get().findViewById(R.id.tip_txt)).setText("");
        Bundle classic = new Bundle();
        classic.putShort(NfcA.EXTRA_SAK, (short) 0x08);
        classic.putByteArray(NfcA.EXTRA_ATQA, new byte[] {0x04, 0});
        shadowOf(adapter).dispatchTagDiscovered(Tag.createMockTag(new byte[] {0x3b, 0x12, 0x55, 0x0c},
                new int[] {1, 8}, new Bundle[] {classic, new Bundle()}, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // the originality key opened sector 17, blocks 69 and 70 were read
        assertTrue(TagLink.heard.toString(), TagLink.heard.contains(0x61) && TagLink.heard.contains(0x30));
        assertEquals(reader.get().getString(R.string.nfc_not_support),
                ((TextView) reader.get().findViewById(R.id.tip_txt)).getText().toString());

        // the user gives up: the page hears that nothing was read
        reader.get().findViewById(R.id.common_title_TV_left).performClick();
        reader.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView inner = (android.webkit.WebView) web.getView();
        String answer = String.valueOf(shadowOf(inner).getLastLoadedUrl());
        assertTrue(answer, answer.contains("\"__callback_id\":\"9\"") && answer.contains("\\\"status\\\":\\\"0\\\""));
    }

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
