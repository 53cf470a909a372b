/*
 * Shows a progress dialog with a changeable label. The layout is inflated in the constructor, and
 * the window is sized to half the screen width.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class LoadingDialog extends Dialog {
	
	Context context;
	RelativeLayout rootView;
	TextView titleView;
	public LoadingDialog(Context context){
		this(context, R.style.NormalProgressDialog);
	}
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initView();
	}

	

	public void initView(){
		rootView = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.normalprogressdialog, null);
		titleView = (TextView)rootView.findViewById(R.id.pdtitle);
		setContentView(rootView);
		
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		// Width is half the default display width, truncated to int: for example, 1080 px gives
		// 540. Height wraps the content.
		getWindow().setLayout((int)(display.getWidth()*0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setMessage(String message){
		titleView.setText(message);
	}
	
	public void setMessage(CharSequence message){
		// A null message throws NullPointerException here, because toString is called on it.
		titleView.setText(message.toString());
	}
	
	public void setMessage(int resourceId){
		titleView.setText(resourceId);
	}
	
}
