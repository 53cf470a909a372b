/*
 * Builds Toast objects that use a custom layout instead of the default toast look. Nothing here
 * displays them, so callers must call show() on the result.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;

public class ToastUtils {
	
	/**
	 * Gravity is left at the Toast default. duration goes straight to setDuration, for example
	 * Toast.LENGTH_SHORT.
	 */
	public static Toast makeToast(Context context, String text, int duration){
		Toast toast = new Toast(context);
		
		View toastView = LayoutInflater.from(context).inflate(R.layout.group_op_result, null);
		TextView toastText = (TextView)toastView.findViewById(R.id.group_op_result_text);
		toastText.setText(text);
		
		toast.setDuration(duration);
		toast.setView(toastView);
		
		return toast;
	}
	
	public static Toast makeToast(Context context, String text, int gravity, int x, int y, int duration){
		Toast toast = new Toast(context);
		View toastView = LayoutInflater.from(context).inflate(R.layout.group_op_result, null);
		TextView toastText = (TextView)toastView.findViewById(R.id.group_op_result_text);
		toastText.setText(text);
		
		toast.setDuration(duration);
		// x and y are pixel offsets from the position that gravity selects.
		toast.setGravity(gravity, x, y);
		toast.setView(toastView);
		return toast;
	}

	/** Same as makeToast with gravity and offsets. */
	public static Toast makeText(Context context, String text, int gravity, int x, int y, int duration){
		return makeToast(context, text, gravity, x, y, duration);
	}
}
