/*
 * Holds app-wide string values in one shared map that is created on first use, filled with put,
 * read with get and emptied with clear.
 */
package unnamed;

import java.util.HashMap;

public class StringStore {
	private HashMap<String, String> store = new HashMap<String, String>();
	private static StringStore instance;

	public static StringStore getInstance() {
		if (instance == null) {
			instance = new StringStore();
		}
		return instance;
	}

	private StringStore() {

	}

	public void put(String key, String value) {
		store.put(key, value);
	}

	public String get(String key) {
		// A missing key and a key stored with a null value both come back as an empty string, so
		// callers cannot tell the two apart.
		String value = store.get(key);
		if (value == null) {
			return "";
		} else {
			return value;
		}
	}

	public void clear() {
		store.clear();
	}
}
