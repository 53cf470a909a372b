package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.zxing.Result;
import com.ralreno.core.util.js.OpenScan;
import com.ralreno.oncon.R;
import com.ralreno.oncon.barcode.core.CaptureActivity;

/**
 * Acts on a scanned or decoded code: a card code of this app opens the contact, a link opens in
 * the web view, a code asked for by a page is handed back to it, anything else is shown as text.
 */
public class QrCodeResultHandler {

    private final Activity activity;

    public QrCodeResultHandler(Activity activity) {
        this.activity = activity;
    }

    public void handleResult(Result rawResult) {
        handleResult(rawResult, true, "", false);
    }

    public void handleResult(Result rawResult, boolean dealCode, String appId) {
        handleResult(rawResult, dealCode, appId, false);
    }

    public void handle(Result rawResult, boolean dealCode, String appId) {
        handleResult(rawResult, dealCode, appId, false);
    }

    /**
     * @param dealCode   false only shows the text
     * @param appId      the app the scan was started from; links open under it
     * @param returnCode the code goes back to the page that opened the scanner (OpenScan)
     */
    public void handleResult(Result rawResult, boolean dealCode, String appId, boolean returnCode) {
        String text = rawResult == null ? null : rawResult.getText();
        if (returnCode) {
            String type = rawResult == null || rawResult.getBarcodeFormat() == null ? ""
                    : rawResult.getBarcodeFormat().toString();
            OpenScan.getInstance(activity, null).returnOpenScan(type, text);
            finishScanner();
            return;
        }
        if (TextUtils.isEmpty(text)) {
            ToastUtils.makeToast(activity, activity.getString(R.string.msg_format_error), 0).show();
            return;
        }
        if (!dealCode) {
            showResult(rawResult);
            return;
        }
        String cardPrefix = AppConfig.QRCODE_PREFIX;
        if (!TextUtils.isEmpty(cardPrefix) && text.startsWith(cardPrefix)) {
            // a personal card made by MyQRCodeActivity: "prefix" + encrypted "phone,name"
            AppUtil.handleQrCodeResult(text.substring(cardPrefix.length()));
            finishScanner();
            return;
        }
        if (activity instanceof CaptureActivity && !((CaptureActivity) activity).isPlainCode(text)) {
            // codes of the app's own services go to the server; the scanner closes itself
            ((CaptureActivity) activity).sendQrcodeData(text);
            return;
        }
        if (URLUtil.isNetworkUrl(text)) {
            try {
                new ScanResultSender(activity).openUrl(appId == null ? "" : appId, text, "", true, "", "", null);
            } catch (Exception e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            }
            finishScanner();
            return;
        }
        showResult(rawResult);
    }

    /**
     * Shows the code's text; with a page waiting for a scan (OpenScan) the text is handed back
     * instead.
     */
    public void showResult(Result rawResult) {
        final String text = rawResult == null ? "" : rawResult.getText();
        if (activity instanceof CaptureActivity && OpenScan.isInit()) {
            String type = rawResult == null || rawResult.getBarcodeFormat() == null ? ""
                    : rawResult.getBarcodeFormat().toString();
            OpenScan.getInstance(activity, null).returnOpenScan(type, text);
            finishScanner();
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.memo)
                .setMessage(text)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishScanner();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void finishScanner() {
        if (activity instanceof CaptureActivity) {
            activity.finish();
        }
    }
}
