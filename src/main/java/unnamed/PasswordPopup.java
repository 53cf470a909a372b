/*
 * Full-screen bottom popup that collects a payment password and submits it through one of three
 * payment calls. Callers set the order fields with a setPaymentParams method and show the popup
 * with showAtLocation, which records where it was shown. When input completes, the popup dismisses
 * itself. It runs withdraw if usePassword was set, transfer if bindFlag is "1", and recharge
 * otherwise, each on a worker thread. Results return on the UI thread, either as a status "1" or
 * "0" JSON result to the PayCallback, or as a toast followed by restorePopup for another attempt.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.PaymentData;

import org.json.JSONObject;

import rokudol.com.pswtext.PswText;

public class PasswordPopup extends PopupWindow {
	private Context context;
	private View contentView;
	private PswText passwordView;
	private ImageView closeButton;

	private LoadingDialog loadingDialog;
	/**
	 * anchorView, gravity and the offsets copy the last showAtLocation arguments so restorePopup
	 * can reopen the popup in the same place. anchorView is null before the first show.
	 */
	View anchorView;
	int gravity;
	int xOffset;
	int yOffset;

	/**
	 * In the transfer and recharge flows, payMode "0" sends the bank fields from paymentData; any
	 * other value sends "B000" and empty strings instead.
	 */
	private String payMode;
	private String orderNo;
	private String payerId;
	private String payeeId;
	private String currency;
	private String subjectCode;
	private String channelCode;
	private String bindFlag;
	/**
	 * Dereferenced only when payMode is "0", so setPaymentParamsWithData must have supplied it in
	 * that case.
	 */
	private PaymentData paymentData;
	
	/**
	 * The result last passed to the callback in each flow, kept as text. It is written just before
	 * the callback on the success and unlisted-code paths.
	 */
	private String payResultJson;
	private String cardPayResultJson;
	private String bankPayResultJson;
	
	private PayCallback callback;

	/**
	 * Sets the fields the withdraw flow sends. subjectCode, channelCode, bindFlag and paymentData
	 * are left untouched.
	 */
	public void setPaymentParams(String payMode, String orderNo,
			String payerId, String payeeId, String currency) {
		this.payMode = payMode;
		this.orderNo = orderNo;
		this.payerId = payerId;
		this.payeeId = payeeId;
		this.currency = currency;
	}

	/**
	 * Sets the fields the transfer and recharge flows send. A bindFlag of "1" routes input to
	 * payByBankCard. The payer, payee and currency fields are left untouched.
	 */
	public void setPaymentParamsWithData(String payMode, String orderNo,
			String subjectCode, String channelCode, String bindFlag, PaymentData data) {
		this.payMode = payMode;
		this.orderNo = orderNo;
		this.subjectCode = subjectCode;
		this.channelCode = channelCode;
		this.bindFlag = bindFlag;
		paymentData = data;
	}

	/**
	 * usePassword is captured once and decides both which payment call the input triggers and
	 * which callback the close button reports to.
	 */
	public PasswordPopup(final Context context, final PayCallback callback, final boolean usePassword) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.bottom_password_popwindow, null);
		closeButton = (ImageView)contentView.findViewById(R.id.pay_title_close);
		passwordView = (PswText) contentView.findViewById(R.id.password_view);

		this.callback = callback;
		setContentView(contentView);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		this.setAnimationStyle(R.style.AnimBottom);
		this.setBackgroundDrawable(null);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Schedules focus and the keyboard toggle for later, so no input is requested
		// synchronously inside the constructor.
		focusPasswordInput();

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Close reports a status "2" result. It goes to onPasswordPayResult in
					// password mode and to onPayCancel otherwise, and the popup is dismissed
					// afterwards.
					if (usePassword) {
						callback.onPasswordPayResult(buildCancelResult());
					} else {
						callback.onPayCancel(buildCancelResult());
					}
							
					dismiss();
			}
		});
		
		passwordView.setInputCallBack(new PswText.a() {

			@Override
			public void a(String str) {
				// The popup is hidden before the request starts. Paths that allow a retry bring it
				// back through restorePopup.
				dismiss();
				if (usePassword) {
					payByPassword(str);
				} else if ("1".equals(bindFlag)) {
					payByBankCard(str);
				} else {
					payByCard(str);
				}
				
			}
		});

		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The back key dismisses the popup without any callback. Returning false leaves
				// the key event unconsumed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
				}
				return false;
			}
		});

	}

	private void focusPasswordInput() {
		// Runs 200 ms later on the looper of the thread that called this method. It focuses the
		// password view and toggles the soft keyboard, which shows it if it is hidden.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				passwordView.requestFocus();
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 200);
	}

	/**
	 * The context must be an Activity, since the dialog and UI-thread posts need one. The network
	 * call runs on a new thread, so this method returns right away.
	 */
	public void payByPassword(final String password) {
		try {
			final Activity act = (Activity) context;
			this.showLoadingDialog(act,R.string.wait, false);
			new Thread() {

				@Override
				public void run() {

					// Blocking withdraw call, kept off the UI thread. The account comes from the
					// app preferences, and payer, payee and currency come from setPaymentParams.
					final ServiceResult result = new PaymentApi(act).withdraw(
							MyApplication.getInstance().appPreferences.getAccount(),
							payMode, password, orderNo, payerId, payeeId,
							currency);

					// Code "0" means success. The response data is cast to JSONObject and
					// re-parsed into resData under status "1".
					if ("0".equals(result.getCode())) {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoadingDialog();
								JSONObject json = (JSONObject) result
										.getData();
								JsonObject jo = new JsonObject();
								jo.put("status", "1");
								jo.put("resData", JsonObject.parse(json.toString()));

								payResultJson = jo
										.toString();
								callback.onPasswordPayResult(jo);
							}
						});
					} else if ("100802".equals(result.getCode())) {
						// Code "100802" shows the wrong-password string and reopens the popup. No
						// callback is made, so the payment stays pending on the caller's side.
						act.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hideLoadingDialog();
								Toast.makeText(
										act,
										context.getResources().getString(
												R.string.pay_wrong_password),
										Toast.LENGTH_LONG).show();

								restorePopup();

							}
						});
					} else if ("9999600".equals(result.getCode())) {
						// These listed codes show the server's own message and reopen the popup
						// for another attempt, also without any callback.
						act.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hideLoadingDialog();
								Toast.makeText(act, result.getMessage(), Toast.LENGTH_LONG).show();
								restorePopup();
							}
						});

					} else if ("9999433".equals(result.getCode())) {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoadingDialog();
								Toast.makeText(act, result.getMessage(), Toast.LENGTH_LONG).show();
								restorePopup();
							}
						});
					} else if ("9999418".equals(result.getCode())) {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoadingDialog();
								Toast.makeText(act, result.getMessage(), Toast.LENGTH_LONG).show();
								restorePopup();
							}
						});
					} else if ("9999417".equals(result.getCode())) {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoadingDialog();
								Toast.makeText(act, result.getMessage(), Toast.LENGTH_LONG).show();
								restorePopup();
							}
						});
					} else if ("9999411".equals(result.getCode())) {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoadingDialog();
								Toast.makeText(act, result.getMessage(), Toast.LENGTH_LONG).show();
								restorePopup();
							}
						});
					} else {
						act.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hideLoadingDialog();
								Toast.makeText(
										act,
										context.getResources().getString(
												R.string.transaction_fail),
										Toast.LENGTH_LONG).show();
								// Unlisted codes report status "0"; the response data is cast,
								// which fails if it is not a JSONObject.
								JSONObject json = (JSONObject) result
										.getData();

								JsonObject jo = new JsonObject();
								jo.put("status", "0");

								if (json != null) {
									jo.put("resData", JsonObject.parse(json.toString()));
								}

								payResultJson = jo
										.toString();

								callback.onPasswordPayResult(jo);
							}
						});						

					}
				}
			}.start();

		} catch (JsonException e) {
			// A JsonException from this setup reports a bare status "0" result to the password
			// callback.
			e.printStackTrace();
			callback.onPasswordPayResult(buildFailureResult());
		}
	}

	/**
	 * Transfer flow, used when bindFlag is "1". It has the same code handling as payByPassword but
	 * reports through onPayResult and stores bankPayResultJson.
	 */
	public void payByBankCard(final String password) {
		try {
			final Activity act = (Activity) context;
			this.showLoadingDialog(act,R.string.wait, false);
			new Thread() {

				@Override
				public void run() {

					// The bank arguments depend on payMode as described for that field. The final
					// argument is always an empty string.
					final ServiceResult result = new PaymentApi(act).transfer(
							MyApplication.getInstance().appPreferences.getAccount(),
							payMode,
							password,
							"0".equals(payMode) ? paymentData.bankNo : "B000",
							"0".equals(payMode) ? paymentData.bankAccount : "",
							"0".equals(payMode) ? paymentData.bankCardToken : "",
							channelCode, subjectCode, orderNo, "");

					// Success wraps the response data under status "1", the same as in the
					// withdraw flow.
					if ("0".equals(result.getCode())) {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoadingDialog();
								JSONObject json = (JSONObject) result.getData();

								JsonObject jo = new JsonObject();
								jo.put("status", "1");

								jo.put("resData", JsonObject.parse(json.toString()));

								bankPayResultJson = jo.toString();
								callback.onPayResult(jo);
							}
						});
					} else if ("100802".equals(result.getCode())) {
						// Same retry handling as the other flows. The wrong-password code uses a
						// string resource, and the codes that follow show the server message.
						act.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hideLoadingDialog();
								Toast.makeText(
										act,
										context.getResources().getString(
												R.string.pay_wrong_password),
										Toast.LENGTH_LONG).show();

								restorePopup();

							}
						});
					} else if ("9999600".equals(result.getCode())) {
						act.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hideLoadingDialog();
								Toast.makeText(act, result.getMessage(), Toast.LENGTH_LONG).show();
								restorePopup();
							}
						});

					} else if ("9999433".equals(result.getCode())) {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoadingDialog();
								Toast.makeText(act, result.getMessage(), Toast.LENGTH_LONG).show();
								restorePopup();
							}
						});
					} else if ("9999418".equals(result.getCode())) {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoadingDialog();
								Toast.makeText(act, result.getMessage(), Toast.LENGTH_LONG).show();
								restorePopup();
							}
						});
					} else if ("9999417".equals(result.getCode())) {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoadingDialog();
								Toast.makeText(act, result.getMessage(), Toast.LENGTH_LONG).show();
								restorePopup();
							}
						});
					} else if ("9999411".equals(result.getCode())) {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoadingDialog();
								Toast.makeText(act, result.getMessage(), Toast.LENGTH_LONG).show();
								restorePopup();
							}
						});
					} else {
						// Any unlisted code reports status "0". resData is included only when the
						// response carried data.
						act.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hideLoadingDialog();
								Toast.makeText(
										act,
										context.getResources().getString(
												R.string.transaction_fail),
										Toast.LENGTH_LONG).show();
								JSONObject json = (JSONObject) result
										.getData();
								JsonObject jo = new JsonObject();
								jo.put("status", "0");
								if (json != null) {
									jo.put("resData", JsonObject.parse(json.toString()));
								}

								bankPayResultJson = jo
										.toString();

								callback.onPayResult(jo);
							}
						});

					}
				}
			}.start();

		} catch (JsonException e) {
			// Reports a bare status "0" through onPayResult.
			e.printStackTrace();
			callback.onPayResult(buildFailureResult());
		}
	}

	/**
	 * Recharge flow for any bindFlag other than "1". Unlike the other two flows, no account is
	 * sent. The bank arguments depend on payMode.
	 */
	public void payByCard(final String password) {
		try {
			final Activity act = (Activity) context;
			this.showLoadingDialog(act,R.string.wait, false);
			new Thread() {

				@Override
				public void run() {

					final ServiceResult result = new PaymentApi(act).recharge(
							payMode,
							password,
							"0".equals(payMode) ? paymentData.bankNo : "B000",
							"0".equals(payMode) ? paymentData.bankAccount : "",
							"0".equals(payMode) ? paymentData.bankCardToken : "", orderNo);

					// Success stores cardPayResultJson and reports status "1" through onPayResult.
					if ("0".equals(result.getCode())) {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoadingDialog();
								JSONObject json = (JSONObject) result.getData();

								JsonObject jo = new JsonObject();
								jo.put("status", "1");

								jo.put("resData", JsonObject.parse(json.toString()));

								cardPayResultJson = jo.toString();
								callback.onPayResult(jo);
							}
						});
					} else if ("100802".equals(result.getCode())) {
						// The wrong-password path and the listed codes after it reopen the popup
						// without a callback.
						act.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hideLoadingDialog();
								Toast.makeText(
										act,
										context.getResources().getString(
												R.string.pay_wrong_password),
										Toast.LENGTH_LONG).show();

								restorePopup();

							}
						});
					} else if ("9999600".equals(result.getCode())) {
						act.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hideLoadingDialog();
								Toast.makeText(act, result.getMessage(), Toast.LENGTH_LONG).show();
								restorePopup();
							}
						});

					} else if ("9999433".equals(result.getCode())) {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoadingDialog();
								Toast.makeText(act, result.getMessage(), Toast.LENGTH_LONG).show();
								restorePopup();
							}
						});
					} else if ("9999418".equals(result.getCode())) {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoadingDialog();
								Toast.makeText(act, result.getMessage(), Toast.LENGTH_LONG).show();
								restorePopup();
							}
						});
					} else if ("9999417".equals(result.getCode())) {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoadingDialog();
								Toast.makeText(act, result.getMessage(), Toast.LENGTH_LONG).show();
								restorePopup();
							}
						});
					} else if ("9999411".equals(result.getCode())) {
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoadingDialog();
								Toast.makeText(act, result.getMessage(), Toast.LENGTH_LONG).show();
								restorePopup();
							}
						});
					} else {
						// The fallback for unlisted codes reports status "0", with resData only
						// when data is present.
						act.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								hideLoadingDialog();
								Toast.makeText(
										act,
										context.getResources().getString(
												R.string.transaction_fail),
										Toast.LENGTH_LONG).show();
								JSONObject json = (JSONObject) result
										.getData();
								JsonObject jo = new JsonObject();
								jo.put("status", "0");
								if (json != null) {
									jo.put("resData", JsonObject.parse(json.toString()));
								}

								cardPayResultJson = jo.toString();
								callback.onPayResult(jo);
							}
						});

					}
				}
			}.start();

		} catch (JsonException e) {
			// Reports a bare status "0" through onPayResult.
			e.printStackTrace();
			callback.onPayResult(buildFailureResult());
		}
	}
	
	/**
	 * onPasswordPayResult receives withdraw results and the close event in password mode.
	 * onPayResult receives transfer and recharge results, and onPayCancel receives close events
	 * otherwise. Worker results arrive on the UI thread.
	 */
	public interface PayCallback {
		void onPayResult(JsonObject jo);

		void onPayCancel(JsonObject jo);

		void onPasswordPayResult(JsonObject jo);
	}

	/**
	 * Status "0" without resData, so a listener can tell it apart from a server failure only by
	 * the missing data.
	 */
	private JsonObject buildFailureResult() {
		JsonObject jo = new JsonObject();
		try {
			jo.put("status", "0");
		} catch (JsonException e) {
			e.printStackTrace();
		}
		return jo;
	}
	
	/**
	 * Status "2" marks a user cancel, next to "1" for success and "0" for failure.
	 */
	private JsonObject buildCancelResult() {
		JsonObject jo = new JsonObject();
		try {
			jo.put("status", "2");
		} catch (JsonException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * Creates a fresh dialog on every call and keeps it for hideLoadingDialog. It is not shown if
	 * the activity is finishing, and any error here is ignored without logging.
	 */
	public void showLoadingDialog(Activity act,int resid, boolean isCancelable) {
		
		try {
			loadingDialog = new LoadingDialog(act);
			if (!loadingDialog.isShowing()) {
				loadingDialog.setCancelable(isCancelable);
				loadingDialog.setMessage(resid);
					if (!act.isFinishing()) {
						loadingDialog.show();
					}
			}
		} catch (Throwable t) {

		}

	}
	
	/**
	 * 隐藏等待对话框
	 * 
	 */
	public void hideLoadingDialog() {
		try {
			// The reference is cleared only after dismissing a showing dialog, so a dialog that
			// was never shown stays referenced.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.error(AppConfig2.logTag, ex.getMessage());
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Records the anchor, gravity and offsets before delegating, so restorePopup can reproduce
		// this placement exactly.
		anchorView = parent;
		this.gravity = gravity;
		this.xOffset = x;
		this.yOffset = y;
		super.showAtLocation(parent, gravity, x, y);
	}

	public void restorePopup() {
		// Does nothing if the popup was never shown, since there is no anchor to reopen it on.
		if (anchorView == null) {
			return;
		}
		try {
			// Shows the popup again at the recorded position, then resets the password view and
			// repeats the delayed focus. Any failure is logged rather than thrown.
			showAtLocation(anchorView, gravity, xOffset, yOffset);
			passwordView.a();
			focusPasswordInput();
		} catch (Throwable t) {
			Logger.exception(t);
		}
	}
}
