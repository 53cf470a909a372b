/*
 * Holds a mutable name and value, both starting as empty strings.
 */
package unnamed;

public class StringPair
{
	public String name = "";
	public String value = "";
}
