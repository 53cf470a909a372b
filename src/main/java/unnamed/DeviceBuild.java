package unnamed;

import android.os.Build;

/**
 * Build 的扩展类
 */
public class DeviceBuild extends Build {

}
