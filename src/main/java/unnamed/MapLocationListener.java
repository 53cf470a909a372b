/*
 * Callback contract through which MapLocator delivers each completed location fix.
 */
package unnamed;

/**
 * 定位回调接口
 *
 */
public interface MapLocationListener {
	void locFinish(MapLocation locInfo);
}
