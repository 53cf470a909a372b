/*
 * Builds a modal exit confirmation from an inflated layout that holds a message, cancel and
 * confirm labels and a checkbox. The constructor inflates and binds the views at once, so the
 * setters can be called right after construction. The button setters turn plain view clicks into
 * DialogInterface callbacks carrying the matching button constant.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class ExitDialog extends Dialog {
	RelativeLayout contentLayout;
	TextView messageView;
	TextView cancelView;
	TextView confirmView;
	CheckBox checkBox;
	
	public ExitDialog(Context context){
		this(context, R.style.CommentDialog);
	}
	public ExitDialog(Context context, int theme) {
		super(context, theme);
		initView();
	}
	
	

	/**
	 * Inflates with no parent, so layout params on the XML root are not applied. The views found
	 * here are kept in fields for the setters below.
	 */
	public void initView(){
		contentLayout = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.widget_exit_dialog, null);
		
		messageView = (TextView)contentLayout.findViewById(R.id.message);
		cancelView = (TextView)contentLayout.findViewById(R.id.cancel);
		confirmView = (TextView)contentLayout.findViewById(R.id.confirm);
		checkBox = (CheckBox)contentLayout.findViewById(R.id.check);
		
		setContentView(contentLayout);
	}

	public void setMessage(String message){
		messageView.setText(message);
	}
	
	public void setMessage(int resourceId){
		messageView.setText(resourceId);
	}

	public void setConfirmButton(int resourceId, final OnClickListener listener){
		confirmView.setText(resourceId);
		confirmView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The listener receives this dialog and BUTTON_POSITIVE; nothing here dismisses
				// the dialog, so the listener must do it.
				listener.onClick(ExitDialog.this, DialogInterface.BUTTON_POSITIVE);
			}
		});
	}
	
	public void setCancelButton(int resourceId, final OnClickListener listener){
		cancelView.setText(resourceId);
		cancelView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				listener.onClick(ExitDialog.this, DialogInterface.BUTTON_NEGATIVE);
			}
		});
	}
	
	public void setCheckVisibility(int visibility){
		checkBox.setVisibility(visibility);
	}
	
	/**
	 * A hidden checkbox counts as unchecked: if the user ticked it and
	 * setCheckVisibility(View.GONE) was called afterwards, this returns false.
	 */
	public boolean isChecked(){
		return checkBox.getVisibility()==View.VISIBLE && checkBox.isChecked();
	}
	
}
