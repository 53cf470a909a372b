package unnamed;

import java.util.HashMap;

/**
 * The contacts picked in the chooser, flattened: key holds the ids and label the shown names,
 * each followed by a comma ("a,b,"); extras maps each id to its name.
 */
public class SelectionResult {

    private String key = "";
    private String label = "";
    private HashMap<String, String> extras = new HashMap<String, String>();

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

    public HashMap<String, String> getSelectedMap() {
        return extras;
    }

    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }
}
