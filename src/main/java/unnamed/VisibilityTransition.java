/*
 * Applies a transition to a view inside a host ViewGroup and takes a visibility value; the nested
 * factory creates one from a view, parent and Matrix.
 */
package unnamed;

import android.graphics.Matrix;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;

@RequiresApi
public interface VisibilityTransition {
	void applyTo(ViewGroup host, View view);

	void setVisibility(int visibility);

	public interface TransitionFactory {
		VisibilityTransition createTransition(View view, ViewGroup parent, Matrix matrix);

		void prepareView(View view);
	}
}
