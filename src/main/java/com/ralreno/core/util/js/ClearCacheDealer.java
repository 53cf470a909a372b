package com.ralreno.core.util.js;

import android.content.Context;

import java.io.File;

import unnamed.Logger;

/**
 * Clears cached data for a province plug-in. The plug-in class, named by its class path, is a
 * ClearCacheDealer subclass created by reflection and held as the only instance; the base class
 * clears the app's cache folder.
 */
public class ClearCacheDealer {

    private static ClearCacheDealer instance;
    protected Context mContext;

    /** Null while the named class cannot be created; the next call tries again. */
    public static synchronized ClearCacheDealer getInstance(String implClassPath) {
        if (instance == null) {
            try {
                instance = (ClearCacheDealer) Class.forName(implClassPath).newInstance();
            } catch (Exception e) {
                Logger.log("TAG", "异常类型：" + e.toString());
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void dealCache() {
        if (mContext != null) {
            delete(mContext.getCacheDir(), false);
        }
    }

    private static void delete(File file, boolean self) {
        File[] children = file == null ? null : file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (self && file != null) {
            file.delete();
        }
    }
}
