/*
 * Shows a titled confirm dialog that, in mode 0, sends an add-room request with the typed text and
 * reports the outcome as a toast. The constructor inflates the layout and wires the buttons.
 * Confirm dismisses the dialog and calls sendAddRoomRequest, whose callback maps the reply status
 * to a message code posted to ResultHandler, which picks the toast text. In mode 1 only the title
 * and confirm button remain, and confirm just closes the dialog.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class AddRoomDialog extends Dialog {
    private Context context;
    private TextView titleView, cancelView, confirmView, extraView;
    private EditText contentEdit;
    /**
     * Built with the dialog, so it posts to the looper of the thread that created the dialog;
     * toasts from the request callback show there, whichever thread calls finish.
     */
    private ResultHandler resultHandler = new ResultHandler();
    private String fromName, targetId, title;
    private int mode;

    public AddRoomDialog(Context context, String title, int mode, int theme, String fromName, String to) {
        super(context, theme);
        this.context = context;
        this.title = title;
        this.mode = mode;
        this.fromName = fromName;
        this.targetId = to;
        setContentView(R.layout.widget_circlespace);
        titleView = (TextView) findViewById(R.id.title);
        cancelView = (TextView) findViewById(R.id.cancel);
        confirmView = (TextView) findViewById(R.id.confirm);
        extraView = (TextView) findViewById(R.id.tv_view);
        contentEdit = (EditText) findViewById(R.id.content);

        titleView.setText(StringUtils.toDisplayText(title));

        // Modes other than 0 and 1 keep the full layout and the default confirm text, but confirm
        // only dismisses, because the request is sent in mode 0 alone.
        if (mode == 0) {
            confirmView.setText(context.getResources().getString(R.string.circle_create));
        } else if (mode == 1) {
            extraView.setVisibility(View.GONE);
            contentEdit.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
        }

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddRoomDialog.this.dismiss();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the checks, so the dialog closes even when fromName is empty
                // and nothing is sent.
                AddRoomDialog.this.dismiss();
                if (mode == 0) {
                    if (StringUtils.isEmpty(fromName)) {
                        return;
                    } else {
                        sendAddRoomRequest(fromName, targetId, contentEdit.getText().toString());
                    }
                }
            }
        });
    }


    public void sendAddRoomRequest(final String fromName, final String to, final String msg) {
        try {
            new AsyncRequester(context, new AsyncRequester.FinishCallback() {
                @Override
                public void finish(ServiceResult serviceResult) {
                    // Status "0" becomes message 0, "2" becomes 2, and "1" or any other status
                    // becomes 1, so an unknown reply shows the failure toast; the server message
                    // rides along as obj.
                    String code = serviceResult.getStatus();
                    String message = serviceResult.getMessage();
                    if ("0".equals(code)) {
                        resultHandler.obtainMessage(0, message).sendToTarget();
                    } else if ("1".equals(code)) {
                        resultHandler.obtainMessage(1, message).sendToTarget();
                    } else if ("2".equals(code)) {
                        resultHandler.obtainMessage(2, message).sendToTarget();
                    } else {
                        resultHandler.obtainMessage(1, message).sendToTarget();
                    }
                }
            }).updateData(fromName, to, msg);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }


    @SuppressWarnings("deprecation")
    @SuppressLint("HandlerLeak")
    class ResultHandler extends Handler {
        private ResultHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // obj is the server message; when StringUtils.isEmpty reports it empty, the default
            // string for that code is shown, e.g. a status "2" reply with no message shows
            // add_room_refuse.
            String message = (String) msg.obj;
            switch (msg.what) {
                case 0:
                    ToastUtils.makeToast(context, StringUtils.isEmpty(message) ? context.getResources().getString(R.string.add_room_suc) : message, Gravity.CENTER, 0, 0, 0).show();
                    break;
                case 1:
                    ToastUtils.makeToast(context, StringUtils.isEmpty(message) ? context.getResources().getString(R.string.add_room_fail) : message, Gravity.CENTER, 0, 0, 0).show();
                    break;
                case 2:
                    ToastUtils.makeToast(context, StringUtils.isEmpty(message) ? context.getResources().getString(R.string.add_room_refuse) : message, Gravity.CENTER, 0, 0, 0).show();
                    break;
            }
        }
    }

}
