/*
 * Lets a host receive an empty-state view through one internal setter.
 */
package unnamed;

import android.view.View;

public interface EmptyViewHost {

	public abstract void setEmptyViewInternal(View emptyView);

}
