/*
 * Base for launchers that open a PersonAppData for a MemberData; callers give it an Activity
 * through setActivity.
 */
package unnamed;

import android.app.Activity;

import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;

public abstract class PluginLauncher {
	public Activity activity;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public abstract void launch(PersonAppData appData, MemberData memberData);

}
