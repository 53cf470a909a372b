package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.oncon.widget.lockpattern.LockPatternView;

import java.security.MessageDigest;
import java.util.List;

/**
 * Keeps the gesture lock pattern. Only a SHA-1 digest of the pattern is stored.
 */
public class GestureLockStore {

    private static final String PREFS_NAME = "gesture_lock";
    private static final String KEY_PATTERN = "gesture_pattern";

    private final SharedPreferences prefs;

    public GestureLockStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One digit per cell in drawing order, row * 3 + column; for example the top row drawn left
     * to right gives "012". An empty or null pattern gives "".
     */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(pattern.size());
        for (LockPatternView.Cell cell : pattern) {
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        return sb.toString();
    }

    private static String digest(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] hash = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void savePattern(List<LockPatternView.Cell> pattern) {
        prefs.edit().putString(KEY_PATTERN, digest(patternToString(pattern))).commit();
    }

    /** The stored digest, or "" when no pattern is set. */
    public String getSavedPattern() {
        return prefs.getString(KEY_PATTERN, "");
    }

    public String getPattern() {
        return getSavedPattern();
    }

    public String getGesturePattern() {
        return getSavedPattern();
    }

    public String getPassword() {
        return getSavedPattern();
    }

    public String getGesturePassword() {
        return getSavedPattern();
    }

    /**
     * 1 when the pattern matches the stored one, 0 when it does not, -1 when none is stored.
     */
    public int checkPattern(List<LockPatternView.Cell> pattern) {
        String saved = getSavedPattern();
        if (saved.length() == 0) {
            return -1;
        }
        return saved.equals(digest(patternToString(pattern))) ? 1 : 0;
    }

    public void clearPattern() {
        prefs.edit().remove(KEY_PATTERN).commit();
    }

    public void clearPassword() {
        clearPattern();
    }

    public void clear() {
        clearPattern();
    }
}
