/*
 * Lists group-join audit system messages and lets the current user approve a pending join request.
 * getView parses each message's textContent into key/value params and fills a recycled ViewHolder
 * according to subtype: "1" is a join request, while "2" and "3" report an admin's decision.
 * Tapping the accept button shows the shared progress dialog and runs performAudit on a new
 * thread. Its outcome is posted to AuditHandler, which dismisses the dialog, shows a toast and, on
 * success, restyles the tapped view. Tapping a row's bottom area opens the detail activity for
 * that message.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupJoinInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.IMSysMessageDetailActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.HeadBitmapData;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupAuditMessageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SIXmppMessage> messages;
	private LoadingDialog progressDialog;
	/**
	 * Maps a message id to the holder that last displayed it. Because rows are recycled, one
	 * holder can stay registered under several older ids.
	 */
	public HashMap<String, ViewHolder> holders = new HashMap<String, ViewHolder>();
	
	public GroupAuditMessageAdapter(Context context,ArrayList<SIXmppMessage> messages) {
		this.context = context;
		this.messages = messages;
		// One dialog per adapter, shared by every accept click and dismissed by either handler
		// outcome.
		progressDialog = new LoadingDialog(context);
		progressDialog.setMessage(R.string.moreapp_downloading);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SIXmppMessage msg = messages.get(position);
		final HashMap<String, String> params = ChatMessageUtils.parseParams(msg.textContent);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.app_im_sys_message_listitem, null);
			holder.typeLabel = (TextView) convertView.findViewById(R.id.im_sys_msg_type_label);
			holder.timeLabel = (TextView) convertView.findViewById(R.id.im_sys_msg_time_label);
			holder.iconView = (ImageView) convertView.findViewById(R.id.im_sys_msg_icon_view);
			holder.nameView = (TextView) convertView.findViewById(R.id.im_sys_msg_name);
			holder.formView = (TextView) convertView.findViewById(R.id.im_sys_msg_form);
			holder.reasonView = (TextView) convertView.findViewById(R.id.im_sys_msg_reason);
			holder.resultView = (TextView) convertView.findViewById(R.id.im_sys_msg_result);
			holder.bottomLayout = (RelativeLayout) convertView.findViewById(R.id.app_im_sys_message_listitem_bottom);
		} else {
			// The holder was attached by the setTag call at the end of an earlier getView, so
			// reused rows skip the findViewById lookups.
			holder = (ViewHolder) convertView.getTag();
		}
		holders.put(msg.id, holder);
		// Each row's position is stored on the view so the shared listeners can look up the
		// message on click.
		holder.bottomLayout.setTag(R.id.tag_position, position);
		holder.bottomLayout.setOnClickListener(detailClickListener);
		
		holder.typeLabel.setText(context.getString(R.string.group_audit_msg));
		// Starts hidden because a recycled row may still show the previous message's result or
		// button.
		holder.resultView.setVisibility(View.GONE);
		String datetime = ImUtils.formatRelativeDateTime(msg.time);
		if (StringUtils.isEmpty(datetime)) {
			holder.timeLabel.setVisibility(View.GONE);
		} else {
			holder.timeLabel.setText(datetime);
			holder.timeLabel.setVisibility(View.VISIBLE);
		}
		holder.iconView.setImageResource(R.drawable.head_mygroup);
		holder.nameView.setText(params.get("groupName"));
		if (params.get("subtype").equals("1")) {
			holder.formView.setText(context.getString(R.string.join_group_msg1, params.get("joinerName")));
			holder.reasonView.setText(params.get("joinReason"));
			// When operateType is present, the request was already handled and the view is plain
			// text: "1" shows pass and "2" shows refuse. Any other value leaves it hidden.
			if (params.containsKey("operateType")) {
				// Removes the accept listener a recycled row may still carry.
				holder.resultView.setOnClickListener(null);
				if (params.get("operateType").equals("1")) {
					holder.resultView.setVisibility(View.VISIBLE);
					holder.resultView.setBackgroundColor(0);
					holder.resultView.setText(R.string.audit_pass);
				} else if (params.get("operateType").equals("2")) {
					holder.resultView.setVisibility(View.VISIBLE);
					holder.resultView.setBackgroundColor(0);
					holder.resultView.setText(R.string.audit_refuse);
				}
			} else {
				// No operateType means the request is pending, so the view becomes a clickable
				// accept button tagged with this position.
				holder.resultView.setVisibility(View.VISIBLE);
				holder.resultView.setBackgroundResource(R.drawable.app_im_sys_message_listitem_btn);
				holder.resultView.setText(R.string.accept_join_group);
				holder.resultView.setTag(R.id.tag_position, position);
				holder.resultView.setOnClickListener(acceptClickListener);
			}
		} else if (params.get("subtype").equals("2")) {
			holder.formView.setText(context.getString(R.string.audit_ok_msg, params.get("adminName")));
			holder.resultView.setVisibility(View.GONE);
			holder.reasonView.setText("");
		} else if (params.get("subtype").equals("3")) {
			holder.formView.setText(context.getString(R.string.audit_refuse_msg, params.get("adminName")));
			holder.resultView.setVisibility(View.GONE);
			holder.reasonView.setText("");
		}
		
		// A loaded group head bitmap replaces the default icon set above. Otherwise the default is
		// set again.
		Bitmap headbitmap = HeadBitmapData.getInstance().loadHeadBitmapWithoutCheckUpdate(params.get("groupId"));
		if (headbitmap != null) {
			holder.iconView.setImageBitmap(headbitmap);
		} else {
			holder.iconView.setImageResource(R.drawable.head_mygroup);
		}
		convertView.setTag(holder);
		return convertView;
	}
	
	public class ViewHolder {
		TextView typeLabel;
		TextView timeLabel;
		ImageView iconView;
		TextView nameView;
		TextView formView;
		TextView reasonView;
		public TextView resultView;
		RelativeLayout bottomLayout;

		ViewHolder() {
		}
	}
	
	/**
	 * Runs on a worker thread and submits an approval: operateType "1", with the bound phone
	 * number as auditor. A return of 0 counts as success. Any other return value or any exception
	 * posts what=2.
	 */
	private void performAudit(final SIXmppMessage msg, View view) {
		try {
			SIXmppGroupJoinInfo result = new SIXmppGroupJoinInfo();
			HashMap<String, String> params = ChatMessageUtils.parseParams(msg.textContent);
			result.msgId = msg.id;
			result.groupId = params.get("groupId");
			result.joiner = params.get("joiner");
			result.auditor = AccountData.getInstance().getBindphonenumber();
			result.operateType = "1";
			int ret = result.group_audit();
			if (ret == 0) {
				// Reloads textContent from the session manager's stored copy so later getView
				// calls parse the updated params.
				msg.textContent = ChatSessionManager.getInstance().getMessage(msg.from, msg.id).textContent;
				// Passes the tapped view along so the handler can restyle it on the handler's
				// thread.
				handler.obtainMessage(1, view).sendToTarget();
			} else {
				handler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * Created with no looper argument, so messages are handled on the thread that built the
	 * adapter.
	 */
	private AuditHandler handler = new AuditHandler();
	
	@SuppressLint("HandlerLeak")
	class AuditHandler extends Handler {
		private AuditHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
				//审核成功
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog.cancel();
				}
				ToastUtils.makeText(
						context, 
						context.getString(R.string.audit_success), 
						Gravity.TOP | Gravity.CENTER_HORIZONTAL, 
						0, 
						15, 
						Toast.LENGTH_SHORT).show();
				// The object is the accept view sent by acceptClickListener. Making it unclickable
				// prevents a second approval from that row.
				TextView tv = (TextView) msg.obj;
				tv.setClickable(false);
				tv.setBackgroundColor(0);
				tv.setText(R.string.audit_pass);
				break;
			case 2:
				//审核失败
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog.cancel();
				}
				ToastUtils.makeText(
						context, 
						context.getString(R.string.audit_fail), 
						Gravity.TOP | Gravity.CENTER_HORIZONTAL, 
						0, 
						15, 
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	View.OnClickListener acceptClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The position is read at click time from the tag set in getView.
			final int position = (Integer) v.getTag(R.id.tag_position);
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
			// The audit call runs off the calling thread. Results return only through the handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					performAudit(messages.get(position), v);
				}
			}).start();
		}
	};
	
	View.OnClickListener detailClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The message is looked up by the position tag on the bottom layout.
			int position = (Integer) v.getTag(R.id.tag_position);
			SIXmppMessage msg = messages.get(position);
			Intent intent = new Intent(context,IMSysMessageDetailActivity.class);
			intent.putExtra("msgId",msg.id);
			intent.putExtra("msg",msg.textContent);
			((Activity) context).startActivityForResult(intent, 1001);
		}
	};

}
