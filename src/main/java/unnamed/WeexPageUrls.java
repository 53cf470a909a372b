/*
 * Holds the Weex page script locations. The two production URLs are read from AppConfig2.setting
 * once, when the class loads, and default to paths under AppConfig2.serverUrl. The test URLs are
 * fixed.
 */
package unnamed;

public class WeexPageUrls
{
    public static String MY_DYNAMICS_URL = AppConfig2.setting("myDynamicsUrl", AppConfig2.serverUrl + "/appcenter/weex/myDynamics.js");
    public static String MY_SCHOOL_URL = AppConfig2.setting("mySchoolUrl", AppConfig2.serverUrl + "/appcenter/weex/mySchool.js");

    public static String TEST_MY_DYNAMICS_URL = "https://test.app.example/weex/index/views/myDynamics/myDynamics.js";
    public static String TEST_MY_SCHOOL_URL ="https://test.app.example/weex/index/views/mySchool/mySchool.js";

}
