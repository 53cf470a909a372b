/*
 * Text block for one dynamic: setValue shows the text and makes a long press on the comment root
 * open a one-entry dialog that copies the text to the clipboard. The constructors inflate
 * fc_detailtext_item into this layout before any setValue call.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

import unnamed.ClipboardUtil;

// 自定义view，动态的评论view
public class FC_DetalLayout extends LinearLayout {

	private TextView contentText;
	private LinearLayout commentRoot;
	private Context context;
	@SuppressLint("NewApi")
	public FC_DetalLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}
	
	public FC_DetalLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	public void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.fc_detailtext_item, this);
		commentRoot = (LinearLayout)findViewById(R.id.friendcircle_comment_root);
		contentText = (TextView)findViewById(R.id.friendcircle_content);
	}

	public void setValue(String value){
		contentText.setText(value);
		// Each call attaches a new listener in place of the old one. The dialog reads contentText
		// when it is picked, so it copies the latest value.
		commentRoot.setOnLongClickListener(new CopyLongClickListener());
	}

	private void showCopyDialog() {
		String[] items = new String[]{context.getResources().getString(R.string.fc_del_dynamic_copy)};
		new AlertDialog.Builder(context)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Either way, only the one copy entry can be tapped.
						ClipboardUtil.setClipboardText(context,contentText.getText().toString());
					}
				})
				.show();
	}

	public class CopyLongClickListener implements OnLongClickListener{
		@Override
		public boolean onLongClick(View v) {
			// 显示复制dialog
			showCopyDialog();
			// Returning false leaves the long press unconsumed, so other handling of it can still
			// happen after the dialog opens.
			return false;
		}
	}
}
