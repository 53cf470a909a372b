/*
 * Plain dialog in the InfoDialog style with one text view, whose content callers set from a string
 * resource through setContentText.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class InfoDialog extends Dialog {

	private TextView contentView;

	public InfoDialog(Context context) {
		super(context, R.style.InfoDialog);
		initView();
	}

	private void initView() {
		setContentView(R.layout.dialog_info);
		contentView = (TextView) findViewById(R.id.content);
	}

	public void setContentText(int strId) {
		contentView.setText(strId);
	}

}
