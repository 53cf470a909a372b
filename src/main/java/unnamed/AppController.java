package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The app's open screens, oldest first, so that any part can reach the screen on top or close
 * screens by class. Screens add themselves when created and remove themselves when destroyed.
 */
public class AppController {

    private static AppController instance;

    public Stack<Activity> activityStack = new Stack<Activity>();

    /** Screen classes registered as entries of the app (such as the login screen). */
    private final List<Class<?>> registeredClasses = new ArrayList<Class<?>>();

    public static synchronized AppController getInstance() {
        if (instance == null) {
            instance = new AppController();
        }
        return instance;
    }

    private AppController() {
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public void register(Activity activity) {
        addActivity(activity);
    }

    public void unregister(Activity activity) {
        removeActivity(activity);
    }

    public synchronized void register(Class<?> cls) {
        if (!registeredClasses.contains(cls)) {
            registeredClasses.add(cls);
        }
    }

    public synchronized boolean isRegistered(Class<?> cls) {
        return registeredClasses.contains(cls);
    }

    /** The screen on top, or null when none is open. */
    public synchronized Activity getTopActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    public Activity getCurrentActivity() {
        return getTopActivity();
    }

    /** The newest open screen of that class, or null. */
    public synchronized Activity findActivity(Class<?> cls) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    public synchronized void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /** Closes every open screen of that class. */
    public synchronized void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public void closeActivity(Class<?> cls) {
        finishActivity(cls);
    }

    /** Closes the screens above the newest one of that class; nothing when none is open. */
    public synchronized void backToActivity(Class<?> cls) {
        Activity target = findActivity(cls);
        if (target == null) {
            return;
        }
        while (!activityStack.isEmpty() && activityStack.lastElement() != target) {
            finishActivity(activityStack.lastElement());
        }
    }

    /** Closes every screen that is not of that class. */
    public synchronized void resetTo(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (!activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public synchronized void finishAllActivities() {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            finishActivity(activity);
        }
    }
}
