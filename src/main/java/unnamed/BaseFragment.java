package unnamed;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments (support library), so they share one parent for common handling.
 */
public class BaseFragment extends Fragment {
}
