/*
 * Sends the same text to every number on a background thread while a loading dialog is shown, then
 * reports the outcome through a Handler. Message 1 means success, 3 means failure and 4 means the
 * SEND_SMS permission is missing. Each outcome shows a toast, dismisses the dialog and calls
 * resultListener, with true passed only for message 1. The Handler binds to the looper of the
 * thread that constructs the SmsSender, which is where the toast and dialog work runs.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.widget.Toast;

import com.ralreno.oncon.R;

import java.util.ArrayList;

public class SmsSender extends AppCenterBase {

    /**
     * 短信发送结果回调
     */
    public interface SmsResultListener {
        void onSendResult(boolean success);
    }

    // 提示框
    public LoadingDialog progressDialog;
    public SmsResultListener resultListener;

    /**
     * The no-argument Handler constructor uses the current thread's looper and throws if that
     * thread has none.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 发送成功
                    ToastUtils.makeText(context, context.getString(R.string.send_sms_success), Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT).show();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (resultListener != null) resultListener.onSendResult(true);
                    break;

                case 3:
                    // 发送失败
                    ToastUtils.makeText(context, context.getString(R.string.send_sms_fail), Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT).show();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (resultListener != null) resultListener.onSendResult(false);
                    break;

                case 4:
                    // 无发送短信权限
                    ToastUtils.makeText(context, context.getString(R.string.no_right_sendsms), Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT).show();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (resultListener != null) resultListener.onSendResult(false);
                    break;
            }
        }
    };

    public SmsSender(Context context) {
        super(context);
        progressDialog = new LoadingDialog(context);
    }

    @Override
    public void init() {
    }

    @Override
    public void release() {
    }

    /**
     * 批量发送短信
     * @param numbers 接收号码列表
     * @param content 短信内容
     */
    public void sendSms(final ArrayList<String> numbers, final String content) {
        // 显示发送中提示
        if (progressDialog != null && !progressDialog.isShowing()) {
            // The message is set and the dialog shown only when it is not already visible, so
            // repeated sends do not show it twice.
            progressDialog.setMessage(context.getString(R.string.send));
            progressDialog.show();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                SmsManager smsManager = SmsManager.getDefault();
                try {
                    if (numbers != null && numbers.size() > 0) {
                        // An exception stops the loop, so numbers earlier in the list may already
                        // have been sent when failure is reported; a null or empty list reports
                        // success without sending anything.
                        for (String number : numbers) {
                            // No sent or delivery intents are passed, so success here only means
                            // SmsManager accepted each message without throwing.
                            smsManager.sendTextMessage(number, null, content, null, null);
                        }
                    }
                    handler.sendEmptyMessage(1);
                } catch (SecurityException e) {
                    // A SecurityException about anything else, or with no message, is reported
                    // as a failure.
                    if (e.getMessage() != null && e.getMessage().indexOf("android.permission.SEND_SMS") >= 0) {
                        handler.sendEmptyMessage(4);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(3);
                }
            }
        }).start();
    }
}
