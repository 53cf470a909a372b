/*
 * Dialog showing a message and one confirm button. The constructor builds the layout, and
 * setConfirmButton then supplies the button's label and click handler.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class ConflictDialog extends Dialog {

	RelativeLayout rootView;
	TextView messageView;
	TextView confirmView;

	public ConflictDialog(Context context) {
		this(context, R.style.CommentDialog);
	}

	public ConflictDialog(Context context, int theme) {
		super(context, theme);
		initView();
	}

	public void initView() {
		rootView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_dev_conflict_dialog, null);
		messageView = (TextView) rootView.findViewById(R.id.message);
		confirmView = (TextView) rootView.findViewById(R.id.confirm);
		setContentView(rootView);
	}

	public void setConfirmButton(int res, final DialogInterface.OnClickListener listener) {
		confirmView.setText(res);
		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click doesn't dismiss the dialog; the listener receives it as a
				// DialogInterface with BUTTON_POSITIVE and must dismiss it if needed. A null
				// listener fails only when the button is tapped.
				listener.onClick(ConflictDialog.this, BUTTON_POSITIVE);
			}
		});
	}
}
