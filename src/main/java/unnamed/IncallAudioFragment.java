/*
 * Shows the in-call audio layout and links itself to its host IncallActivity. On attach it
 * registers itself with the activity, and on every start it tells the activity that it has
 * started.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.sip.ui.IncallActivity;

public class IncallAudioFragment extends Fragment {
	private IncallActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.audio, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an IncallActivity; any other activity makes this cast throw.
		this.activity = (IncallActivity)activity; 
		if (null != this.activity) {
			this.activity.setAudioFragment(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (null != activity) {
			activity.onAudioFragmentStart();
		}
	}

	
}
