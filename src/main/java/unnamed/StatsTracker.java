/*
 * Abstract base for trackers: subclasses supply init, session start and end, and event logging,
 * and share a public string property map.
 */
package unnamed;

import android.app.Application;

import java.util.HashMap;

public abstract class StatsTracker {
    public HashMap<String, String> properties = new HashMap<>();

    public abstract void init(Application application);
    public abstract void startSession(String userId);
    public abstract void endSession(String userId);
    public abstract void logEvent(String eventName);
}
