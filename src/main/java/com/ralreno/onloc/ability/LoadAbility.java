/*
 * Gives the launch screen access to stored install and authorization state through PreferencesMan.
 * It uses no database and keeps no state of its own beyond the activity passed to the base class.
 */
package com.ralreno.onloc.ability;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.activity.BaseActivity;
import com.ralreno.onloc.common.util.DeviceUtils;
import com.ralreno.onloc.preferences.PreferencesMan;

/**
 * 启动Activity 能力类
 */
public class LoadAbility extends BaseAbility {

    public LoadAbility(BaseActivity activity) {
        super(activity);
    }

    /**
     * 初始化数据库方法.
     */
    @Override
    public void initDatabase() {
      
    }

    /**
     * 初始化共享参数方法.
     */
    @Override
    public void initPreferences() {
        MyApplication app = (MyApplication) mActivity.getApplication();
    }

    /**
     * 资源释放方法.
     */
    @Override
    public void onDestroy() {
    }

    /**
     * 是否安装 方法.
     */
    public boolean getInstallation() {
        return PreferencesMan.getInstance(mActivity).getInstallation();
    }

    public String getAuthInfo() {
        return PreferencesMan.getInstance(mActivity).getAuthInfo();
    }
    
    public void setAuthInfo(String imein, String imsi) {
        // The first value stored is the device IMEI from DeviceUtils, followed by imsi, then the
        // imein argument, then true; PreferencesMan.setAuthInfo decides what each position means.
        PreferencesMan.getInstance(mActivity).setAuthInfo(DeviceUtils.getIMEI(mActivity)
                , imsi,imein,true);
    }

    public void deleteAll() {
        PreferencesMan.getInstance(mActivity).deleteAll();
    }
}
