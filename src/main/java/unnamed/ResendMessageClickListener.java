/*
 * Handles a tap on a failed message's resend control by showing a dialog. With neither mobile data
 * nor Wi-Fi, the dialog only warns. Otherwise it offers cancel and resend, plus an SMS option for
 * plain text in one-to-one chats. Resending fetches the message again from ChatSessionManager and
 * sends it through the path that matches the thread type.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.network.NetworkStatusCheck;

import java.util.List;

public class ResendMessageClickListener implements View.OnClickListener {
	Context context;

	private List<SIXmppMessage> messages;
	SIXmppThreadInfo.Type threadType;
	String chatId;

	NetworkStatusCheck networkChecker;

	public ResendMessageClickListener(Context context,
			List<SIXmppMessage> messages, String chatId,
			SIXmppThreadInfo.Type threadType) {
		this.context = context;
		this.messages = messages;
		this.chatId = chatId;
		this.threadType = threadType;
		networkChecker = new NetworkStatusCheck(this.context);
	}

	@Override
	public void onClick(View v) {
		// The adapter must have stored the Integer row position under this tag; it indexes the
		// shared message list.
		int position = (Integer) v.getTag(R.id.tag_position);
		final SIXmppMessage message = messages.get(position);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.app_name);
		// The network counts as available when either mobile data or Wi-Fi reports a connection.
		boolean networkAvailable = networkChecker.checkMobileNetStatus()
				|| networkChecker.checkWifiNetStatus();
		if (networkAvailable) {
			builder.setMessage(R.string.msg_resend_content);
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			// The SMS fallback is offered only for text messages in P2P threads, and it sends the
			// text to the message's recipient.
			if (message.contentType == SIXmppMessage.ContentType.TYPE_TEXT
					&& SIXmppThreadInfo.Type.P2P == threadType) {
				builder.setNeutralButton(R.string.dialog_to_sendmessage,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								ChatSender.sendSms(context,
										message.to, message.textContent);
							}
						});
			}
			builder.setPositiveButton(R.string.msg_sendstatus_resend,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// Looks the message up by recipient and id in ChatSessionManager
							// instead of reusing the list entry, so the stored instance is what
							// gets resent.
							SIXmppMessage resendMessage = ChatSessionManager
									.getInstance().getMessage(message.to,
											message.id);
							// Group threads resend through the group chat with the flag true,
							// batch threads through the connection's batch send, and every other
							// type through a one-to-one chat.
							if (SIXmppThreadInfo.Type.GROUP == threadType) {
								ImManager.getInstance()
										.getGroupChatManager().createChat(chatId)
										.sendMessage(resendMessage, true);
							} else if(SIXmppThreadInfo.Type.BATCH == threadType){
								ImManager.getInstance().getConnection().sendBatchMsg(resendMessage);
							} else {
								ImManager.getInstance()
										.getChatManager().createChat(chatId)
										.sendMessage(resendMessage);
							}
						}
					});
		} else {
			builder.setMessage(R.string.im_warning_network_check2);
			builder.setNegativeButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}

		builder.show();
	}
}
