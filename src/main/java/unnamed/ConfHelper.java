package unnamed;

import android.content.Context;

/**
 * The conference panels' helper, made with the panel's context.
 */
public class ConfHelper {

    private final Context context;

    public ConfHelper(Context context) {
        this.context = context;
    }
}
