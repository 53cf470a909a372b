package unnamed;

import android.view.View;

/**
 * A click listener for entries that have no action yet: the click is taken (the view shows its
 * pressed state and is clickable) and nothing else happens.
 */
public class NoOpClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        // deliberately nothing: the entry has no action
    }
}
