/*
 * Maps an enter code to a launcher loaded by reflection; only "ymt_zhlw" has one, and other codes
 * or a load failure give null.
 */
package unnamed;

public class PluginRegistry {

	public static PluginLauncher getLauncher(String enterCode) {
		PluginLauncher launcher = null;
		switch (enterCode) {
		case "ymt_zhlw":
			try {
				Class clz = Class
						.forName("com.ralreno.oncon.controller.app.YmtAppDealer");
				launcher = (PluginLauncher) clz.newInstance();
			} catch (Throwable e) {
				Logger.exception(e);
			}

			break;
		default:
			break;
		}
		return launcher;
	}
}
