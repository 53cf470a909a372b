/*
 * Holds one app-center entry, filled either by Gson through the @SerializedName keys or by
 * parseFromJsonString, and reports on its local copy. An entry is an offline web package when
 * app_type equals "web" in any case and the install URL is non-empty. getLocalSize and
 * getLocalVersion branch on that same test, while native entries are looked up by package name in
 * the platform package manager. Many fields start as "" or "0" rather than null, so readers need
 * no null check until something overwrites them.
 */
package com.ralreno.oncon.data;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ralreno.oncon.application.MyApplication;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import unnamed.AppCenterManager;
import unnamed.LogTags;
import unnamed.Logger;

public class PersonAppData implements Serializable
{
	public static final String MYSETTING       = "oncon/me/settings";
	public static final String MYFAVORITES     = "oncon/me/myfavorites";
	public static final String MYADVICE        = "oncon/me/advice";
	public static final String MYTELLFRIENDS   = "oncon/me/tellfriends";
	public static final String MYLUCKYPACKET   = "oncon/me/luckypacket";
	
	public static final long serialVersionUID = -5706427882542485044L;

	public String app_id;
	public String app_name;
	public String app_type;
	public String app_version;
	@SerializedName("app_logo")
	public String app_logo_url;
	/**
	 * Transient, so Java serialization drops it and Gson skips it by default; only
	 * parseFromJsonString sets it.
	 */
	public transient String app_rel_time;
	public String app_author;
	public String app_desc;
	public String app_size;
	public List<String[]> screenImgs = new ArrayList<String[]>();
	public String app_remarks;
	public String app_desc_url;
	@SerializedName("install_url")
	public String app_install_url;
	@SerializedName("load_url")
	public String app_load_url;

	public boolean localInstalled = false; 

	@SerializedName("attr_name")
	public String categoryName = "";
	@SerializedName("attr_code")
	public String categoryId = "";
	@SerializedName("packagename")
	public String app_packagename;
	@SerializedName("transact_key")
	public String app_transact_key; 
	public String enter_code;
	public String empid;
	public String param;
	public String app_level;
	public String orderNum = "";
	public String install_status;
	public String priority;
	public String copyright;
	public String duration;
	public String upd_time = "";
	public String update_time;
	public String download_times = "0";
	public String app_class1_name;
	public String app_class1_priority;
	public String app_class1_code;
	public String app_class2_name;
	public String app_class2_priority;
	public String app_class2_code;
	public String grade = "";
	
	public String region = "";
	public String platform = "";
	public String openid = "";
	public String lang = "";
	public String remark = "";
	public String startDate = "";
	public String endDate = "";
	
	public String price_suf = ""; //销售后缀
	public String developer = "";
	public String developername = "";
	public String app_class = "";
	public String age_limit = "";
	public String compatibility = "";
	public String family_share = "";
	public String isNeedUpdate = "";
	public String developer_url = "";
	public String package_type = "0";
	public String fee_type = "";
	public String required;
	public String recommend;
	
	public String appNotiNum;
	
	/**
	 * An AtomicBoolean rather than a plain boolean, so the downloading flag can be tested and set
	 * atomically across threads.
	 */
	public AtomicBoolean isDownloading = new AtomicBoolean(false);
	public String browser = "in";
	
	public int location = 0;
	public int maxSize = 0;
	public int downloadedSize = 0;
	
	public String groupId = "";
	
	public String comm_param;

	public String open_url = "";
	
	//应用入口
	public String appenter = "";
	public String appenter_name = "";
	public String app_sort = "";

	public String app_diptid = "";
	/**
	 * Transient like app_rel_time, so it is lost on Java serialization and ignored by Gson by
	 * default, while click_times is kept.
	 */
	public transient String click_time = "";
	public String click_times = "";
	
	/**
	 * child_list starts as an empty list, while subApps stays null until assigned.
	 */
	public List<PersonAppSubData> child_list = new LinkedList<PersonAppSubData>();
	public ArrayList<PersonAppData> subApps;
	
	public String pricetype;
	public String price;
	
	/**
	 * Calling equalsIgnoreCase on the constant makes a null app_type simply false, and
	 * TextUtils.isEmpty rejects both null and "". Example: app_type "WEB" with a non-empty install
	 * URL gives true, but "web" with install URL "" gives false.
	 */
	public boolean isOfflineWebApp() {
		return "web".equalsIgnoreCase(app_type) && !TextUtils.isEmpty(app_install_url);
	}
	
	/**
	 * Returns the length of the file at the path AppCenterManager derives for this entry. Native
	 * apps, web entries without an install URL and missing files all give 0.
	 */
	public long getLocalSize() {
		long size = 0;
		
		if("web".equalsIgnoreCase(app_type) && !TextUtils.isEmpty(app_install_url)) {//安装包
			String localInstallPath = AppCenterManager.getLocalInstallPath(this);
			File installPathFile = new File (localInstallPath);
			if(installPathFile.exists()) {
				size = installPathFile.length();
			}
		}
		
		return size;
	}
	
	public String getLocalVersion() {
		String version = "";
		
		PackageInfo pi = null;
		// A PackageInfo comes from AppCenterManager for web packages, or from the package manager
		// for native apps. A failed native lookup, for example for an app that is not installed,
		// is logged and leaves pi null.
		if("web".equalsIgnoreCase(app_type) && !TextUtils.isEmpty(app_install_url)) {//安装包
			pi = AppCenterManager.getWebPackageInfo(this);
		} else if("native".equalsIgnoreCase(app_type) && !TextUtils.isEmpty(app_packagename)) {
			try {
				pi = MyApplication.getInstance().getPackageManager().getPackageInfo(app_packagename, 0);
			} catch (Exception e) {
				Logger.error(LogTags.logTag, e.getMessage(), e);
			}
		}
		
		// Any other app_type, or a null PackageInfo, yields "". versionName itself may be null, in
		// which case null is returned.
		if(pi != null) {
			version = pi.versionName;
		}
		
		return version;
	}
	
	/**
	 * Keys read with plain getString are required: if attr_code, attr_name, app_id, app_name,
	 * app_type, app_version, app_logo, app_rel_time or load_url is missing, getString throws and
	 * the exception is logged. Fields assigned before that point stay overwritten, while later
	 * ones keep their old values. Keys guarded by isNull become "" when absent or JSON null.
	 */
	public void parseFromJsonString(String json) {
		try {
			JSONObject object = new JSONObject(json);
			
			categoryId = object.getString("attr_code");
			categoryName = object.getString("attr_name");
			app_id = object.getString("app_id");
			app_name = object.getString("app_name");
			app_type = object.getString("app_type");
			app_version = object.getString("app_version");
			app_logo_url = object.getString("app_logo");
			app_rel_time = object.getString("app_rel_time");
			app_author = object.isNull("app_author") ? "" : object.getString("app_author");
			app_remarks = object.isNull("app_remarks") ? "" : object.getString("app_remarks");
			app_desc_url = object.isNull("app_desc_url") ? "" : object.getString("app_desc_url");
			app_install_url = object.isNull("install_url") ? "" : object.getString("install_url");
			app_load_url = object.getString("load_url");
			app_packagename = object.isNull("packagename") ? "" : object.getString("packagename");
			app_transact_key = object.isNull("transact_key") ? "" : object.getString("transact_key");
			enter_code = enter_code;
			// param prefers "param", falls back to "comm_param", and then to ""; the comm_param
			// field itself is not assigned here.
			param = object.isNull("param") ?
					object.isNull("comm_param") ? ""
							: object.getString("comm_param")
					: object.getString("param");
			app_class1_name = object.isNull("app_class1_name") ? "" : object.getString("app_class1_name");
			app_class1_priority = object.isNull("app_class1_priority") ? "" : object.getString("app_class1_priority");
			app_class1_code = object.isNull("app_class1_code") ? "" : object.getString("app_class1_code");
			app_class2_name = object.isNull("app_class2_name") ? "" : object.getString("app_class2_name");
			app_class2_priority = object.isNull("app_class2_priority") ? "" : object.getString("app_class2_priority");
			app_class2_code = object.isNull("app_class2_code") ? "" : object.getString("app_class2_code");
			priority = object.isNull("priority") ? "" : object.getString("priority");
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
