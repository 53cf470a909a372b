/*
 * Drives the lucky-packet screens: opening, viewing, receiving and paying for packets, binding an
 * Alipay account, and syncing packet lists. Each server call runs in an AsyncTask. Its
 * doInBackground calls OnconPayApiClient and returns the result code, and its onPostExecute acts
 * on that code on the UI thread, where only "0" continues the flow. Receiving needs a stored
 * Alipay user id. Without one, PrepareTask looks up the bound account and retries receivePacket,
 * or starts AuthTask, then authAlipay, then BindTask. Paying runs PayTask, then payAlipay, then
 * PayResultTask. The lazy getters share one lock.
 */
package unnamed;

import android.util.Base64;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.ralreno.core.util.js.alipay.v2.AliPayV2;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.MessageForTxtFile;
import com.ralreno.oncon.api.core.im.dealer.LuckyPacketMsgDealer;
import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;
import com.ralreno.oncon.app.luckypacket.GroupMemberListActivity;
import com.ralreno.oncon.app.luckypacket.PacketDetailActivity;
import com.ralreno.oncon.app.luckypacket.PacketDetailSpecialActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.GroupMemberData;
import com.ralreno.oncon.data.db.LuckyPacketHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class LuckyPacketController {
    /**
     * Request code given to startActivityForResult in pickGroupMembers; the calling activity's
     * onActivityResult must check for this value to pick up the selection.
     */
    public static int groupMemberRequestCode = 1001;
    /**
     * Sent as the string "1" to signPlatImpl and reportOauthUserInfo; payType is sent as "2" as
     * the first argument of checkSignResult.
     */
    public static int bindType = 1;
    public static int payType = 2;
    /**
     * One static monitor shared by all three lazy getters, across every controller instance.
     */
    private static final Object lock = new Object();
    /**
     * Most UI steps cast this to BaseActivity or Activity, so a Context that is not such an
     * activity throws ClassCastException there; openDetail and showHelp need only a Context.
     */
    Context context;
    AliPayV2 aliPay;
    OnconPayApiClient luckyPacketService;
    LuckyPacketHelper luckyPacketHelper;
    /**
     * openInProgress guards prepareReceive, authInProgress startAliPayAuth, payInProgress
     * payForPacket and syncInProgress syncPackets: each is set before its task starts and cleared
     * in that task's result handler, and the public method returns at once while it is set.
     */
    AtomicBoolean openInProgress = new AtomicBoolean(false);
    AtomicBoolean authInProgress = new AtomicBoolean(false);
    AtomicBoolean payInProgress = new AtomicBoolean(false);
    AtomicBoolean bindInProgress = new AtomicBoolean(false);
    AtomicBoolean syncInProgress = new AtomicBoolean(false);

    public LuckyPacketController(Context context){
        this.context = context;
    }

    /**
     * Creates the API client on first use; the second null check inside the lock stops two threads
     * that both passed the first check from each building a client. Called from task background
     * threads.
     */
    private OnconPayApiClient getService(){
        if(luckyPacketService == null){
            synchronized (lock){
                if(luckyPacketService == null){
                    luckyPacketService = new OnconPayApiClient(context);
                }
            }
        }
        return luckyPacketService;
    }

    /**
     * The helper is tied to the account username read at first use and is kept for the life of
     * this controller, even if the logged-in account changes later.
     */
    private LuckyPacketHelper getHelper(){
        if(luckyPacketHelper == null){
            synchronized (lock){
                if(luckyPacketHelper == null){
                    luckyPacketHelper = new LuckyPacketHelper(AccountData.getInstance().getUsername());
                }
            }
        }
        return luckyPacketHelper;
    }

    /**
     * A single AliPayV2 per controller, so each listener set in authAlipay or payAlipay replaces
     * the one set before it.
     */
    private AliPayV2 getAliPay(){
        if(aliPay == null){
            synchronized (lock){
                if(aliPay == null){
                    aliPay = new AliPayV2(context);
                }
            }
        }
        return aliPay;
    }


    /**
     * OpenTask fetches the packet detail, then shows the open popup or the detail screen depending
     * on packet.canOpen().
     */
    public void openPacket(LuckyPacket packet){
        ((BaseActivity)context).showProgressDialog(R.string.wait, false);
        new OpenTask().execute(packet);
    }

    /**
     * Same query as openPacket, but a "0" result always leads to the detail screen.
     */
    public void loadPacket(LuckyPacket packet){
        ((BaseActivity)context).showProgressDialog(R.string.wait, false);
        new LoadDetailTask().execute(packet);
    }

    /**
     * A null or empty stored Alipay id sends the packet through prepareReceive, which checks the
     * account first; once PrepareTask has stored an id it calls this method again, and that second
     * pass goes straight to ReceiveTask.
     */
    public void receivePacket(LuckyPacket packet){
        if(TextUtils.isEmpty(MyApplication.getInstance().appPreferences.getAlipayUserId())){
            prepareReceive(packet);
        }else{
            ((BaseActivity)context).showProgressDialog(R.string.wait, false);
            new ReceiveTask().execute(packet);
        }

    }

    /**
     * Linear scan of coupon_recv; an empty list gives false, and a null mobile throws
     * NullPointerException on the first element.
     */
    public boolean isReceivedBy(LuckyPackeSendMessage message, String mobile){
        boolean result = false;
        for(String recv : message.coupon_recv){
            if(mobile.equals(recv)){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Builds a probe that has only the id and lets find fill it; a packet counts as stored only if
     * sendMobile is non-empty afterwards, so a stored row with a blank sender reads as absent.
     */
    public boolean hasPacket(String id){
        boolean result = false;
        LuckyPacket pack = new LuckyPacket();
        pack.packetId = id;
        getHelper().find(pack);
        if(!TextUtils.isEmpty(pack.sendMobile)){
            result = true;
        }
        return result;
    }

    /**
     * Also called on the SyncTask background thread for each synced packet of type "2".
     */
    public void savePacket(LuckyPacket packet){
        getHelper().add(packet);
    }

    /**
     * The popup is full-screen and is anchored centred on the activity's R.id.topLayout view,
     * which must exist in the current layout.
     */
    private void showPopup(final LuckyPacket packet){
        PacketOpenPopup pop = new PacketOpenPopup((BaseActivity)context);
        pop.showPacket(packet);
        View parent = ((BaseActivity)context).findViewById(R.id.topLayout);
        pop.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * TYPE_SPECIAL selects PacketDetailSpecialActivity; any other subType, including null, uses
     * PacketDetailActivity. Both receive the packet under the "data" extra.
     */
    public void openDetail(LuckyPacket packet){
        if(LuckyPacket.TYPE_SPECIAL.equals(packet.subType)){
            Intent detailIntent = new Intent(context, PacketDetailSpecialActivity.class);
            detailIntent.putExtra("data", packet);
            context.startActivity(detailIntent);
        }else{
            Intent detailIntent = new Intent(context, PacketDetailActivity.class);
            detailIntent.putExtra("data", packet);
            context.startActivity(detailIntent);
        }
    }

    /**
     * Both collections go out as extras; the chosen members come back through onActivityResult
     * with groupMemberRequestCode.
     */
    public void pickGroupMembers(ArrayList<GroupMemberData> members, HashMap<String, GroupMemberData> selected){
        Intent intent = new Intent(context, GroupMemberListActivity.class);
        intent.putExtra("members", members);
        intent.putExtra("selected", selected);
        ((Activity)context).startActivityForResult(intent, groupMemberRequestCode);
    }

    public LuckyPacket newPacketWithId(String packetId){
        LuckyPacket packet = new LuckyPacket();
        packet.packetId = packetId;
        return packet;
    }

    /**
     * Fields that are not assigned here, such as amount, receiverMobiles, count and totalCount,
     * keep whatever LuckyPacket's constructor gives them.
     */
    public LuckyPacket fromDisburseMessage(LuckyPackeDisburseMessage message){
        LuckyPacket packet = new LuckyPacket();
        packet.packetId = message.couponid;
        packet.sender.orderNo = message.order_no;
        packet.subType = message.coupon_type;
        packet.sendMobile = message.coupon_sender;
        packet.remainCount = message.alert_msg;
        packet.mode = message.ntfy_recv_type;
        packet.remark = message.ntfy_recv;
        return packet;
    }

    /**
     * A null packet is allowed: PrepareTask still stores a found account id and notifies
     * listeners, but it neither receives a packet nor starts authorisation.
     */
    public void prepareReceive(LuckyPacket packet){
        if(openInProgress.get())return;
        openInProgress.set(true);
        ((BaseActivity)context).showProgressDialog(R.string.wait, true);
        new PrepareTask().execute(packet);
    }

    public void startAliPayAuth(){
        // Cleared in onAuthInfo whether or not the server call succeeded.
        if(authInProgress.get())return;
        authInProgress.set(true);
        ((BaseActivity)context).showProgressDialog(R.string.wait, true);
        new AuthTask().execute();
    }

    /**
     * Binding continues only when result is "9000" and status is "200"; any other outcome ends the
     * flow with no message.
     */
    private void authAlipay(String signInfo){
        getAliPay().authResultListener = new AliPayV2.GetAuthResultListener() {
            @Override
            public void getResult(String status, String result, String alipayOpenId, String appId) {
                if (TextUtils.equals(result, "9000")
                        && TextUtils.equals(status, "200")) {
                    ((BaseActivity)context).showProgressDialog(R.string.wait, true);
                    // The argument order openId then appId matches the first two arguments that
                    // BindTask passes to reportOauthUserInfo.
                    new BindTask().execute(alipayOpenId, appId);
                }
            }
        };
        getAliPay().authV2(signInfo);
    }

    public void payForPacket(LuckyPacket packet){
        if(payInProgress.get())return;
        payInProgress.set(true);
        ((BaseActivity)context).showProgressDialog(R.string.wait, true);
        new PayTask().execute(packet);
    }

    /**
     * The pay listener's arguments come in the order result, status, memo, unlike the auth
     * listener, which takes status first.
     */
    private void payAlipay(String signInfo){
        getAliPay().payResultListener = new AliPayV2.GetPayResultListener() {
            @Override
            public void getResult(String result, String status, String memo) {
                // On "9000", result, status and memo are packed into JSON and Base64-encoded on
                // one line for the server check; if building that fails, an empty string is sent
                // instead. Any other status shows the unpaid text followed by memo.
                if(TextUtils.equals(status, "9000")){
                    String resultStr = "";
                    try{
                        JSONObject resutlJson = new JSONObject();
                        resutlJson.put("result", result);
                        resutlJson.put("resultStatus", status);
                        resutlJson.put("memo", memo);
                        resultStr = Base64.encodeToString(resutlJson.toString().getBytes(), Base64.NO_WRAP);
                    }catch(Throwable t){
                        t.printStackTrace();
                    }
                    ((BaseActivity)context).showProgressDialog(R.string.wait, false);
                    new PayResultTask().execute(String.valueOf(payType), resultStr);
                } else {
                    ((BaseActivity)context).toastToMessage(context.getString(R.string.luckypacket_unpaid) + " " + memo);
                }
            }
        };
        getAliPay().payV2(signInfo);
    }

    /**
     * type and date go straight to queryMyCoupons; only type "2" results are also written to the
     * local store.
     */
    public void syncPackets(String type, String date){
        if(syncInProgress.get())return;
        syncInProgress.set(true);
        new SyncTask().execute(type, date);
    }

    /**
     * Message text, then a key/value map, then a send message, then a packet; the text must hold
     * the extension fields that parseSendMessage reads.
     */
    public LuckyPacket fromMessage(SIXmppMessage message){
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(message.textContent);
        LuckyPackeSendMessage luckyMsg = new LuckyPacketMsgDealer().parseSendMessage(map);
        return fromSendMessage(luckyMsg);
    }

    public LuckyPacket fromSendMessage(LuckyPackeSendMessage message){
        LuckyPacket packet = new LuckyPacket();
        packet.packetId = message.couponid;
        packet.amount = message.coupon_amount;
        packet.sendMobile = message.coupon_sender;
        packet.subType = message.coupon_type;
        // Appends to the packet's receiver list, so coupon_recv must be non-null.
        packet.receiverMobiles.addAll(message.coupon_recv);
        // count is taken from message.title and totalCount from message.wishing.
        packet.count = message.title;
        packet.totalCount = message.wishing;
        packet.mode = message.ntfy_recv_type;
        packet.remark = message.ntfy_recv;
        return packet;
    }

    public void showHelp(){
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", AppConfig2.redPacketHelpUrl);
        intent.putExtra("title", context.getResources().getString(R.string.help));
        context.startActivity(intent);
    }

    /**
     * Looks up the packet's detail and chooses the next screen from it.
     */
    class OpenTask extends AsyncTask<LuckyPacket, Integer, String> {
        /**
         * Carries the argument from the background step to onOpenLoaded; canOpen() is read on this
         * same object after queryCouponDetail has been given it.
         */
        LuckyPacket packet;

        @Override
        protected String doInBackground(LuckyPacket... params) {
            return loadOpenPacket(params);
        }

        protected String loadOpenPacket(LuckyPacket... params) {
            // Stays "" if any exception occurs, and the result handler treats that as failure; a
            // null code from getCode also fails, because "0".equals(null) is false.
            String code = "";
            try {
                packet = params[0];
                ApiResult result = getService().queryCouponDetail(packet);
                code = result.getCode();
            } catch (Exception e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            }
            return code;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(String result) {
            onOpenLoaded(result);
        }

        protected void onOpenLoaded(String resultCode){
            ((BaseActivity)context).hideProgressDialog();
            // Worked cases: code "0" with canOpen() true shows the popup, "0" with false opens the
            // detail screen, and any other code shows the fail toast.
            if("0".equals(resultCode)){
                if(packet.canOpen()){
                    showPopup(packet);
                }else{
                    openDetail(packet);
                }
            }else{
                ((BaseActivity)context).toastToMessage(R.string.fail);
            }
        }
    }


    /**
     * Same query as OpenTask, without the canOpen branch.
     */
    class LoadDetailTask extends AsyncTask<LuckyPacket, Integer, String> {
        LuckyPacket packet;

        @Override
        protected String doInBackground(LuckyPacket... params) {
            return loadDetail(params);
        }

        protected String loadDetail(LuckyPacket... params) {
            String code = "";
            try {
                packet = params[0];
                ApiResult result = getService().queryCouponDetail(packet);
                code = result.getCode();
            } catch (Exception e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            }
            return code;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(String result) {
            onDetailLoaded(result);
        }

        protected void onDetailLoaded(String resultCode){
            ((BaseActivity)context).hideProgressDialog();
            if("0".equals(resultCode)){
                openDetail(packet);
            }else{
                ((BaseActivity)context).toastToMessage(R.string.fail);
            }
        }
    }



    /**
     * Asks the server which Alipay account is bound to this user, then either resumes receiving or
     * starts authorisation.
     */
    class PrepareTask extends AsyncTask<LuckyPacket, Integer, String> {
        /**
         * Optional; set only when a packet was passed to execute.
         */
        LuckyPacket pendingPacket;
        String[] bindInfo;

        @Override
        protected String doInBackground(LuckyPacket... params) {
            return preparePacket(params);
        }

        protected String preparePacket(LuckyPacket... params) {
            String code = "";
            try {
                if(params != null && params.length > 0)
                    pendingPacket = params[0];
                ApiResult result = getService().queryOauthUserInfo();
                code = result.getCode();
                if("0".equals(code)){
                    // The code expects a String[] here; any other type throws ClassCastException,
                    // which the catch turns into code "".
                    bindInfo = (String[]) result.getJsonResult();
                }
            } catch (Exception e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
                code = "";
            }
            return code;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(String result) {
            onPrepared(result);
        }

        protected void onPrepared(String resultCode){
            ((BaseActivity)context).hideProgressDialog();
            // Cleared before the follow-up calls, so startAliPayAuth and any later prepareReceive
            // are not blocked by this run.
            openInProgress.set(false);
            if("0".equals(resultCode)){
                // Example: bindInfo {"u1"} stores "u1", notifies onAccountChecked and then retries
                // the receive. A null array, an empty array or a blank first entry starts
                // authorisation, but only if a packet is pending.
                if(bindInfo != null && bindInfo.length != 0 && !TextUtils.isEmpty(bindInfo[0])){
                    // Stored before the retry so that receivePacket sees a non-empty id and goes
                    // to ReceiveTask instead of looping back here.
                    MyApplication.getInstance().appPreferences.setAlipayUserId(bindInfo[0]);
                    // Iterates a copy of the registered listeners; a listener that throws is
                    // logged and the rest still run.
                    List listeners = new ArrayList<>();
                    listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_LUCKYPACKET"));
                    for (LuckyPacketListener listener : (List<LuckyPacketListener>) listeners) {
                        if (listener != null) {
                            try {
                                listener.onAccountChecked();
                            } catch (Exception e) {
                                Logger.error(AppConfig2.logTag, e.getMessage(), e);
                            }
                        }
                    }
                    if(pendingPacket != null){
                        receivePacket(pendingPacket);
                    }
                }else{
                    if(pendingPacket != null){
                        startAliPayAuth();
                    }
                }
            }
        }
    }

    /**
     * Builds the account-auth request JSON from the platform app id and pid resources plus fixed
     * fields, and has the server sign it via signPlatImpl with bindType.
     */
    class AuthTask extends AsyncTask<String, Integer, String> {
        String authInfo;

        @Override
        protected String doInBackground(String... params) {
            return requestAuthInfo(params);
        }

        protected String requestAuthInfo(String... params) {
            String code = "";
            try {
                JSONObject params2 = new JSONObject();
                params2.put("app_id", context.getString(R.string.plat_appid));
                params2.put("pid", context.getString(R.string.plat_pid));
                params2.put("apiname", "com.alipay.account.auth");
                params2.put("app_name", "mc");
                params2.put("biz_type", "openservice");
                params2.put("product_id", "APP_FAST_LOGIN");
                params2.put("scope", "kuaijie");
                params2.put("auth_type", "AUTHACCOUNT");
                ApiResult result = getService().signPlatImpl("com.alipay.account.auth", params2.toString(), String.valueOf(bindType));
                code = result.getCode();
                if("0".equals(code)){
                    String[] infos = (String[])result.getJsonResult();
                    // An empty array throws here; the catch turns that into "", so no auth is
                    // started.
                    authInfo = infos[0];
                }
            } catch (Exception e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
                code = "";
            }
            return code;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(String result) {
            onAuthInfo(result);
        }

        protected void onAuthInfo(String resultCode){
            ((BaseActivity)context).hideProgressDialog();
            // Cleared before the Alipay SDK is called, so this guard covers only the server
            // signing step.
            authInProgress.set(false);
            if("0".equals(resultCode)){
                try {
                    authAlipay(authInfo);
                } catch (Exception e) {
                    Logger.error(AppConfig2.logTag, e.getMessage(), e);
                }
            }
        }
    }


    /**
     * Takes openId and appId, reports them with bindType, and expects four strings back.
     */
    class BindTask extends AsyncTask<String, Integer, String> {
        String bindStatus;
        String bindSecret;
        String bindChannel;
        String boundAccount = null;

        @Override
        protected String doInBackground(String... params) {
            return bindAccount(params);
        }

        protected String bindAccount(String... params) {
            String code = "";
            try {
                ApiResult result = getService().reportOauthUserInfo(params[0], params[1], String.valueOf(bindType));
                code = result.getCode();
                if("0".equals(code)){
                    String[] infos = (String[])result.getJsonResult();
                    // Only boundAccount is used afterwards; an array of fewer than four entries
                    // throws, and the catch turns that into the bind-fail toast.
                    boundAccount = infos[0];
                    bindSecret = infos[1];
                    bindChannel = infos[2];
                    bindStatus = infos[3];
                }
            } catch (Exception e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
                code = "";
            }
            return code;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(String result) {
            onBindResult(result);
        }

        protected void onBindResult(String resultCode){
            ((BaseActivity)context).hideProgressDialog();
            bindInProgress.set(false);
            if("0".equals(resultCode)){
                // Once this id is stored, later receivePacket calls skip the account check and go
                // to ReceiveTask.
                MyApplication.getInstance().appPreferences.setAlipayUserId(boundAccount);
                List listeners = new ArrayList<>();
                listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_LUCKYPACKET"));
                for (LuckyPacketListener listener : (List<LuckyPacketListener>) listeners) {
                    if (listener != null) {
                        try {
                            listener.onAccountBound();
                        } catch (Exception e) {
                            Logger.error(AppConfig2.logTag, e.getMessage(), e);
                        }
                    }
                }
                ((BaseActivity)context).toastToMessage(R.string.luckypacket_bind_success);
            }else{
                ((BaseActivity)context).toastToMessage(R.string.luckypacket_bind_fail);
            }
        }
    }



    class ReceiveTask extends AsyncTask<LuckyPacket, Integer, String> {
        LuckyPacket packet;

        @Override
        protected String doInBackground(LuckyPacket... params) {
            return receive(params);
        }

        protected String receive(LuckyPacket... params) {
            String code = "";
            try {
                packet = params[0];
                // The receiver is identified by the account's bound phone number.
                ApiResult result = getService().disburseCoupon(packet, AccountData.getInstance().getBindphonenumber());
                code = result.getCode();
            } catch (Exception e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            }
            return code;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(String result) {
            onReceiveResult(result);
        }

        protected void onReceiveResult(String resultCode){
            ((BaseActivity)context).hideProgressDialog();
            if("0".equals(resultCode)){
                // Opens the detail screen for the same packet object that was sent to
                // disburseCoupon.
                openDetail(packet);
            }else{
                ((BaseActivity)context).toastToMessage(R.string.fail);
            }
        }
    }


    class PayTask extends AsyncTask<LuckyPacket, Integer, String> {
        LuckyPacket packet = null;

        @Override
        protected String doInBackground(LuckyPacket... params) {
            return requestPay(params);
        }

        protected String requestPay(LuckyPacket... params) {
            String code = "";
            try {
                packet = params[0];
                // createOrder receives the packet; the next step reads packet.endTime from this
                // same object.
                ApiResult result = getService().createOrder(packet);
                code = result.getCode();
            } catch (Exception e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            }
            return code;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(String result) {
            onPayResult(result);
        }

        protected void onPayResult(String resultCode){
            ((BaseActivity)context).hideProgressDialog();
            // Cleared before the Alipay step, so this guard covers only order creation.
            payInProgress.set(false);
            if("0".equals(resultCode)){
                // packet.endTime is passed as payAlipay's signInfo.
                payAlipay(packet.endTime);
            }else{
                ((BaseActivity)context).toastToMessage(R.string.fail);
            }
        }
    }


    class PayResultTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return reportPayResult(params);
        }

        /**
         * params are [type, payInfo] as sent by payAlipay.
         */
        protected String reportPayResult(String... params) {
            String code = "";
            try {
                String type = params[0];
                String payInfo = params[1];
                ApiResult result = getService().checkSignResult(type, payInfo);
                code = result.getCode();
                if("0".equals(code)){
                    // When the raw result is a List, it is handed to MessageNotifyTask on its own
                    // thread, so onPostExecute does not wait for that work; the element type is
                    // not checked by the cast.
                    if(result.getRawResult() instanceof List){
                        messages = (List<MessageForTxtFile>)result.getRawResult();
                        new Thread(new MessageNotifyTask(messages)).start();
                    }
                }
            } catch (Exception e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
                code = "";
            }
            return code;
        }

        /**
         * Set only on the background thread in reportPayResult.
         */
        List<MessageForTxtFile> messages = null;

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(String result) {
            onPayReported(result);
        }

        protected void onPayReported(String resultCode){
            ((BaseActivity)context).hideProgressDialog();
            // A "0" result closes the hosting activity; any other code just hides the dialog.
            if("0".equals(resultCode)){
                ((Activity)context).finish();
            }
        }
    }

    class SyncTask extends AsyncTask<String, Integer, String> {
        String syncType;
        /**
         * Stays null when the code is not "0" or when an exception occurs before it is assigned.
         */
        LuckyPacketGroup syncResult;

        @Override
        protected String doInBackground(String... params) {
            return syncPacketsInTask(params);
        }

        protected String syncPacketsInTask(String... params) {
            String code = "";
            try {
                syncType = params[0];
                String date = params[1];
                ApiResult result = getService().queryMyCoupons(syncType,date);
                code = result.getCode();
                if("0".equals(code)){
                    syncResult = (LuckyPacketGroup)result.getJsonResult();
                    // Example: for type "2" every returned packet is saved on this background
                    // thread before listeners are told; other types are only passed on to
                    // listeners.
                    if("2".equals(syncType)){
                        if(syncResult != null && syncResult.packets != null){
                            for (LuckyPacket packet : syncResult.packets) {
                                savePacket(packet);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
                code = "";
            }
            return code;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(String result) {
            onSynced(result);
        }

        /**
         * Listeners are notified on every outcome, including failure, and may receive a null
         * group; no progress dialog is shown for syncing, so none is hidden here.
         */
        protected void onSynced(String resultCode){
            syncInProgress.set(false);
            try{
                List listeners = new ArrayList<>();
                listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_LUCKYPACKET"));
                for (LuckyPacketListener listener : (List<LuckyPacketListener>) listeners) {
                    if (listener != null) {
                        try {
                            listener.onPacketsLoaded(syncType, syncResult);
                        } catch (Exception e) {
                            Logger.error(AppConfig2.logTag, e.getMessage(), e);
                        }
                    }
                }
            }catch(Exception e){
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            }
        }
    }
}
