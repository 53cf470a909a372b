/*
 * Checks for and deletes files on external storage. fileIsExists resolves url under the external
 * storage directory, then the package name, then accessory, while deleteFile treats url as a full
 * path.
 */
package com.ralreno.onloc.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {

	/**
	 * 文件是否存在
	 * @param context
	 * @param url
	 * @return
	 */
	public static boolean fileIsExists(Context context,String url){
		try{
			String fileDir = Environment.getExternalStorageDirectory() + "/"+context.getPackageName()+"/accessory/"+url;
			File f = new File(fileDir);
			
			if(!f.exists()) {
				return false;
			}
		}catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * 文件删除
	 * @param context
	 * @param url
	 * @return
	 */
	public static boolean deleteFile(Context context,String url){
		File file = new File(url);
		// Returns false for directories and missing paths; for a regular file it returns true once
		// delete() has been called.
		if(file != null && file.isFile() && file.exists()){
			file.delete();
			return true;
		}else{
			return false;
		}
	}
}
