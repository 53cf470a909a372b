/*
 * Keeps a version string per id for head images, derived from the head file's last-modified time.
 * getVersion returns the cached value or computes and caches one. refreshVersion recomputes it
 * from disk, and putVersion keeps the map near 200 entries.
 */
package unnamed;

import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.db.OrgHelper;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HeadVersionCache {
    private static HeadVersionCache instance;
    private static final Object lock = new Object();
    /**
     * Single get and put calls are synchronized; the eviction block also locks the map, because
     * iterating over it needs that lock.
     */
    private Map<String, String> versionCache = Collections.synchronizedMap(new HashMap<String, String>());
    private static int maxSize = 200;

    public static HeadVersionCache getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new HeadVersionCache();
                }
            }
        }
        return instance;
    }

    private HeadVersionCache(){}

    public String getVersion(String imid) {
        if (imid.equals("800") || imid.equals(AppConfig2.teamId)
                || imid.equals("901")) {
            // These fixed ids use bundled icons, so their version is always empty and is never
            // cached.
            return "";
        } else {
            if (versionCache.containsKey(imid)) {
                return versionCache.get(imid);
            } else {
                String version = "";

                String username = AccountData.getInstance().getUsername();

                OrgHelper orgHelper = new OrgHelper(username);

                // An id found as an organization gets an empty version, which is cached so later
                // calls skip the file lookup.
                if (orgHelper != null && !StringUtils.isEmpty(orgHelper.findOrg(imid))) {
                    putVersion(imid, version);

                    return version;
                }

                HeadBitmapData.getInstance();

                String path = HeadBitmapData.getBitmapLocalPath(imid);

                File file = new File(path);

                if (file.exists()) {
                    if (file.length() == 0){
                        file.delete();
                    } else {
                        // The version is the file's last-modified time in milliseconds as a
                        // decimal string; a missing or zero-length file leaves it empty.
                        version += file.lastModified();
                    }
                }

                putVersion(imid, version);

                return version;
            }
        }
    }

    private void putVersion(String imid, String version) {
        // At 200 entries one key is removed before the put, even when imid is already present;
        // HashMap order makes that key arbitrary, not the oldest.
        if (versionCache.size() >= maxSize) {
            // evict one entry to keep the cache bounded
            synchronized (versionCache) {
                Iterator<String> iterator = versionCache.keySet().iterator();
                if (iterator.hasNext()) {
                    iterator.next();
                    iterator.remove();
                }
            }
        }

        versionCache.put(imid, version);
    }

    public void refreshVersion(String imid) {
        HeadBitmapData.getInstance();

        String path = HeadBitmapData.getBitmapLocalPath(imid);

        File file = new File(path);

        String version = "";

        // There is no organization or zero-length check here, so the time of any existing file is
        // stored.
        if (file.exists()) {
            version += file.lastModified();
        }

        putVersion(imid, version);
    }
}
