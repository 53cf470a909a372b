package unnamed;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * A parsed skin: its pages by key, and the work data entries (support account, short name ...).
 * Stored with SerializableFileStore under SkinLoader.SKIN_DIR.
 */
public class SkinConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 皮肤页面，按页面键 */
    public HashMap<String, Worksheet> worksheets = new HashMap<String, Worksheet>();

    /** 工作数据 */
    public WorkData workData;

    /**
     * The skin's key/value settings, in file order.
     */
    public static class WorkData implements Serializable {
        private static final long serialVersionUID = 1L;

        public LinkedHashMap<String, Entry> entries = new LinkedHashMap<String, Entry>();

        public void put(String key, String value) {
            entries.put(key, new Entry(key, value));
        }
    }

    public static class Entry implements Serializable {
        private static final long serialVersionUID = 1L;

        public String key;
        public String value;

        public Entry(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
