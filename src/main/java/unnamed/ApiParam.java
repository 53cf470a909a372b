package unnamed;

/**
 * A named value of an ApiRequest: written as the child element {@code <name>value</name>} of
 * the request message.
 */
public class ApiParam extends XmlElement {

	public ApiParam(String name, String value) {
		super(name, value == null ? "" : value);
	}
}
