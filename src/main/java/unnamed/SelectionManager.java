/*
 * Keeps one app-wide, insertion-ordered set of selected entries, keyed by an id string with any
 * object as the value. Registered listeners are told after each add, remove and clear. Callers
 * check membership with contains, and read the selection back as keys, as a key-to-name map for
 * friend and member entries, or as a SelectionResult that joins keys and names into
 * comma-terminated strings. The single instance is created on the first getInstance call. reset
 * drops both the entries and the listeners.
 */
package unnamed;

import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.MemberData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SelectionManager {

    /**
     * LinkedHashMap keeps keys in the order they were first added; getSelectedKeys, the index
     * returned by remove and the result strings all depend on that order.
     */
    private LinkedHashMap<String, Object> selected = new LinkedHashMap<String, Object>();
    private static SelectionManager instance;

    private ArrayList<OnChangeListener> listeners = new ArrayList<OnChangeListener>();

    public static SelectionManager getInstance() {
        if (instance == null) {
            instance = new SelectionManager();
        }
        return instance;
    }

    private SelectionManager() {

    }

    public void add(String key, Object value) {
        // Null keys are ignored, and an existing key keeps its first value; listeners fire only
        // when an entry was actually added.
        if (key != null && !selected.containsKey(key)) {
            selected.put(key, value);

            for (OnChangeListener l : listeners) {
                l.onChanged();
            }
        }
    }

    // Returns the former position of the removed key, or -1 if it was not selected
    public int remove(String key) {
        if (key != null && selected.containsKey(key)) {
            int index = 0;
            // Walks the keys in order to count the position. The break right after removing is
            // needed, because continuing to iterate over a changed map throws
            // ConcurrentModificationException. Example: with keys a, b, c, remove("b") returns 1.
            for (String entryKey : selected.keySet()) {
                if (entryKey.equals(key)) {
                    selected.remove(key);
                    break;
                }
                index++;
            }

            for (OnChangeListener l : listeners) {
                l.onChanged();
            }

            return index;
        }

        return -1;
    }

    public void clear() {
        // Listeners are told even when nothing was selected.
        selected.clear();

        for (OnChangeListener l : listeners) {
            l.onChanged();
        }
    }

    public int size() {
        return selected.size();
    }

    public HashMap<String, Object> getSelectedMap() {
        // Returns the live map, not a copy, so changes made through it reach no listener.
        return selected;
    }

    public HashMap<String, String> getSelectedNames() {
        HashMap<String, String> selectedNames = new HashMap<String, String>();
        

        // Only FriendData and MemberData values make it into the result; other entries are left
        // out. The result is a plain HashMap, so the selection order is lost.
        for (String key : selected.keySet()) {
            Object obj = selected.get(key);
            if (obj instanceof FriendData) {
            	selectedNames.put(key, ((FriendData) obj).contactName);
            } else if (obj instanceof MemberData) {
            	selectedNames.put(key, ((MemberData) obj).name);
            }
        }

        return selectedNames;
    }

    public ArrayList<String> getSelectedKeys() {
    	ArrayList<String> selectedKeys = new ArrayList<String>();
        

        for (String key : selected.keySet()) {
        	selectedKeys.add(key);
        }

        return selectedKeys;
    }

    /** Same as size(). */
    public int getCount() {
        return size();
    }

    /** Same as clear(). */
    public void clearSelected() {
        clear();
    }

    /** The selected ids in the order they were picked. */
    public ArrayList<String> getSelectedIds() {
        return getSelectedKeys();
    }

    /** Each selected id with the name shown for it. */
    public HashMap<String, String> getIdMap() {
        return getSelectedNames();
    }

    public boolean contains(String key) {
        return (key != null && selected.containsKey(key));
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void reset() {
        // Clears first, so the current listeners still hear about the cleared selection before
        // they are dropped.
        clear();
        clearListeners();
    }

    public SelectionResult toSelectionResult() {
        SelectionResult result = new SelectionResult();
        String key = "";
        String label = "";
        String displayName = "";
        HashMap<String, Object> selectedMap = getInstance().getSelectedMap();
        HashMap<String, String> extrasMap = new HashMap<String, String>();
        if (selectedMap != null) {
            Set<Map.Entry<String, Object>> set = selectedMap.entrySet();
            // Each key gets a trailing comma. Its label is the friend or member name, or the key
            // itself for any other value. Example: key k1 holding a FriendData named N1 and key k2
            // holding some other value give key "k1,k2," and label "N1,k2,". An empty selection
            // gives two empty strings.
            for (Map.Entry<String, Object> entry : set) {
            	displayName = entry.getKey();
                if(entry.getValue() instanceof FriendData) {
                	displayName = ((FriendData) entry.getValue()).contactName;
                } else if(entry.getValue() instanceof MemberData) {
                	displayName = ((MemberData) entry.getValue()).name;
                }
                label = label.concat(displayName).concat(",");
                key = key.concat(entry.getKey()).concat(",");

                extrasMap.put(entry.getKey(), displayName);
            }
        }
        result.setKey(key);
        result.setLabel(label);
        result.setExtras(extrasMap);
        return result;
    }

    public interface OnChangeListener {
        void onChanged();
    }
}
