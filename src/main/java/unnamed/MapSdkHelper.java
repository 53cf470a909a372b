/*
 * Initializes the Baidu map SDK only when mapType selects Baidu; otherwise does nothing.
 */
package unnamed;

import android.content.Context;

import com.baidu.mapapi.SDKInitializer;

public class MapSdkHelper {
	/**
	 * 使用地图sdk前需先初始化.
	 */
	public static void initSdk(Context context){
		if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")){
			SDKInitializer.initialize(context);
		}		
	}
	
}
