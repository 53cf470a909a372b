/*
 * A mutable holder pairing a key and a label with a string map of extras. All three stay null
 * until their setters are called, and getExtras returns the stored map itself.
 */
package unnamed;

import java.util.HashMap;

public class ParamHolder {
    private String key;
    private String label;
    private HashMap<String, String> extras;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public HashMap<String, String> getExtras() {
        return extras;
    }

    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }
}
