package com.ralreno.oncon.app.scanidcard;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.ralreno.core.util.js.GetIDCard;

/**
 * The ID card scan screen of the JS bridge. The card recognition engine (MobileVision) is not
 * part of this build, so no card can be read: the page is told the scan failed (status "0").
 */
public class CameraActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, "身份证识别不可用", Toast.LENGTH_SHORT).show();
		GetIDCard.getInstance(this, null).returnIDCard(null);
		finish();
	}
}
