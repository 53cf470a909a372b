/*
 * Sends a message from an account's phone number and reports the outcome both to a registered
 * Callback and to the user. Each send method first checks that the account has a username and
 * password. It then builds a RequestRunner, whose worker thread returns a SendResult. That result
 * is relayed through resultHandler, so the Callback, a success toast or a failure dialog all run
 * on the handler's thread. The two methods differ in which number, enter code and client call they
 * use, and a Callback must be set before either is called.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountSmsSender extends AppCenterBase implements DialogInterface.OnCancelListener {

    /**
     * Receives "1" for local validation failures and the server's status string otherwise;
     * assigned through setCallback.
     */
    private Callback callback;
    private SmsApiClient smsSender = new SmsApiClient(context);

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs this object;
     * everything posted from the worker thread runs there in the order it was queued.
     */
    private Handler resultHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            // what 1 is sent for status "0" and shows a short success toast; what 2 is sent for
            // status "1" and shows a failure dialog.
            switch (msg.what) {
            case 1: {
                Toast.makeText(context,
                        context.getString(R.string.success), Toast.LENGTH_SHORT)
                        .show();
                break;
            }
            case 2: {
                // Only sendToBindPhone fills obj with the server's error text; sendToLastBindPhone
                // leaves it null, so its dialog falls back to the generic failure string.
                String msgString = (String) msg.obj;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.fail));
                if (!TextUtils.isEmpty(msgString)) {
                    builder.setMessage(msgString);
                } else {
                    builder.setMessage(context.getString(R.string.fail));
                }
                // The single button just cancels the dialog; nothing is retried.
                builder.setNegativeButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                break;
            }
            }
            super.handleMessage(msg);
        }
    };

    public AccountSmsSender(Context context) {
        super(context);
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * Checks credentials, then sends subject, text and image from the last bound phone number
     * through RequestRunner.sendMessage, using the static SmsApiClient.enterCode; showProgress
     * decides whether the loading dialog appears.
     */
    public void sendToLastBindPhone(final AccountData accountData, String acceptors,String subject,String msgContent,String image, boolean showProgress) {

        // An empty username stops here with a hint toast and result "1", so no request is made;
        // the password check below works the same way.
        if (StringUtils.isEmpty(accountData.getUsername())) {
            Toast.makeText(
                    context,
                    context.getString(R.string.please_enter)
                            + context.getString(R.string.username_or_mobile),
                    Toast.LENGTH_SHORT).show();
            getCallback().onAccountResult("1", accountData);
            return;
        }
        if (StringUtils.isEmpty(accountData.getPassword())) {
            Toast.makeText(
                    context,
                    context.getString(R.string.please_enter)
                            + context.getString(R.string.password),
                    Toast.LENGTH_SHORT).show();
            getCallback().onAccountResult("1", accountData);
            return;
        }

        RequestRunner runner = new RequestRunner(context, new RequestRunner.SendResultCallback() {
            @Override
            public void onResult(SendResult result) {
                try {
                    // With no Callback set, the result is dropped and no toast or dialog is shown
                    // either.
                    if (getCallback() != null) {
                        // the screen hears the answer on its own thread
                        final String status = result.getStatus();
                        // The Callback runnable is queued before the toast or dialog message, so
                        // on the handler's thread it runs first.
                        resultHandler.post(new Runnable() {
                            public void run() {
                                getCallback().onAccountResult(status, accountData);
                            }
                        });
                        // Any status other than "0" or "1", including a null status from a client
                        // whose baseUrl is unset, reaches only the Callback.
                        if ("0".equals(result.getStatus())) {
                            Message msg = new Message();
                            msg.what = 1;
                            resultHandler.sendMessage(msg);
                        }
                        if("1".equals(result.getStatus())) {
                            Message msg = new Message();
                            msg.what = 2;
                            resultHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Log.e(AppConfig2.logTag, e.getMessage(), e);
                }
            }
        });
        runner.setShowProgress(showProgress);

        // Read from the static field at send time, so whatever value was last assigned to
        // SmsApiClient.enterCode is used.
        String enterCode = SmsApiClient.enterCode;
        String sendPhone = accountData.getLastBindphonenumber();
        // Digits only and at least one of them: "12345" passes, while an empty string or a number
        // with a plus sign, spaces or dashes fails.
        String PhoneNumberRegex = "^[0-9]+$";
        Pattern p = Pattern.compile(PhoneNumberRegex);
        Matcher m = p.matcher(sendPhone);
        // When the number fails the check nothing is sent, and neither the Callback nor any toast
        // is triggered.
        if(m.matches()) {
            runner.sendMessage(enterCode, sendPhone, acceptors, subject, msgContent, image);
        }

    }

    /**
     * Same flow as sendToLastBindPhone, but sends text only from the currently bound number, takes
     * the enter code from app preferences and goes through sendMessageWithCode.
     */
    public void sendToBindPhone(String acceptors, String msgContent, final AccountData accountData, boolean showProgress) {

        if (StringUtils.isEmpty(accountData.getUsername())) {
            Toast.makeText(
                    context,
                    context.getString(R.string.please_enter)
                            + context.getString(R.string.username_or_mobile),
                    Toast.LENGTH_SHORT).show();
            getCallback().onAccountResult("1", accountData);
            return;
        }
        if (StringUtils.isEmpty(accountData.getPassword())) {
            Toast.makeText(
                    context,
                    context.getString(R.string.please_enter)
                            + context.getString(R.string.password),
                    Toast.LENGTH_SHORT).show();
            getCallback().onAccountResult("1", accountData);
            return;
        }

        RequestRunner runner = new RequestRunner(context, new RequestRunner.SendResultCallback() {
            @Override
            public void onResult(SendResult result) {
                try {
                    if (getCallback() != null) {
                        // the screen hears the answer on its own thread
                        final String status = result.getStatus();
                        resultHandler.post(new Runnable() {
                            public void run() {
                                getCallback().onAccountResult(status, accountData);
                            }
                        });
                        if ("0".equals(result.getStatus())) {
                            Message msg = new Message();
                            msg.what = 1;
                            resultHandler.sendMessage(msg);
                        } else if("1".equals(result.getStatus())) {
                            Message msg = new Message();
                            msg.what = 2;
                            // Attaching the server's errorMsg lets the failure dialog show it
                            // instead of the generic text.
                            msg.obj = result.getErrorMsg();
                            resultHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    Log.e(AppConfig2.logTag, e.getMessage(), e);
                }
            }
        });
        runner.setShowProgress(showProgress);

        // Unlike the static field used by sendToLastBindPhone, this code comes from stored
        // preferences.
        String enterCode=MyApplication.getInstance().appPreferences.getEnterCode();
        String sendPhone = accountData.getBindphonenumber();
        String PhoneNumberRegex = "^[0-9]+$";
        Pattern p = Pattern.compile(PhoneNumberRegex);
        Matcher m = p.matcher(sendPhone);
        if(m.matches()) {
            runner.sendMessageWithCode(enterCode, sendPhone, acceptors, msgContent);
        }

    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by whatever starts a send; result is "1" on validation or request failure and
     * "0" on success as reported by the server.
     */
    public interface Callback {

        void onAccountResult(String result, AccountData accountData);

    }
}
