package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;

/**
 * Sends text to phone numbers through the device's SMS app, or opens the app's chat with a
 * number.
 */
public class ChatSender {

    /** Opens the SMS app on a message to the number (several joined by ';') holding the text. */
    public static void sendSms(Context context, String numbers, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (numbers == null ? "" : numbers)));
        intent.putExtra("sms_body", text == null ? "" : text);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.makeToast(context, context.getString(R.string.no_right_sendsms), android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    public static void send(Context context, String numbers, String text) {
        sendSms(context, numbers, text);
    }

    /** Opens the chat with the number; text, when given, is shared into it. */
    public static void startChat(Context context, String mobile, String text) {
        Intent intent = new Intent(context, IMMessageListActivity.class);
        intent.putExtra("data", mobile);
        if (text != null && text.length() > 0) {
            intent.putExtra("shareContent", text);
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
