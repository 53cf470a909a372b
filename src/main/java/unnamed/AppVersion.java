/*
 * Holds a version string in a public static field that any code can reassign.
 */
package unnamed;

public class AppVersion {

	public static String version = "2.0";
}
