/*
 * Starts outgoing calls from a screen by checking connectivity, call-manager readiness and
 * registration, then either showing a bottom popup of choices or placing the call. One-to-one
 * calls run connectCall → placeCall, which may show CallProgressDialog to check the callee's
 * registration before startCall or showNotRegistered. Group calls run dispatchCall →
 * showGroupOptions or startVideoCall → checkGroupRole → dialVideo → placeCall → startCall. The
 * popup paths share the progressDialog field and reuse the dialog builders made once in the
 * constructor. The context must be an Activity for the popups, and many paths also cast it to
 * BaseActivity.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.SMSInviteActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.core.sip.http.HttpProgressDialog;
import com.ralreno.oncon.app.im.ui.IMGroupVideoConfMemInviteActivity;
import com.ralreno.oncon.app.im.ui.IMIntercomActivity;
import com.ralreno.oncon.app.sip.ui.AddressText;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.db.ContactManager;
import com.ralreno.oncon.data.db.MemberHelper;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneCore;

/**
 * Subclasses pass a context that is cast to Activity or BaseActivity on most paths, so a plain
 * application context would fail with ClassCastException there.
 */
public abstract class CallHelper {
    /**
     * connectCall maps CHOOSE to the choice popup, VIDEO to a VIDEO_P2P call and any other value
     * to a SIP voice call; dispatchCall treats every value except CHOOSE as a direct group video
     * call.
     */
    public enum CallType {
        CHOOSE,
        VIDEO,
        VOICE
    }

    /**
     * Holds the most recently built popup; each button listener calls dismiss on whatever this
     * field holds at click time, not on the popup it was added to.
     */
    private ButtonPopupWindow progressDialog;
    /**
     * The builders are made once and shown again on each failure, so later setPositiveButton or
     * setNeutralButton calls on them replace the earlier listener rather than add another.
     */
    protected AlertDialog.Builder managerNotReadyDialog;
    protected AlertDialog.Builder networkTimeoutDialog;
    protected AlertDialog.Builder noWifiDialog;
    protected AlertDialog.Builder noNetworkDialog;
    protected AlertDialog.Builder local2gMemoDialog;
    protected AlertDialog.Builder intercomConflictDialog;
    protected AlertDialog.Builder continueConfirmDialog;

    /**
     * Fetched once in the constructor and used by showNotification and cancelNotification, so both
     * must work with the same notification ids.
     */
    private NotificationManager notificationManager;
    protected Context context;

    /**
     * Builds every shared dialog up front with only a cancel-style button; positive or neutral
     * buttons are attached later by the methods that show them, with listeners capturing that
     * call's arguments.
     */
    protected CallHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) this.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        managerNotReadyDialog = new AlertDialog.Builder(this.context);
        managerNotReadyDialog.setTitle(R.string.app_name);
        managerNotReadyDialog.setMessage(R.string.managernotready);
        managerNotReadyDialog.setNegativeButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        networkTimeoutDialog = new AlertDialog.Builder(this.context);
        networkTimeoutDialog.setTitle(R.string.app_name);
        networkTimeoutDialog.setMessage(R.string.networktimeout);
        networkTimeoutDialog.setNegativeButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        noWifiDialog = new AlertDialog.Builder(this.context);
        noWifiDialog.setMessage(R.string.nonewifi);
        noWifiDialog.setNegativeButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        noNetworkDialog = new AlertDialog.Builder(this.context);
        noNetworkDialog.setMessage(R.string.nonetwork);
        noNetworkDialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // show2gMemo adds a neutral GSM-call button to this builder just before showing it.
        local2gMemoDialog = new AlertDialog.Builder(this.context);
        local2gMemoDialog.setMessage(R.string.sip_local_net_2g_memo);
        local2gMemoDialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // callIntercom sets this builder's confirm button each time, so the listener always ends
        // the current call and starts the intercom requested most recently.
        intercomConflictDialog = new AlertDialog.Builder(this.context)
                .setTitle(R.string.memo)
                .setMessage(R.string.im_intercom_in_other_conf)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

        // showGroupOptions sets the continue button when the user picks a direct video call
        // without Wi-Fi.
        continueConfirmDialog = new AlertDialog.Builder(this.context);
        continueConfirmDialog.setMessage(R.string.nonewifi);
        continueConfirmDialog.setNegativeButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
    }


    /**
     * Builds a fresh popup titled with the no-network text, offers a GSM call only when
     * canCallByGsm allows it, and shows it on the UI thread anchored at the bottom centre of the
     * screen.
     */
    public void showNoNetwork(final String number) {
        progressDialog = new ButtonPopupWindow((Activity) context);
        progressDialog.setTitle(R.string.nonetwork);
        addGsmCallOption(progressDialog, number);
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Any failure while finding the title view or showing the popup is printed and
                    // swallowed, so the user then sees nothing.
                    progressDialog.showAtLocation((View) ((Activity) context).findViewById(R.id.common_title_TV_left), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only reached from placeCall when the network type name is 2G; the GSM button is attached to
     * the shared builder right before it is shown.
     */
    public void show2gMemo(final String number) {
        addGsmCallButton(local2gMemoDialog, number);
        local2gMemoDialog.show();
    }

    /**
     * Shown by callPstn when Wi-Fi is not connected, since that path accepts no mobile data
     * connection.
     */
    public void showNoWifi(String number) {
        noWifiDialog.show();
    }


    /**
     * ACTION_CALL dials at once without the dialer confirming; a SecurityException (call
     * permission not granted) becomes a toast, and any other failure is only logged.
     */
    public void dialPhone(Context context, String formattedNumber) {
        Intent it = new Intent(Intent.ACTION_CALL,
                Uri.parse("tel:" + formattedNumber));
        try {
            context.startActivity(it);
        } catch (SecurityException e) {
            showToast(R.string.no_right_tel);
        } catch (Exception e) {
            Log.e("com.ralreno.rhtx", e.getMessage(), e);
        }
    }


    /**
     * Same popup as showNoNetwork but titled with the not-ready text; shown when CallManager
     * cannot be obtained, registration is not complete, or connectCall throws.
     */
    public void showNotReady(final String number) {
        progressDialog = new ButtonPopupWindow((Activity) context);
        progressDialog.setTitle(R.string.managernotready);
        addGsmCallOption(progressDialog, number);
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    progressDialog.showAtLocation((View) ((Activity) context).findViewById(R.id.common_title_TV_left), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows a popup to choose between video chat, voice chat and, if allowed, a GSM call.
     */
    public void showChatOptions(final String displayName, final String number) {

        // Both chat buttons go through placeCall with showDialog true, so the callee's
        // registration is checked before startCall; video uses VIDEO_P2P and voice uses SIP.
        progressDialog = new ButtonPopupWindow((Activity) context);
        progressDialog.addButton(R.string.video_chat, new View.OnClickListener() {
            public void onClick(View v) {
                placeCall(displayName, number, true, "VIDEO_P2P", ChatSession.ChatType.P2P);
                progressDialog.dismiss();
            }
        }, false);
        progressDialog.addButton(R.string.voice_chat, new View.OnClickListener() {
            public void onClick(View v) {
                placeCall(displayName, number, true, "SIP",
                        ChatSession.ChatType.P2P);
                progressDialog.dismiss();
            }
        }, false);

        addGsmCallOption(progressDialog, number);

        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    progressDialog.showAtLocation((View) ((Activity) context).findViewById(R.id.common_title_TV_left), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Dispatches on the callType string: SIP, PSTN, VIDEO and VIDEO_P2P start a call through
     * CallManager, INTERCOM opens the intercom screen, and any other string does nothing. viewType
     * is read only by the INTERCOM branch, where it becomes the "type" extra.
     */
    private void startCall(final String displayName, final String number, String viewType, final String callType, final ChatSession.ChatType callMode) {
        // CallManager.getInstance throwing is treated as not ready; the user gets the not-ready
        // popup and no branch below runs.
        try {
            CallManager.getInstance();
        } catch (Exception e) {
            Log.e("com.ralreno.rhtx", e.getMessage(), e);
            showNotReady(number);
            return;
        }
        try {
            // Each call branch does the same three steps: on the UI thread it shows a blocking
            // wait dialog and builds the address, on a worker thread it calls newOutgoingCall, and
            // a finally block always posts hideProgressDialog so the wait dialog closes even when
            // the call fails.
            if ("SIP".equals(callType)) {// p2p
                ((BaseActivity) context).runOnUiThread(new Thread() {
                    @Override
                    public void run() {
                        ((BaseActivity) context).showProgressDialog(R.string.wait, false);
                        final AddressText mAddress = new AddressText(context, null);
                        // Numbers that already start with "9" are used as given; all others go
                        // through StringUtils.formatNumber first.
                        if (number.startsWith("9")) {
                            mAddress.setText(number);
                        } else {
                            mAddress.setText(StringUtils.formatNumber(number));
                        }
                        mAddress.setDisplayedName(displayName);
                        // newOutgoingCall runs on its own thread so the UI thread is not blocked
                        // while the call is set up.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // The second argument is false on every branch except
                                    // VIDEO_P2P, the only one that passes true.
                                    CallManager.getInstance().newOutgoingCall(mAddress, false);
                                } catch (Exception e) {
                                    Log.e("com.ralreno.rhtx", e.getMessage(), e);
                                } finally {
                                    ((BaseActivity) context).runOnUiThread(new Thread() {
                                        @Override
                                        public void run() {
                                            ((BaseActivity) context).hideProgressDialog();
                                        }
                                    });
                                }

                            }
                        }.start();
                    }
                });
            } else if ("INTERCOM".equals(callType)) {
                // The intercom screen gets the name, number and chat type as extras and handles
                // the call itself; no CallManager call is made here.
                Intent intent = new Intent(context, IMIntercomActivity.class);
                intent.putExtra("type", viewType);
                intent.putExtra("name", displayName);
                intent.putExtra("number", number);
                intent.putExtra("numType", callMode.toString());
                context.startActivity(intent);
            } else if ("PSTN".equals(callType)) {
                ((BaseActivity) context).runOnUiThread(new Thread() {
                    @Override
                    public void run() {
                        ((BaseActivity) context).showProgressDialog(R.string.wait, false);
                        final AddressText mAddress = new AddressText(context, null);
                        // Both PSTN cases prefix "9": for example "9123" becomes "99123", while
                        // other numbers become "9" followed by their formatted form.
                        if (number.startsWith("9")) {
                            mAddress.setText("9" + number);
                        } else {
                            mAddress.setText("9" + StringUtils.formatNumber(number));
                        }
                        mAddress.setDisplayedName(displayName);

                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    CallManager.getInstance().newOutgoingCall(mAddress, false);
                                } catch (Exception e) {
                                    Log.e("com.ralreno.rhtx", e.getMessage(), e);
                                } finally {
                                    ((BaseActivity) context).runOnUiThread(new Thread() {
                                        @Override
                                        public void run() {
                                            ((BaseActivity) context).hideProgressDialog();
                                        }
                                    });
                                }

                            }
                        }.start();
                    }
                });
            } else if ("VIDEO".equals(callType)) {
                ((BaseActivity) context).runOnUiThread(new Thread() {
                    @Override
                    public void run() {
                        ((BaseActivity) context).showProgressDialog(R.string.wait, false);
                        final AddressText mAddress = new AddressText(context, null);
                        // The number is used verbatim because checkGroupRole has already built it
                        // as "2*" or "3*" followed by the group id.
                        mAddress.setText(number);
                        mAddress.setDisplayedName(displayName);
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    CallManager.getInstance().newOutgoingCall(mAddress, false);
                                } catch (Exception e) {
                                    Log.e("com.ralreno.rhtx", e.getMessage(), e);
                                } finally {
                                    ((BaseActivity) context).runOnUiThread(new Thread() {
                                        @Override
                                        public void run() {
                                            ((BaseActivity) context).hideProgressDialog();
                                        }
                                    });
                                }

                            }
                        }.start();
                    }
                });
            } else if ("VIDEO_P2P".equals(callType)) {
                ((BaseActivity) context).runOnUiThread(new Thread() {
                    @Override
                    public void run() {
                        ((BaseActivity) context).showProgressDialog(R.string.wait, false);
                        final AddressText mAddress = new AddressText(context, null);
                        if (number.startsWith("9")) {
                            mAddress.setText(number);
                        } else {
                            mAddress.setText(StringUtils.formatNumber(number));
                        }
                        mAddress.setDisplayedName(displayName);

                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    CallManager.getInstance().newOutgoingCall(mAddress, true);
                                } catch (Exception e) {
                                    Log.e("com.ralreno.rhtx", e.getMessage(), e);
                                } finally {
                                    ((BaseActivity) context).runOnUiThread(new Thread() {
                                        @Override
                                        public void run() {
                                            ((BaseActivity) context).hideProgressDialog();
                                        }
                                    });
                                }

                            }
                        }.start();
                    }
                });
            }
        } catch (Exception e2) {
            Log.e("com.ralreno.rhtx", e2.getMessage(), e2);
        }
    }

    /**
     * Lets the user choose the kind of call to the given number.
     *
     * @param displayName
     * @param number
     */
    public void callWithChoice(final String displayName, final String number) {
        connectCall(displayName, number, CallType.CHOOSE);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: any mobile or Wi-Fi connection,
     * then a usable CallManager, then no call already in progress, then registration. Only when
     * both the default proxy reports registered and the first proxy's state is RegistrationOk does
     * callType pick the action.
     */
    public void connectCall(final String displayName, final String number, CallType callType) {
        try {
            NetworkInfoHelper networkHelper = new NetworkInfoHelper(MyApplication.getInstance());
            // Without either connection the user gets the no-network popup, which still offers a
            // GSM call where allowed.
            if (!networkHelper.isMobileConnected() && !networkHelper.isWifiConnected()) { //没有网络
                showNoNetwork(number);
                return;
            }

            try {
                CallManager.getInstance();
            } catch (Exception e) {
                Log.e("com.ralreno.rhtx", e.getMessage(), e);
                showToast(R.string.managernotready);
                return;
            }

            // Only one call at a time is allowed here; an active call produces a long toast and
            // nothing else.
            if (CallManager.getCore().getCurrentCall() != null) {
                Toast.makeText(context,
                        R.string.im_in_sip,
                        Toast.LENGTH_LONG).show();
                return;
            }

            boolean isDefaultProxyRegistered = CallManager.getLinphoneCore()
                    .getDefaultProxyConfig().isRegistered();
            // Reads index 0 without a length check; an empty proxy list or a missing default proxy
            // throws and ends in the outer catch, which shows the not-ready popup.
            LinphoneCore.RegistrationState registrationState = CallManager.getCore().getProxyConfigList()[0].getState();
            if (registrationState == LinphoneCore.RegistrationState.RegistrationOk && isDefaultProxyRegistered) {
                if (CallType.CHOOSE == callType) {
                    showChatOptions(displayName, number);
                } else if (CallType.VIDEO == callType) {
                    placeCall(displayName, number, true, "VIDEO_P2P", ChatSession.ChatType.P2P);
                } else {
                    placeCall(displayName, number, true, "SIP", ChatSession.ChatType.P2P);
                }
            } else {// 有网,但未注册上
                // While registration is still in progress only the popup is shown; for
                // RegistrationFailed and every other state the network state is also pushed back
                // to CallManager so registration can be attempted again.
                if (registrationState == LinphoneCore.RegistrationState.RegistrationProgress) {
                    showNotReady(number);
                } else if (registrationState == LinphoneCore.RegistrationState.RegistrationFailed) {
                    showNotReady(number);
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    CallManager.getInstance().updateNetworkState(cm, true);
                } else {
                    showNotReady(number);
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    CallManager.getInstance().updateNetworkState(cm, true);
                }
            }
        } catch (Exception e) {
            // Any unexpected failure in the checks above leaves the user with the not-ready popup
            // and its GSM option.
            Log.e(AppConfig2.logTag, e.getMessage(), e);
            showNotReady(number);
        }
    }


    /**
     * Connectivity and 2G are checked before the number, so an empty number still triggers those
     * notices; a null or empty number then returns silently. With showDialog true a
     * CallProgressDialog checks registration before calling; with false, startCall runs at once.
     */
    public void placeCall(String displayName, String number, boolean showDialog, String callType, ChatSession.ChatType callMode) {
        NetworkInfoHelper networkHelper = new NetworkInfoHelper(MyApplication.getInstance());
        if (!networkHelper.isMobileConnected() && !networkHelper.isWifiConnected()) {
            showNoNetwork(number);
            return;
        }
        // A 2G connection, compared case-insensitively by type name, blocks every call type,
        // including intercom and group video, with the 2G notice.
        if ("2G".equalsIgnoreCase(NetworkInfoHelper.getNetworkTypeName())) {
            show2gMemo(number);
            return;
        }

        if (!TextUtils.isEmpty(number)) {
            if (showDialog) {
                CallProgressDialog progressDialog = new CallProgressDialog(context, displayName, number, callType, callMode);
                progressDialog.setMessage(context.getString(R.string.dialog_progress));
                progressDialog.show();
            } else {
                try {
                    startCall(displayName, number, "details", callType, callMode);
                } catch (Exception e) {
                    Log.e("com.ralreno.rhtx", e.getMessage(), e);
                }
            }
        }
    }


    /**
     * Requires Wi-Fi specifically, not just any connection, and skips both the 2G check and the
     * registration lookup, going straight to a PSTN call.
     */
    public void callPstn(final String displayName, final String number) {
        NetworkInfoHelper networkHelper = new NetworkInfoHelper(MyApplication.getInstance());
        if (!networkHelper.isWifiConnected()) {
            showNoWifi(number);
            return;
        }

        if (!TextUtils.isEmpty(number)) {
            try {
                startCall(displayName, number, "details", "PSTN", ChatSession.ChatType.P2P);
            } catch (Exception e1) {
                Log.e("com.ralreno.rhtx", e1.getMessage(), e1);
            }
        }
    }

    /**
     * Returns without any message when CallManager is unavailable or the IM connection status is
     * not 0, or when reading that status throws.
     */
    public void callIntercom(final String displayName, final String number, final ChatSession.ChatType chatType) {
        try {
            CallManager.getInstance();

        } catch (Exception e) {
            return;
        }

        //IM掉线不能对讲
        try {
            int status = ImManager.getInstance().getConnection().getConnectionStatus();// 状态0在线
            if (status != 0) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        // With a call already active, the remote user name comes from the call log's sender for
        // incoming calls and its recipient otherwise.
        if (CallManager.getCore().getCurrentCall() != null) {
            //NOTICE 如果有正在对讲 需要问用户要不要对讲

            String confIdentity = null;
            if (CallDirection.Incoming.toString().equals(CallManager.getCore().getCurrentCall().getCallLog().getDirection().toString())) {
                confIdentity = CallManager.getCore().getCurrentCall().getCallLog().getFrom().getUserName();
            } else {
                confIdentity = CallManager.getCore().getCurrentCall().getCallLog().getTo().getUserName();
            }
            // An identity starting with "1*" that contains the number, for example "1*5001" with
            // number "5001", rejoins the same intercom directly. The match is by substring, so
            // number "50" would also match. Any other "1*" identity asks before ending the current
            // call.
            if (confIdentity.startsWith("1*")) {
                if (confIdentity.indexOf(number) >= 0) {
                    startIntercom(displayName, number, chatType);
                } else {
                    // The confirm listener terminates the current call before starting the new
                    // intercom, so the two never overlap.
                    intercomConflictDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            CallManager.getCore().terminateCall(CallManager.getCore().getCurrentCall());
                            startIntercom(displayName, number, chatType);
                        }
                    });
                    intercomConflictDialog.show();
                }
            } else {
                ((BaseActivity) context).toastToMessage(R.string.im_intercom_in_sip);
            }
        } else {
            startIntercom(displayName, number, chatType);
        }
    }

    /**
     * Passes showDialog false, so intercom skips the registration lookup; startCall's INTERCOM
     * branch receives chatType as the numType extra.
     */
    private void startIntercom(String displayName, String number, ChatSession.ChatType chatType) {
        placeCall(displayName, number, false, "INTERCOM", chatType);
    }

    /**
     * Builds a three-way popup for a group: dial-in by GSM, direct video, and invite members. The
     * direct video button is added only when CallManager.registrationState is RegistrationOk at
     * the moment the popup is built, not when it is clicked.
     */
    public void showGroupOptions(final String displayName,
                                 final String groupId) {

        progressDialog = new ButtonPopupWindow((Activity) context);
        progressDialog.addButton(R.string.in_gsm, new View.OnClickListener() {
            public void onClick(View v) {
                dialServiceNumber(groupId);
                progressDialog.dismiss();
            }
        }, false);
        if (LinphoneCore.RegistrationState.RegistrationOk == CallManager.registrationState) {
            progressDialog.addButton(R.string.in_direct, new View.OnClickListener() {
                public void onClick(View v) {
                    // Wi-Fi starts the video at once; on any other connection the user must
                    // confirm through continueConfirmDialog first.
                    if (new NetworkInfoHelper(MyApplication.getInstance())
                            .isWifiConnected()) {
                        startVideoCall(displayName, groupId);
                    } else {
                        continueConfirmDialog.setPositiveButton(R.string.continuing, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                startVideoCall(displayName, groupId);
                            }
                        });
                        continueConfirmDialog.show();
                    }
                    // The popup closes right after the click, while the confirm dialog, if shown,
                    // stays open on its own.
                    progressDialog.dismiss();
                }
            }, false);
        }
        progressDialog.addButton(R.string.in_invite_others, new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        IMGroupVideoConfMemInviteActivity.class);
                intent.putExtra("groupId", groupId);
                context.startActivity(intent);
                progressDialog.dismiss();
            }
        }, false);

        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    progressDialog.showAtLocation((View) ((Activity) context).findViewById(R.id.common_title_TV_left), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Keeps the call parameters so runload can either call or offer alternatives once the
     * registration lookup finishes, then cancels itself in both cases.
     */
    class CallProgressDialog extends HttpProgressDialog {
        String number;
        String displayName;
        String callType;
        ChatSession.ChatType callMode;

        public CallProgressDialog(Context context,
                                  String displayName,
                                  String number, String callType, ChatSession.ChatType callMode) {
            super(context);
            this.number = number;
            this.displayName = displayName;
            this.callType = callType;
            this.callMode = callMode;
            setTitle(R.string.wait);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Returning true consumes the back key, so the user cannot close the wait dialog while
            // the lookup runs.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }

        /**
         * A local roster status of "0" counts as registered with no network request. Otherwise the
         * server is asked about the single formatted number, and an empty userlist means not
         * registered. Any failure in that request also returns true, so the user gets the invite
         * and GSM options instead of a call attempt.
         */
        private boolean isNotRegistered() {
            RosterRegistrationChecker checker = new RosterRegistrationChecker(CallHelper.this.context,
                    AccountData.getInstance().getUsername());
            String formatted = StringUtils.formatNumber(number);
            if ("0".equals(checker.fetchRegisterStatus(formatted))) {
                return false;
            }
            // not known as registered yet: ask the server now (this runs off the UI thread)
            try {
                return new OnconServiceClient(context).checkImRegStatus(
                        new java.util.ArrayList<String>(java.util.Collections.singletonList(formatted))).getJSONArray("userlist").length() == 0;
            } catch (Exception e) {
                return true;
            }
        }

        /**
         * Chooses between the not-registered popup and startCall, then cancel closes this wait
         * dialog either way.
         */
        @Override
        protected void runload() {
            if (isNotRegistered()) {
                showNotRegistered(displayName, number);
            } else {
                startCall(displayName, number, "details", callType, callMode);
            }
            cancel();
        }
    }

    /**
     * Shows a cancellable wait dialog, fetches the conference password on a worker thread, and
     * handles the result on the UI thread. Success needs both code "0" and a non-empty
     * info.confPass, which is read from info after the fetch.
     */
    public void dialServiceNumber(final String confId) {
        ((BaseActivity) context).showProgressDialog(R.string.wait, true);
        new Thread() {
            @Override
            public void run() {
                final ConferenceInfo info = new ConferenceInfo();
                info.confId = confId;

                final ConfPassRequest request = new ConfPassRequest(context);
                final ServiceResult result = request.fetchConfPass(info);

                ((BaseActivity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The memo dialog shows the password, and confirming opens the dialer with
                        // ACTION_DIAL, so the user still presses call. A failed fetch only shows a
                        // failure toast.
                        if ("0".equals(result.getCode()) && !TextUtils.isEmpty(info.confPass)) {
                            ((BaseActivity) context).hideProgressDialog();
                            new AlertDialog.Builder(context).setTitle(R.string.memo)
                                    .setMessage(context.getResources().getString(R.string.in_gsm_memo, info.confPass))
                                    .setPositiveButton(R.string.confirm,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // The dial string joins the dial-in number (a setting), the digit 8 and
                                                    // the password with URL-encoded commas and ends with
                                                    // an encoded '#'. For example, password 1234 gives
                                                    // "01000000000%2C8%2C1234%23".
                                                    String confNumber = AppConfig2.confDialInNumber + Uri.encode(",") + "8" + Uri.encode(",") + info.confPass + Uri.encode("#");
                                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + confNumber));

                                                    // NEW_TASK lets startActivity work from the listener
                                                    // whatever kind of context it holds.
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    context.startActivity(intent);
                                                    dialog.dismiss();
                                                }
                                            }).setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        } else {
                            ((BaseActivity) context).toastToMessage(R.string.fail);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Shows the group call options for the given group.
     *
     * @param displayName
     * @param groupId
     */
    public void callWithDefault(String displayName, String groupId) {
        dispatchCall(displayName, groupId, CallType.CHOOSE);
    }


    /**
     * CHOOSE shows the group popup; every other value skips the popup and the Wi-Fi confirmation
     * and goes straight to the group video call.
     */
    public void dispatchCall(String displayName, String groupId, CallType callType) {
        if (CallType.CHOOSE == callType) {
            showGroupOptions(displayName, groupId);
        } else {
            startVideoCall(displayName, groupId);
        }
    }

    /**
     * Enters the video conference of the given room once camera and microphone are granted.
     *
     * @param displayName
     * @param roomId
     */

    private void startVideoCall(final String displayName, final String roomId) {
        // An unavailable CallManager ends here with a toast, before any permission is requested.
        try {
            CallManager.getInstance();
        } catch (Exception e) {
            showToast(R.string.managernotready);
            return;
        }
        // Camera and microphone are requested together. If they are denied the callback does
        // nothing, so no message is shown.
        DeviceInfo.requestPermissions(new PermissionCallback() {

            @Override
            public void onPermissionGranted(String[] grantedPermissions) {
                // When a call is active it is reused only if its remote user name starts with "2*"
                // or "3*" and contains roomId. For example "2*77" with roomId "77" reopens the
                // conference screen; any other active call gives a toast and no new call.
                if (CallManager.getCore().getCurrentCall() != null) {

                    String confIdentity = null;
                    if (CallDirection.Incoming.toString().equals(CallManager.getCore().getCurrentCall().getCallLog().getDirection().toString())) {
                        confIdentity = CallManager.getCore().getCurrentCall().getCallLog().getFrom().getUserName();
                    } else {
                        confIdentity = CallManager.getCore().getCurrentCall().getCallLog().getTo().getUserName();
                    }
                    if (confIdentity.startsWith("2*") || confIdentity.startsWith("3*")) {
                        if (confIdentity.indexOf(roomId) >= 0) {
                            // The action string comes from a resource, and setPackage limits the
                            // implicit intent to this app.
                            Intent intent = new Intent(context.getString(com.ralreno.oncon.R.string.action_conf));
                            intent.setPackage(context.getPackageName());
                            intent.putExtra("ROOMID", roomId);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            ((BaseActivity) context).toastToMessage(R.string.im_video_conf_in_sip);
                        }
                    } else {
                        ((BaseActivity) context).toastToMessage(R.string.im_video_conf_in_sip);
                    }
                } else {
                    // With no active call, the member's group role decides which conference number
                    // to dial.
                    checkGroupRole(displayName, roomId);
                }
            }

            @Override
            public void onDeined(String[] deniedPermissions) {


            }

        }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

    }


    /**
     * Passes showDialog false, so no registration lookup runs; startCall's VIDEO branch uses the
     * prefixed number as is.
     */
    private void dialVideo(String displayName, String number, ChatSession.ChatType chatType) {
        placeCall(displayName, number, false, "VIDEO", chatType);
    }

    /**
     * The notification is marked ongoing so the user cannot swipe it away; it stays until
     * cancelNotification is called with the same id.
     */
    public void showNotification(String title, String contentText,
                                 int notificationId, Intent intent) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.getInstance());
        // Request code 0 with FLAG_UPDATE_CURRENT means intents that differ only in extras share
        // one PendingIntent, and its extras are replaced by the newest intent's.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setSmallIcon(R.drawable.im_online)
                .setTicker(contentText)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(contentText).setContentIntent(contentIntent);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(notificationId, notification);

    }

    public void cancelNotification(int notificationId) {
        notificationManager.cancel(notificationId);
    }

    public void showToast(final int resId) {
        Toast.makeText(context, context.getString(resId), Toast.LENGTH_LONG)
                .show();
    }


    /**
     * Returns false whenever the enterprise-call setting is off. Otherwise it returns the stored
     * preference at once, and when that is false it starts a background refresh. The refresh
     * stores true for data "1" and false for any other non-null data, and leaves the preference
     * unchanged on a non-"0" code or null data. So the first call after the switchboard opens
     * still returns false, and a later call returns true.
     */
    public boolean isEnterpriseEnabled() {
        if (AppConfig2.enterpriseCallEnabled) {
            boolean result = MyApplication.getInstance().appPreferences.isEnterCallOpen();
            if (!result) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        OnconServiceClient client = new OnconServiceClient(context);
                        final ServiceResult result = client.querySwitchboard();
                        if ("0".equals(result.getCode())) {
                            if (result.getData() != null) {
                                if ("1".equals(result.getData())) {
                                    MyApplication.getInstance().appPreferences.setEnterCallOpen(true);
                                } else {
                                    MyApplication.getInstance().appPreferences.setEnterCallOpen(false);
                                }
                            }
                        }
                    }
                }).start();
            }
            return result;
        }
        return false;
    }

    /**
     * Reached from runload; the popup is built here and shown through runOnUiThread. It offers an
     * SMS invite, a GSM call where allowed, and an enterprise call only when isEnterpriseEnabled
     * returns true at build time.
     */
    private void showNotRegistered(final String displayName, final String number) {
        progressDialog = new ButtonPopupWindow((Activity) context);
        progressDialog.setTitle(R.string.sip_not_reg_user_memo);
        progressDialog.addButton(R.string.free_invite_open_yixin,
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SMSInviteActivity.class);
                        intent.putExtra("mobile", number);
                        context.startActivity(intent);
                        progressDialog.dismiss();
                    }
                }, false);
        addGsmCallOption(progressDialog, number);
        if (isEnterpriseEnabled()) {
            progressDialog.addButton(
                    R.string.enterprise_call, new View.OnClickListener() {
                        public void onClick(View v) {
                            // The enterprise option goes through callPstn, so it still needs
                            // Wi-Fi.
                            callPstn(displayName, number);
                            progressDialog.dismiss();
                        }
                    }, false);
        }
        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    progressDialog.showAtLocation((View) ((Activity) context).findViewById(R.id.common_title_TV_left), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows a blocking wait dialog, looks up the group on a worker thread, hides the dialog, then
     * dials the conference from that worker thread.
     */
    private void checkGroupRole(final String displayName, final String groupId) {

        ((BaseActivity) context).showProgressDialog(R.string.wait, false);
        new Thread() {
            @Override
            public void run() {
                String role = "";
                try {
                    SIXmppGroupInfo mGroup = ChatSessionManager.getInstance().getGroup(groupId);

                    if (mGroup != null) {
                        // role stays "" when the group is not found, which falls into the "3*"
                        // branch below.
                        role = mGroup.check_chatroom_role();
                    }
                    ((BaseActivity) context).runOnUiThread(new Thread() {
                        @Override
                        public void run() {
                            ((BaseActivity) context).hideProgressDialog();
                        }
                    });
                    // Role "1" dials "2*" plus the group id and any other role dials "3*"; for
                    // example group "77" with role "1" gives "2*77".
                    if ("1".equals(role)) {
                        dialVideo(displayName, "2*" + groupId,
                                ChatSession.ChatType.GROUP);
                    } else {
                        dialVideo(displayName, "3*" + groupId,
                                ChatSession.ChatType.GROUP);
                    }
                } catch (Exception e) {
                    Log.e("com.ralreno.rhtx", e.getMessage(), e);
                    ((BaseActivity) context).runOnUiThread(new Thread() {
                        @Override
                        public void run() {
                            ((BaseActivity) context).hideProgressDialog();
                        }
                    });
                }


            }
        }.start();

    }

    /**
     * Returns true when the number is in the device contacts, or when no member record has it, or
     * when that member's visible field is "0". It returns false only for a known member whose
     * visible is anything other than "0".
     */
    public boolean canCallByGsm(String number) {
        // 从通讯录查询,擦汗要是否在通讯录中
        ContactManager contactManager = ContactManager.instance(MyApplication.getInstance());
        if (contactManager.isExistsInContact(number)) {
            return true;
        }

        MemberHelper helper = new MemberHelper(AccountData.getInstance().getUsername());
        MemberData member = helper.getMemberByMobile(number);
        if (member == null
                || "0".equals(member.visible)) {
            return true;
        }
        return false;
    }

    /**
     * Adds the GSM button to the popup only when canCallByGsm allows it; a click dials through
     * dialPhone and closes this popup.
     */
    private void addGsmCallOption(final ButtonPopupWindow popup, final String number) {
        if (canCallByGsm(number)) {
            popup.addButton(R.string.gsm_call, new View.OnClickListener() {
                public void onClick(View v) {
                    dialPhone(context, number);
                    popup.dismiss();
                }
            }, false);
        }
    }

    /**
     * The dialog version of addGsmCallOption: it sets a neutral button on the given builder,
     * closes the dialog before dialing, and reports a missing call permission with a toast.
     */
    private void addGsmCallButton(final AlertDialog.Builder popup, final String number) {
        if (canCallByGsm(number)) {
            popup.setNeutralButton(R.string.gsm_call, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    try {
                        Intent it = new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:" + number));
                        context.startActivity(it);
                    } catch (SecurityException e) {
                        showToast(R.string.no_right_tel);
                    } catch (Exception e) {
                        Log.e("com.ralreno.rhtx", e.getMessage(), e);
                    }
                }
            });
        }

    }
}
