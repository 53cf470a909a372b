/*
 * Test screen with five buttons, each calling AnalyticsAgent to report an exception, an error, an
 * event or device info, or to upload. Each handler calls AnalyticsAgent.init with the application
 * context first, so each button works when pressed on its own. On creation the screen also prints
 * whether the device has the NFC feature and whether NFC is currently on, using isNfcEnabled.
 */
package com.ralreno.test;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralreno.analytics.R;

import unnamed.AnalyticsAgent;

@SuppressLint("NewApi")
public class TestActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_test);
		Button reportException = (Button)findViewById(R.id.reportException);
		Button reportError = (Button)findViewById(R.id.reportError);
		Button reportEvent = (Button)findViewById(R.id.reportEvent);
		Button upload = (Button)findViewById(R.id.upload);
		Button deviceinfo = (Button)findViewById(R.id.deviceinfo);
		PackageManager pm = this.getPackageManager();
		// hasSystemFeature reports hardware support only; whether NFC is switched on is checked
		// separately by isNfcEnabled.
		boolean hashfc =pm.hasSystemFeature(PackageManager.FEATURE_NFC);
    	reportException.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsAgent.init(getApplicationContext());
				AnalyticsAgent.reportException(getApplicationContext(), "测试");
			}
		});
    	reportError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsAgent.init(getApplicationContext());
				AnalyticsAgent.reportError(getApplicationContext(), "测试");
			}
		});
    	reportEvent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsAgent.init(getApplicationContext());
				// Unlike the other handlers, this one passes the activity itself rather than the
				// application context.
				AnalyticsAgent.reportEvent(TestActivity.this, 1,  null, "测试");
			}
		});
    	upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsAgent.init(getApplicationContext());
				AnalyticsAgent.upload();
			}
		});
    	deviceinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsAgent.init(getApplicationContext());
				AnalyticsAgent.reportDeviceInfo(getApplicationContext(), 10000L);
			}
		});
    	System.out.println("hasnfc:"+hashfc+";opennfc:"+isNfcEnabled(this));
	}

	@SuppressLint("NewApi")
	public static boolean isNfcEnabled(Context mContext) {
		boolean result = false;
		if (mContext != null) {

			final NfcManager manager = (NfcManager) mContext.getSystemService(Context.NFC_SERVICE);
			final NfcAdapter mNfcAdapter;
			if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
				// getSystemService may return null on devices without NFC, in which case no adapter
				// is looked up.
				mNfcAdapter = manager.getDefaultAdapter();
			}else{
				mNfcAdapter = null;
			}
			result = mNfcAdapter != null && mNfcAdapter.isEnabled();
		}
		return result;
	}
}
