package com.ralreno.onloc.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.SharedPreferenceOpenHelper;

/**
 * 带版本的共享参数文件（外勤模块）：首次打开调用 onCreate，版本升高时调用 onUpgrade。
 */
public abstract class PerferencesHelper extends SharedPreferenceOpenHelper {

	public PerferencesHelper(Context context, String name, int version) {
		super(context, name, version);
	}

	public SharedPreferences getSharedPreferences() {
		return getPreferences();
	}
}
