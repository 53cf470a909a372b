/*
 * Empty fragment that adds no behaviour to the support-library Fragment.
 */
package unnamed;

import android.support.v4.app.Fragment;

public class PlaceholderFragment extends Fragment {
}
