/*
 * Opens private preferences in a file named after the current username plus ".perf", one file per
 * account.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.oncon.data.AccountData;

public class UserPrefs {

	private SharedPreferences prefs;
	
	public UserPrefs(Context context){
		//文件名随用户变化
		prefs = context.getSharedPreferences(
				AccountData.getInstance().getUsername() + ".perf"
				, Context.MODE_PRIVATE);
	}
	
}
