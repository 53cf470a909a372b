/*
 * Runs one SmsApiClient call on a new background thread while optionally showing a progress
 * dialog, then hands the SendResult to the SendResultCallback. Each public method wraps a client
 * call in a Request and passes it to execute. execute shows the dialog, starts the thread and
 * dismisses the dialog after the callback returns, so the callback runs on the worker thread, not
 * the caller's. Cancelling the dialog resets the client but does not stop the thread.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.ralreno.oncon.R;

public class RequestRunner implements DialogInterface.OnCancelListener {

    private SmsApiClient sender;
    private SendResultCallback callback;
    private CancelCallback cancelCallback;

    private Context context;
    private int loadingState;
    private ProgressDialog progressDialog;
    /**
     * Defaults to true; set it before calling a send or query method, because execute reads it
     * both when showing and when dismissing.
     */
    private boolean showProgress = true;
    /**
     * Built during field initialisation, so it is bound to the Looper of the thread that creates
     * the runner.
     */
    private MessageHandler messageHandler = new MessageHandler();

    public RequestRunner(Context c, SendResultCallback cb) {

        this.context = c;
        this.callback = cb;
        this.sender = new SmsApiClient(this.context);

        // Dialogs are cancelable by default, so a back press routes to onCancel below.
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setMessage(this.context.getString(R.string.loading));
        this.progressDialog.setOnCancelListener(this);
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void sendMessage(final String enterCode, final String sendPhone, final String acceptors, final String subject, final String msgContent, final String image) {
        execute(new Request() {
            @Override
            public SendResult send() {
                return sender.sendMessage(enterCode, sendPhone, acceptors,
                        subject, msgContent, image);
            }
        });
    }
    
    public void sendMessageWithCode(final String code, final String sendPhone, final String acceptors, final String msgContent) {
        execute(new Request() {
            @Override
            public SendResult send() {
                return sender.sendMessageWithCode(code, sendPhone, acceptors,
                        msgContent);
            }
        });
    }

    public void querySmsRecords(final String startTime, final String endTime, final int record_page, final String sendPhone, final String enterCode) {
        execute(new Request() {
            @Override
            public SendResult send() {
                return sender.querySmsRecords(startTime, endTime, record_page, sendPhone, enterCode);
            }
        });
    }

    public void queryMmsRecords(final String startTime, final String endTime, final int record_page, final String sendPhone, final String enterCode) {
        execute(new Request() {
            @Override
            public SendResult send() {
                return sender.queryMmsRecords(startTime, endTime, record_page, sendPhone, enterCode);
            }
        });
    }

    private void execute(final Request request) {
        if (request == null)
            return;

        // loadingState 1 or 2 swaps in a register or login loading text once and then returns to
        // 0; at 0 the text set in the constructor stays.
        if (loadingState == 1) {
            progressDialog.setMessage(context.getResources().getText(
                    R.string.tip_register_loading));
            loadingState = 0;
        } else if (loadingState == 2) {
            progressDialog.setMessage(context.getResources().getText(
                    R.string.tip_login_loading));
            loadingState = 0;
        }

        if (showProgress) {
            progressDialog.show();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking network call, which is why it runs off the calling thread.
                SendResult result = request.send();
                if (result != null) {
                    // A null error message becomes an empty string, and the empty check comes
                    // first, so a null status is never compared when there is no error text.
                    String errorText = StringUtils.nullToEmpty(result.getErrorMsg())
                            .trim();
                    if (!errorText.equals("") && result.getStatus().equals("1")) {
                        Message msg = new Message();
                        msg.obj = errorText;
                        messageHandler.sendMessage(msg);
                    }
                    if (callback != null) {
                        callback.onResult(result);
                    }
                } else {
                    // A null result becomes a failure with status "1" and no error text, so the
                    // callback always receives a non-null SendResult.
                    SendResult td = new SendResult();
                    td.setStatus("1");
                    if (callback != null) {
                        callback.onResult(td);
                    }
                }
                // Dismissed only after the callback returns, so a slow callback keeps the dialog
                // showing.
                if (showProgress) {
                    progressDialog.dismiss();
                }
            }
        }).start();
    }
    

    /**
     * Each public method supplies one whose send calls the matching SmsApiClient method.
     */
    interface Request {

        SendResult send();

    }

    public interface SendResultCallback {

        void onResult(SendResult result);

    }

    public interface CancelCallback {

        void onCancel();

    }

    /**
     * Calls reset on the client and then the optional cancel callback; the worker thread keeps
     * running and still delivers its result.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

        if (sender != null) {
            sender.reset();
        }

        if (cancelCallback != null) {
            cancelCallback.onCancel();
        }
    }

    class MessageHandler extends Handler {
        private MessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

}
