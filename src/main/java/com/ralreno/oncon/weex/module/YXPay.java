/*
 * Bridges Weex payment requests to native popups. openPayView either shows a PayPopupWindow at
 * once or, when opType is "0", first fetches the supported payment methods on a background thread
 * behind a loading dialog and shows the popup only if that list is non-empty. startTransferToBank
 * shows a PasswordPopup on the current activity's UI thread. Every outcome reaches the script
 * through the same JSCallback as a JsonObject, with failures encoded by genFailRes as status "0".
 * Requests and responses are logged through WeexManagerImpl, and the progressDialog field is state
 * shared by the show and hide helpers.
 */
package com.ralreno.oncon.weex.module;

import android.app.Activity;
import android.view.Gravity;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;

import unnamed.AppConfig2;
import unnamed.JsonException;
import unnamed.JsonObject;
import unnamed.JsonObjectParser;
import unnamed.Logger;
import unnamed.LoadingDialog;
import unnamed.PasswordPopup;
import unnamed.PayPopupWindow;
import unnamed.PaymentApi;
import unnamed.ServiceResult;
import unnamed.WeexManagerImpl;

public class YXPay extends WXModule {

    @JSMethod(uiThread = false)
    /**
     * 发起支付
     */
    public void openPayView(final String json, final JSCallback callback) {
        // Only a JsonException from parsing is caught. Malformed JSON ends the call with a stack
        // trace and no callback.
        try{
            WeexManagerImpl.logLongMessage(json, "req");
            final JsonObject map =  JsonObjectParser.parse(json);
            final String payAmount = map.getString("payAmount");//订单金额
            final String payInfo = map.getString("payInfo");//订单标题
            final String payeeName = map.getString("payeeName");//收款方名称
            final String payeeId = map.getString("payeeID");//收款方id
            final String opType = map.getString("opType");//付款类型
            final String payType = map.getString("payType");
            // opType "0" needs the server's payment list before the popup can be shown. Other
            // values open the popup directly with no list.
            if("0".equals(opType)){
                //从后台请求用户可以支持的支付方式
                final Activity activity = MyApplication.getInstance().appController.getCurrentActivity();
                showProgressDialog(activity, R.string.wait,false);

                new Thread(){
                    @Override
                    public void run() {
                        // This blocking call runs on the new worker thread. A result code of "0"
                        // counts as success.
                        final ServiceResult result = new PaymentApi(activity).getPaymentList(opType,payType);
                        if("0".equals(result.getCode())){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog is hidden on both outcomes before the script is
                                    // answered.
                                    hideProgressDialog();
                                    ArrayList payList =  (ArrayList)result.getData();
                                    // A null or empty list is treated like a failed request and
                                    // answered with status "0".
                                    if(payList!=null&&payList.size()>0){
                                        //打开支付的弹框
                                        PayPopupWindow popup = new PayPopupWindow(mWXSDKInstance.p(), new PayPopupWindow.PayCallback() {
                                            @Override
                                            public void onFinishPayCallBack(JsonObject res) {
                                                WeexManagerImpl.logLongMessage(res.toString(), "res");
                                                // The popup decides when the payment is finished.
                                                // Whatever JsonObject it supplies is logged and
                                                // passed to the script unchanged.
                                                callback.invoke(res);
                                            }
                                        });
                                        // The full list from result.getData() is passed along with
                                        // the order fields.
                                        popup.setPayInfo(payAmount,payInfo,payeeName,payeeId,opType,payType,result.getData());
                                        if(popup!=null&&!popup.isShowing()){
                                            // Shown at the bottom, centered horizontally, with
                                            // zero offsets, relative to the K() value.
                                            popup.showAtLocation(mWXSDKInstance.K(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
                                        }
                                    }else{
                                        //提示获取支付方式失败
                                        WeexManagerImpl.logLongMessage(genFailRes().toString(), "res");
                                        callback.invoke(genFailRes());
                                    }
                                }
                            });

                        }else{
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressDialog();
                                    //获取支付方式失败
                                    WeexManagerImpl.logLongMessage(genFailRes().toString(), "res");
                                    callback.invoke(genFailRes());
                                }
                            });
                        }
                    }
                }.start();
            }else{
                //打开支付的弹框
                PayPopupWindow popup = new PayPopupWindow(mWXSDKInstance.p(), new PayPopupWindow.PayCallback() {
                    @Override
                    public void onFinishPayCallBack(JsonObject res) {
                        WeexManagerImpl.logLongMessage(res.toString(), "res");
                        callback.invoke(res);
                    }
                });
                // The direct path passes null in place of a payment-method list.
                popup.setPayInfo(payAmount,payInfo,payeeName,payeeId,opType,payType,null);
                if(popup!=null&&!popup.isShowing()){
                    popup.showAtLocation(mWXSDKInstance.K(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
                }
            }

        }catch (JsonException e){
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = false)
    /**
     * 提现到银行卡
     */
    public void startTransferToBank(final String json, final JSCallback callback) {
        try{
            WeexManagerImpl.logLongMessage(json, "req");
            // The current activity is taken from the app controller rather than from p(). Parsing
            // happens inside the posted Runnable, so parse errors are caught there.
            final Activity activity = MyApplication.getInstance().appController.getCurrentActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        JsonObject map =  JsonObjectParser.parse(json);
                        final String opType = map.getString("opt_type");//转账类型
                        final String amount = map.getString("amount");//订单金额
                        final String withdrawType = map.getString("withdrawType");//提现方式
                        final String bankCode = map.getString("bankCode");//转账目标银行code
                        final String cardNo = map.getString("cardNo");//转账目标银行卡id
                        //直接显示支付密码弹框
                        PasswordPopup popup = new PasswordPopup(activity, new  PasswordPopup.PayCallback() {
                            @Override
                            public void onPasswordPayResult(JsonObject res) {
                                WeexManagerImpl.logLongMessage(res.toString(), "res");
                                callback.invoke(res);
                            }

                            @Override
                            public void onPayResult(JsonObject res) {

                            }

                            @Override
                            public void onPayCancel(JsonObject res) {
                                WeexManagerImpl.logLongMessage(res.toString(), "res");
                                callback.invoke(res);
                            }
                        },true);

                        if(popup!=null&&!popup.isShowing()){
                            // Parameters are set before showAtLocation so the popup has them when
                            // it appears.
                            popup.setPaymentParams(opType,amount,withdrawType,bankCode,cardNo);
                            popup.showAtLocation(mWXSDKInstance.K(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
                        }
                    }catch (Throwable e){
                        // Any failure, including bad JSON, is only logged, and the script gets no
                        // reply.
                        Logger.logError(e);
                    }
                }
            });

        }catch (JsonException e){
            e.printStackTrace();
        }
    }
    /**
     * Always returns a new object. If put throws, the object is returned without status.
     */
    private JsonObject genFailRes(){
        JsonObject res = new JsonObject();
        try{
            res.put("status","0");
        }catch (JsonException e){
            e.printStackTrace();
        }
        return  res;
    }
    private JsonObject genSuccessRes(){
        JsonObject res = new JsonObject();
        try{
            res.put("status","1");

        }catch (JsonException e){
            e.printStackTrace();
        }
        return  res;
    }

    /**
     * Holds at most one dialog at a time. Each show replaces it, and hide clears it after
     * dismissing.
     */
    private LoadingDialog progressDialog;

    public void showProgressDialog(Activity activity, int rid, boolean cancelable) {
        try {
            progressDialog = new LoadingDialog(activity);
            if (!progressDialog.isShowing()) {
                progressDialog.setCancelable(cancelable);
                progressDialog.setMessage(rid);
                // Skips showing on an activity that is already finishing, whose window cannot host
                // the dialog.
                if (!activity.isFinishing()) {
                    progressDialog.show();
                }
            }
        } catch (Throwable e) {
        }
    }

    public void hideProgressDialog() {
        try {
            // The reference is cleared only after a showing dialog is dismissed. A dialog that was
            // never shown stays referenced until the next show replaces it.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError(AppConfig2.logTag, e.getMessage());
        }
    }

}
