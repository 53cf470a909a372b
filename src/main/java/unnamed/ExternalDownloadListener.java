/*
 * Handles WebView downloads by passing the URL to whatever app resolves a VIEW intent for it
 * instead of downloading in-process; the other download details are ignored and any failure, such
 * as no matching app, is swallowed.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

final class ExternalDownloadListener implements DownloadListener {
	final Context context;

	ExternalDownloadListener(Context context) {
		this.context = context;
	}

	public final void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent("android.intent.action.VIEW", uri);
			// Needed when the context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(intent);
		} catch (Throwable e) {
		}
	}
}
