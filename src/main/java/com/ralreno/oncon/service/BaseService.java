/*
 * Gives each service a base context whose locale follows LanguageMode on Android N and later. A
 * saved locale is used when there is one, the LocaleUtil default context when there is none, and
 * fixed US English in ENGLISH_ONLY mode. Below N the context passes through unchanged. onBind
 * returns null, so subclasses cannot be bound unless they override it.
 */
package com.ralreno.oncon.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import unnamed.LanguageMode;
import unnamed.LocaleUtil;

/**
 * 基类Service
 */
public class BaseService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
	        {
	        	if(LanguageMode.languageMode == LanguageMode.LanguageModeType.LANGUAGE_MODIFIABLE)
	        	{
	        		// The saved string is split into language and country. The split must yield at
	        		// least two parts, or reading locale[1] throws.
	        		if (LocaleUtil.hasSavedLocale(newBase)) 
	        		{
	        			String desiredLocal = LocaleUtil.getSavedLocale(newBase);
	        			String[] locale = LocaleUtil.splitLocale(desiredLocal);
	        			Context context = LocaleUtil.createLocaleContext(newBase, locale[0], locale[1] );
	        			super.attachBaseContext(context);
	        		} 
	        		else 
	        		{
	        			// With no saved locale, LocaleUtil supplies a default context in place of
	        			// newBase.
	        			super.attachBaseContext( LocaleUtil.getDefaultContext(newBase) );
	        		}
	        	}
	        	else if(LanguageMode.languageMode == LanguageMode.LanguageModeType.ENGLISH_ONLY)
	        	{
	    			// A fixed tag goes through the same split as a saved one. Index 0 is passed as
	    			// the language and index 1 as the country.
	    			String desiredLocal = "en_US";
	    			String[] locale = LocaleUtil.splitLocale(desiredLocal);
	    			Context context = LocaleUtil.createLocaleContext(newBase, locale[0], locale[1] );
	    			super.attachBaseContext(context);
	        	}
	        } 
	        else
	        {
	            super.attachBaseContext(newBase);
	        }
    }
}
