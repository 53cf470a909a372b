/*
 * A plain holder of a key and a value, with a type and a label.
 */
package unnamed;

public class SourceKeyValue {

	public String key;
	public String value;
	public String type;
	public String label;

}
