/*
 * Keeps the signed-in user's public accounts in the local database in step with the server, and
 * carries out taps on an account's chat menu. syncIfStale decides from a saved timestamp whether a
 * full sync is due and runs the static syncAccounts on a worker thread; refreshAccount and
 * fetchDetails reload one account's model and menu. Both paths notify listeners registered under
 * "LISTENER_PUBLIC_ACCOUNT_SYN". checkLocationReport, scheduleLocationReport and
 * createLocationTask ask once for location consent, then send location messages from a Timer fed
 * by locationListener. Worker threads reach the UI through AccountHandler message codes 1 to 7.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.publicaccount.PublicAccAttentionActivity;
import com.ralreno.oncon.activity.publicaccount.PublicAccUnAttentionActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.app.mall.MallListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MenuData;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.data.db.AllPublicAccountHelper;
import com.ralreno.oncon.data.db.DatabaseMan;
import com.ralreno.oncon.data.db.PublicAccountHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主要实现公众号的同步与公众号内的菜单功能
 */
public class PublicAccountManager extends AppCenterBase {

    /**
     * Created lazily for the current username by getHelper. AccountHandler reads this field
     * directly, so it relies on an earlier getHelper call; checkLocationReport makes that call
     * before it posts case 5.
     */
    PublicAccountHelper helper; // 公众号讯息表
    /**
     * Built on the first "click" menu item and reused after that; onMessageSent dismisses it.
     */
    InfoDialog loadingDialog;
    /**
     * True for a "1/N" report config, so the timer keeps sending. False makes the task stop after
     * its first sent location.
     */
    boolean repeatLocation = false;
    Timer locationTimer;
    TimerTask locationTask;
    /**
     * Written by locationListener on each fix and read by the timer thread on its next tick.
     */
    MapLocation lastLocation;
    /**
     * Ids of menu "click" messages still waiting to be confirmed; onMessageSent matches incoming
     * messages against this list.
     */
    ArrayList<String> pendingMessageIds = new ArrayList<String>();

    /**
     * Subscription table that openAccount reads to learn whether an account is followed.
     */
    public AllPublicAccountHelper allAccountHelper;
    String attendStatus;
    /**
     * Account fetched by openAccount's server path; AccountHandler case 6 reads it on the UI
     * thread.
     */
    PublicAccountData cachedAccount;
    /**
     * Location-consent dialog. It is non-null while a consent question is pending, and both of its
     * buttons reset it to null.
     */
    AlertDialog dialog;

    /**
     * Same 14-digit pattern that syncAccounts uses when it saves the sync time, so syncIfStale can
     * parse that value back.
     */
    SimpleDateFormat dateFormat;

    @Override
    public void initHelper() {
        // Binds the helper to whichever username is signed in at the moment of the call.
        helper = new PublicAccountHelper(AccountData.getInstance()
                .getUsername());
    }

    public PublicAccountManager(Context context) {
        super(context);
        // The subscription helper is created eagerly, unlike helper, because openAccount uses the
        // field without a null check.
        allAccountHelper = new AllPublicAccountHelper(
                AccountData.getInstance().getUsername());
        dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    }

    MapLocationListener locationListener = new MapLocationListener() {
        // Only stores the newest fix; nothing is sent from here, because the timer task picks
        // lastLocation up on its next run.
        @Override
        public void locFinish(MapLocation mLocation) {
            lastLocation = mLocation;
        }
    };

    @Override
    public void release() {
        // Stops location updates and cancels the timer together with any task scheduled on it. The
        // timer is nulled so scheduleLocationReport builds a fresh one next time.
        MapLocator.getInstance().removeListener(locationListener);
        if (locationTimer != null) {
            locationTimer.cancel();
            locationTimer = null;
        }
    }

    private PublicAccountHelper getHelper() {
        if (helper == null) {
            initHelper();
        }
        return helper;
    }

    /**
     * syncModel selects what changes on an existing row: 0 copies the name, 1 replaces the whole
     * menu list, and 2 copies model, auto-reply and menu status. Any other value writes the row
     * back unchanged. A missing account is inserted in full, whatever syncModel is.
     */
    public void updateAccount(PublicAccountData newData, int syncModel) {
        // The stamp goes on newData, so only an inserted row carries it; an updated row keeps its
        // earlier upd_time.
        newData.upd_time = DateUtils.currentFullDateTime("-", ":");
        PublicAccountData old = getHelper().find(newData.id);
        if (old == null) {
            PublicAccountHelper.add(
                    DatabaseMan.getInstance().getDB(
                            AccountData.getInstance().getUsername()), newData);
        } else {
            // 更新公众号
            if (0 == syncModel) {
                old.name = newData.name;
            }
            // 更新公众号菜单
            if (1 == syncModel) {
                old.menus.clear();
                old.menus.addAll(newData.menus);
            }
            // 更新公众号配置
            if (2 == syncModel) {
                old.model = newData.model;
                old.auto_reply_status = newData.auto_reply_status;
                old.menu_status = newData.menu_status;
            }
            getHelper().upd(old);
        }
    }

    public void deleteAccount(PublicAccountData data) {
        // Wrapped in a one-element list because the helper deletes by list.
        ArrayList<PublicAccountData> list = new ArrayList<PublicAccountData>();
        list.add(data);
        getHelper().del(list);
    }

    public PublicAccountData findAccount(String accountId) {
        return getHelper().find(accountId);
    }

    public ArrayList<PublicAccountData> findAllAccounts() {
        return getHelper().findAll();
    }

    public ArrayList<PublicAccountData> searchAccounts(String query) {
        return getHelper().findLists(query);
    }

    /**
     * 获得公众号逻辑：
     * 上次同步时间为空、无法解析或超过一天时，在后台线程同步公众号
     */
    @SuppressWarnings("unchecked")
    public boolean syncIfStale(boolean syncNow, final boolean showTips) {
        // With sync turned off in config, nothing is read or started, and the method reports that
        // no sync was started.
        if (!AppConfig2.publicAccountSyncEnabled)
            return false;
        // syncNow forces a sync; the checks below can only raise this flag, never clear it.
        boolean isStale = syncNow;
        try {
            String dateString = MyApplication.getInstance().appPreferences
                    .getPublicAccountSyncTime();
            if (!StringUtils.isEmpty(dateString)) {
                try {
                    Date dateObject = dateFormat.parse(dateString);
                    Calendar nowTime = Calendar.getInstance();
                    // 86400000 ms is 24 hours. A timestamp saved 25 hours ago gives a difference
                    // above the limit, so the list is synced; one saved 23 hours ago is left
                    // alone.
                    if ((nowTime.getTimeInMillis() - dateObject.getTime()) > 86400000L) {
                        isStale = true;
                    }
                } catch (Exception e) {
                    // An unparseable stored time is cleared, so later calls take the empty branch
                    // instead of failing the parse again.
                    MyApplication.getInstance().appPreferences.setPublicAccountSyncTime("");
                    isStale = true;
                }
            } else {
                isStale = true;
            }
            if (isStale) {
                // The network work runs off the caller's thread. The return value only says that a
                // sync was started, not whether it succeeded.
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        PublicAccountManager.syncAccounts(showTips);
                    }
                });
                thread.start();
            }
        } catch (Exception e) {
            // Failures in reading preferences or starting the thread are logged, and the flag is
            // returned as far as it was computed.
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
        return isStale;
    }

    @SuppressLint("SimpleDateFormat")
    private static synchronized void syncAccounts(boolean showTips) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        PublicAccountManager manager = new PublicAccountManager(
                MyApplication.getInstance());
        try {
            ServiceResult result = new PublicAccountService(MyApplication
                    .getInstance()).queryPublicAccounts();
            String code = result.getCode();
            PublicAccountHelper helper = new PublicAccountHelper(
                    AccountData.getInstance().getUsername());
            // Only code "0" touches the table. On any other code the sync time is not saved, so
            // the next syncIfStale call tries again.
            if ("0".equals(code)) {
                List<PublicAccountData> dbData = helper.findAll();
                List<PublicAccountData> currectData = (List<PublicAccountData>) result
                        .getData();
                // An empty server list means the user has no accounts, so all local rows are
                // deleted.
                if (currectData == null || currectData.size() == 0) {
                    if (dbData != null && dbData.size() > 0)
                        helper.delAll();
                } else {
                    // With an empty local table, the whole server list is inserted in one call.
                    if (dbData == null || dbData.size() == 0) {
                        helper.add(currectData);
                    } else {
                        boolean isFound = false;

                        // First pass: each server account that matches a local id has its name and
                        // upd_time refreshed, and each one without a match is inserted. The nested
                        // scan costs server count × local count comparisons.
                        for (PublicAccountData current : currectData) {
                            isFound = false;
                            for (PublicAccountData db : dbData) {
                                if (current.id.equals(db.id)) {
                                    isFound = true;
                                    db.upd_time = DateUtils
                                            .currentFullDateTime("-", ":");
                                    db.name = current.name;
                                    helper.upd(db);
                                    break;
                                }
                            }
                            if (!isFound) {
                                helper.add(current);
                                current.upd_time = DateUtils
                                        .currentFullDateTime("-", ":");
                            } else if (showTips)
                                current.upd_time = DateUtils
                                        .currentFullDateTime("-",
                                                ":");
                        }
                        // Second pass: any local account whose id is absent from the server list
                        // is deleted through deleteAccount.
                        for (PublicAccountData db : dbData) {
                            isFound = false;
                            for (PublicAccountData current : currectData) {
                                if (current.id.equals(db.id)) {
                                    isFound = true;
                                    break;
                                }
                            }
                            if (!isFound) {
                                manager.deleteAccount(db);
                            }
                        }
                    }
                }
                // The time is saved only after a successful merge, so syncIfStale waits another
                // day before the next automatic sync.
                MyApplication
                        .getInstance()
                        .appPreferences
                        .setPublicAccountSyncTime(dateFormat.format(Calendar
                                .getInstance().getTime()));
                // Listeners are called from a copy, so changes to the registered list during the
                // callbacks don't affect this pass. Each call's exception is swallowed, so one
                // failing listener doesn't stop the others.
                List<PublicAccountListener> listeners = (List<PublicAccountListener>) MyApplication
                        .getInstance().getListeners("LISTENER_PUBLIC_ACCOUNT_SYN");
                if (listeners != null && listeners.size() > 0) {
                    List<PublicAccountListener> local = new ArrayList<PublicAccountListener>();
                    local.addAll(listeners);
                    for (int i = 0; i < local.size(); i++) {
                        try {
                            PublicAccountListener listener = local.get(i);
                            listener.onDataLoaded(result);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    public void refreshAccount(final PublicAccountData account,
                               boolean warnLimit, boolean synchronous) {
        // An upd_time that can't be parsed gives null, which lets the refresh go ahead even when
        // warnLimit is set.
        Date theDate = DateUtils.parseDateTime(account.upd_time, "-",
                ":");
        boolean canUpdate = true;
        if (warnLimit) {
            // Under warnLimit, an account refreshed within the last 24 hours is skipped, and
            // listeners get onWarning with its id in place of fresh data.
            if (theDate != null
                    && (System.currentTimeMillis() - theDate.getTime()) <= 86400000L) {
                canUpdate = false;
                List<PublicAccountListener> listeners = (List<PublicAccountListener>) MyApplication
                        .getInstance().getListeners("LISTENER_PUBLIC_ACCOUNT_SYN");
                if (listeners != null && listeners.size() > 0) {
                    List<PublicAccountListener> local = new ArrayList<PublicAccountListener>();
                    local.addAll(listeners);
                    for (int i = 0; i < local.size(); i++) {
                        try {
                            local.get(i).onWarning(account.id);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        if (canUpdate) {
            // When synchronous, fetchDetails blocks the caller's thread. Otherwise it runs on a
            // new thread, and listeners are notified right away, before that fetch finishes.
            if (synchronous)
                fetchDetails(account);
            else {
                Thread thread = new Thread() {
                    public void run() {
                        fetchDetails(account);
                    }
                };
                thread.start();
                List<PublicAccountListener> listeners = (List<PublicAccountListener>) MyApplication
                        .getInstance().getListeners("LISTENER_PUBLIC_ACCOUNT_SYN");
                if (listeners != null && listeners.size() > 0) {
                    List<PublicAccountListener> local = new ArrayList<PublicAccountListener>();
                    local.addAll(listeners);
                    for (int i = 0; i < local.size(); i++) {
                        try {
                            local.get(i).onWarning(account.id);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    private void fetchDetails(PublicAccountData account) {
        // The model and menu requests are independent: a failed model query doesn't stop the menu
        // query. Listeners hear about it only when the menu part succeeds.
        ServiceResult result = new PublicAccountService(context).queryModel(account.id);
        if ("0".equals(result.getCode())) {
            PublicAccountData news = (PublicAccountData) result.getData();
            news.upd_time = DateUtils.currentFullDateTime("-", ":");
            getHelper().updModel(news);
        }
        result = new PublicAccountService(context).queryMenu(account.id);
        if ("0".equals(result.getCode())) {
            PublicAccountData news = (PublicAccountData) result.getData();
            news.upd_time = DateUtils.currentFullDateTime("-", ":");
            getHelper().updMenu(news);
            List<PublicAccountListener> listeners = (List<PublicAccountListener>) MyApplication
                    .getInstance().getListeners("LISTENER_PUBLIC_ACCOUNT_SYN");
            if (listeners != null && listeners.size() > 0) {
                List<PublicAccountListener> local = new ArrayList<PublicAccountListener>();
                local.addAll(listeners);
                for (int i = 0; i < local.size(); i++) {
                    try {
                        local.get(i).onWarning(account.id);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public void showMenu(GridView girdView, int numColoums, View at,
                         MenuData menuData, String accountId) {
        // An item with sub-items opens a popup; a leaf item acts at once. The context is cast to
        // Activity, so it must be one.
        if (menuData.sonMenus.size() > 0) {
            ChatPopupMenu popw = new ChatPopupMenu((Activity) context,
                    menuData.sonMenus, accountId, this);
            int loc[] = new int[2];
            at.getLocationOnScreen(loc);
            // The popup is centred over one grid cell and placed just above the anchor: x = anchor
            // left + gridWidth / columns / 2 − popupWidth / 2. For example, grid 900, 3 columns,
            // popup 200 and anchor at 300 give 300 + 150 − 100 = 350, and y is the anchor top
            // minus the popup height.
            popw.showAtLocation(at, Gravity.TOP | Gravity.LEFT, loc[0]
                            + girdView.getMeasuredWidth() / numColoums / 2
                            - popw.getWidth() / 2,
                    loc[1] - popw.getHeight());
        } else {
            handleMenuClick(menuData, accountId);
        }
    }

    public void handleSubMenuClick(ChatPopupMenu currentPopup,
                                   MenuData menuData, String accountId) {
        // The action runs before the popup is dismissed.
        handleMenuClick(menuData, accountId);
        currentPopup.dismiss();
    }

    /**
     * Dispatches on menuData.type; any type not listed here is ignored.
     */
    private void handleMenuClick(MenuData menuData, String accountId) {
        if ("view".equals(menuData.type)) {
            if (!TextUtils.isEmpty(menuData.url)
                    && menuData.url.indexOf("69c4c9017ae08cea=") >= 0) {
                String acctId = menuData.url.substring(menuData.url
                        .indexOf("69c4c9017ae08cea=")
                        + "69c4c9017ae08cea=".length());
                Intent intentOpen = new Intent(context, MallListActivity.class);
                intentOpen.putExtra("appid", acctId);
                context.startActivity(intentOpen);
            } else if (!TextUtils.isEmpty(menuData.url)) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", menuData.url);
                intent.putExtra("title", menuData.name);
                context.startActivity(intent);
            }
        } else if ("click".equals(menuData.type)) {
            // A "click" item shows a waiting dialog 75dp above the bottom edge and sends the
            // item's key to the account as an extended text message that is not stored locally.
            // The dialog closes on send confirmation or after 5 seconds, whichever comes first;
            // any exception is swallowed.
            try {
                if (loadingDialog == null)
                    loadingDialog = new InfoDialog(context);
                loadingDialog.setContentText(R.string.getting);
                Window window = loadingDialog.getWindow();
                WindowManager.LayoutParams wl = window.getAttributes();
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                wl.y = DensityUtil.dip2px(context, 75);
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setAttributes(wl);
                loadingDialog.setCanceledOnTouchOutside(true);
                if (!loadingDialog.isShowing())
                    loadingDialog.show();
                final SIXmppMessage message = ImManager.getInstance()
                        .getChatManager().createChat(accountId)
                        .sendTextMessageNoDB(
                                "m1_extend_msg@@@sitech-oncon@@@v1.0|||type=12|||pubaccount="
                                        + accountId + "|||key="
                                        + menuData.key);
                // The id is recorded so that onMessageSent can tell this message apart from other
                // sent messages.
                pendingMessageIds.add(message.id);
                // 5秒后按已发送处理，关闭等待框
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After 5 seconds the message is marked sent and fed through the same path
                        // as a real confirmation, so the dialog can't stay open indefinitely.
                        message.status = SIXmppMessage.SendStatus.STATUS_SENT;
                        onMessageSent(message);
                    }
                }, 5000);

            } catch (Exception e) {
            }
        } else if ("common_view".equals(menuData.type)) {
            // "common_view", "room_view" and "app_view" are handled alike: the URL opens in the
            // web view with title and transact_key. An empty URL does nothing.
            if (!TextUtils.isEmpty(menuData.url)) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", menuData.url);
                intent.putExtra("title", menuData.name);
                intent.putExtra("transact_key", menuData.transact_key);
                context.startActivity(intent);
            }
        } else if ("room_view".equals(menuData.type)) {
            if (!TextUtils.isEmpty(menuData.url)) {

                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", menuData.url);
                intent.putExtra("title", menuData.name);
                intent.putExtra("transact_key", menuData.transact_key);
                context.startActivity(intent);

            }
        } else if ("app_view".equals(menuData.type)) {
            if (!TextUtils.isEmpty(menuData.url)) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", menuData.url);
                intent.putExtra("title", menuData.name);
                intent.putExtra("transact_key", menuData.transact_key);
                context.startActivity(intent);
            }
        } else if ("pubaccount".equals(menuData.type)) {
            // Opens a chat with the account named by the item's key. An empty item name falls back
            // to that key as the contact name.
            Intent intent = new Intent(context,
                    IMMessageListActivity.class);
            intent.putExtra("data", menuData.key);
            intent.putExtra("key_contactinfo_name", TextUtils.isEmpty(menuData.name) ? menuData.key : menuData.name);
            context.startActivity(intent);
        }
    }

    public void onMessageSent(SIXmppMessage message) {
        // Only a message whose id is pending and whose status is STATUS_SENT counts. The dialog is
        // dismissed, and the id removed, only when the dialog is still showing. The loop breaks
        // right after the removal, so the for-each loop never continues over the changed list.
        for (String mid : pendingMessageIds) {
            if (message.id.equals(mid)
                    && message.status.ordinal() == SIXmppMessage.SendStatus.STATUS_SENT
                    .ordinal()) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    pendingMessageIds.remove(mid);
                }
                break;
            }
        }
    }

    private void scheduleLocationReport(String accountId, String reportConfig) {
        // A period of 5 seconds is used for "1" and whenever the N in "1/N" can't be parsed.
        int repDelay = 5;
        // "1" sends a single report, retried every 5 seconds until a fix exists. "1/N" reports
        // every N seconds, for example "1/30" gives substring "30" and a 30000 ms period. Any
        // other value schedules nothing.
        if ("1".equals(reportConfig)) {
            createLocationTask(accountId);
            repeatLocation = false;
            if (locationTimer == null)
                locationTimer = new Timer();
            // A cancelled timer is reset to null, so a new one is created here before scheduling.
            locationTimer.schedule(locationTask, 0, repDelay * 1000);
        } else if (!TextUtils.isEmpty(reportConfig)
                && reportConfig.startsWith("1/")) {
            try {
                // substring(2) skips the "1/" prefix checked above.
                repDelay = Integer.parseInt(reportConfig.substring(2));
            } catch (Exception e) {
                Log.e(AppConfig2.logTag, e.getMessage(), e);
            }
            createLocationTask(accountId);
            repeatLocation = true;
            if (locationTimer == null)
                locationTimer = new Timer();
            locationTimer.schedule(locationTask, 0, repDelay * 1000);
        }
    }

    /**
     * An account whose model asks for the user's location (report_status "1" or "1/N") asks for
     * consent once (case 5); once accepted, its reports run again while its chat is open.
     */
    public void checkLocationReport(final String accountId) {
        // The server query runs on a worker thread. The fresh report_status is copied onto the
        // local row in memory only, not saved. The method stops when the account isn't stored
        // locally or the reply isn't account data.
        new Thread() {
            public void run() {
                ServiceResult result = new PublicAccountService(context).queryModel(accountId);
                final PublicAccountData account = getHelper().find(accountId);
                if (account == null || !(result.getData() instanceof PublicAccountData)) {
                    return;
                }
                account.report_status = ((PublicAccountData) result.getData()).report_status;
                // String.valueOf turns a null status into "null", so the prefix test can't throw.
                if (!"1".equals(account.report_status) && !String.valueOf(account.report_status).startsWith("1/")) {
                    return;
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        // An empty hasorder means the user has never answered, so the consent
                        // dialog is shown. "0" means the user refused, so nothing happens. Any
                        // other value means the user accepted earlier, so reporting starts without
                        // asking.
                        if (TextUtils.isEmpty(account.hasorder)) {
                            new AccountHandler().obtainMessage(5, account).sendToTarget();
                        } else if (!"0".equals(account.hasorder)) {
                            scheduleLocationReport(account.id, account.report_status);
                        }
                    }
                });
            }
        }.start();
    }

    private void createLocationTask(final String accountId) {
        // Each run sends the latest GPS or network fix as a type=2 extended message with bd09ll
        // coordinates and the address. Without a usable fix, it asks the locator for one, so that
        // a later run can send it. Exceptions are swallowed because an exception escaping a
        // TimerTask would end the Timer's thread.
        locationTask = new TimerTask() {
            public void run() {
                try {
                    if (lastLocation != null
                            && (MapLocator.isGpsLocation(lastLocation) || MapLocator
                            .isNetworkLocation(lastLocation))) {
                        StringBuffer coorInfo = new StringBuffer();
                        coorInfo.append("m1_extend_msg@@@sitech-oncon@@@v1.0|||type=2|||coor=bd09ll");
                        coorInfo.append("|||long=").append(lastLocation.bdLng)
                                .append("|||lat=").append(lastLocation.bdLat)
                                .append("|||loc=");
                        // The address goes through StringUtils.formatForMessage before it is
                        // placed between the "|||" field separators.
                        coorInfo.append(StringUtils.formatForMessage(lastLocation
                                .getAddrStr()));
                        coorInfo.append("|||subtype=1");
                        ImManager
                                .getInstance()
                                .getChatManager()
                                .createChat(accountId)
                                .sendTextMessageNoDB(coorInfo.toString());

                        // In single-report mode, the first successful send stops location updates
                        // and the timer, so nothing more is sent.
                        if (!repeatLocation) {
                            MapLocator.getInstance().removeListener(
                                    locationListener);
                            if (locationTimer != null) {
                                locationTimer.cancel();
                                locationTimer = null;
                            }
                        }
                    } else {
                        requestLocation();
                    }
                } catch (Exception e) {

                }
            }
        };
    }

    private void requestLocation() {
        // The fix arrives later through locationListener, not as a return value.
        MapLocator.getInstance().startLocation(null, locationListener);
    }

    /**
     * 是否有可显示的公众号菜单
     */
    public boolean hasValidMenu(PublicAccountData data) {
        // Needs a non-empty menu list. Model "edit" (any case) then also needs menu_status "1",
        // model "dev" always shows the menu, and any other or null model gives false.
        return data.menus != null && data.menus.size() > 0
                && ("edit".equalsIgnoreCase(data.model) ? "1".equals(data.menu_status) : "dev".equalsIgnoreCase(data.model));
    }

    /**
     * 跳转到公众号详情
     */
    public void openAccount(final String publicId) {

        // 首先判断订阅信息表中是否有该公众号的信息
        attendStatus = allAccountHelper.findOneById(publicId);
        // A known local status opens the followed or not-followed screen with just the id. An
        // unknown account is fetched from the server, and the result is routed through handler
        // codes 6 (found) and 7 (failed).
        if (!StringUtils.isEmpty(attendStatus)) {
            // 1已关注，其他未关注
            if ("1".equals(attendStatus)) {
                Intent goIntent = new Intent(context,
                        PublicAccAttentionActivity.class);
                goIntent.putExtra("id", publicId);
                context.startActivity(goIntent);
            } else {
                Intent goIntent = new Intent(context,
                        PublicAccUnAttentionActivity.class);
                goIntent.putExtra("id", publicId);
                context.startActivity(goIntent);
            }
        } else {
            AccountFetchTask accountFetchTask = new AccountFetchTask(context, new AccountFetchContract.AccountFetchCallback() {
                @Override
                public void onResult(ServiceResult serviceResult) {
                    String code = serviceResult.getCode();
                    if ("0".equals(code)) {
                        final ServiceResult result = serviceResult;
                        // The fetched account is stored before the UI hop so that case 6 can read
                        // it on the UI thread.
                        cachedAccount = (PublicAccountData) result.getData();
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The handler is created inside runOnUiThread, so it binds to the
                                // main Looper and its messages run on the UI thread.
                                AccountHandler handler = new AccountHandler();
                                handler.sendEmptyMessage(6);
                            }
                        });
                    } else {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AccountHandler handler = new AccountHandler();
                                handler.sendEmptyMessage(7);
                            }
                        });
                    }
                }
            });
            accountFetchTask.fetchAccount(publicId);


        }

    }

    @SuppressLint("HandlerLeak")
    class AccountHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    final PublicAccountData account = (PublicAccountData) msg.obj;
                    ((BaseActivity) context).toastToMessage(context
                            .getString(R.string.setting)
                            + context.getString(R.string.success));
                    // Storing the accepted config in hasorder makes later checkLocationReport
                    // calls see a non-empty value other than "0" and schedule reporting directly.
                    account.hasorder = account.report_status;
                    helper.upd(account);
                    scheduleLocationReport(account.id, account.report_status);
                    break;
                }
                case 2:
                    ((BaseActivity) context).toastToMessage(context
                            .getString(R.string.setting)
                            + context.getString(R.string.fail));
                    break;
                case 3:
                    ((BaseActivity) context).toastToMessage(context
                            .getString(R.string.setting)
                            + context.getString(R.string.success));
                    break;
                case 4:
                    ((BaseActivity) context).toastToMessage(context
                            .getString(R.string.setting)
                            + context.getString(R.string.fail));
                    break;
                case 5:
                    // A non-null dialog means a consent question is already pending, so repeated
                    // case-5 messages are ignored.
                    if (dialog == null) {
                        final PublicAccountData account = (PublicAccountData) msg.obj;

                        if (dialog == null) {
                            dialog = new AlertDialog.Builder(context)
                                    .setMessage(R.string.public_account_geo_set_memo)
                                    .create();
                        }

                        if (!dialog.isShowing()) {
                            dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                                    context.getString(R.string.accept),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialogInterface,
                                                int i) {
                                            // Cleared before the request is sent so that a later
                                            // case 5 can build a new dialog.
                                            dialog.dismiss();
                                            dialog = null;

                                            AccountFetchTask accountFetchTask = new AccountFetchTask(context, new AccountFetchContract.AccountFetchCallback() {
                                                @Override
                                                public void onResult(ServiceResult serviceResult) {
                                                    String code = serviceResult.getCode();
                                                    if ("0".equals(code)) {
                                                        ((Activity) context).runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                AccountHandler handler = new AccountHandler();
                                                                handler.obtainMessage(1, account).sendToTarget();
                                                            }
                                                        });
                                                    } else {
                                                        ((Activity) context).runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                AccountHandler handler = new AccountHandler();
                                                                handler.sendEmptyMessage(2);
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                            // Accepting sends "1" for this account; a result code
                                            // of "0" leads to case 1, any other code to case 2.
                                            accountFetchTask.cancelRequest(account.id, "1");
                                        }
                                    });
                            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                                    context.getText(R.string.refuse),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialogInterface,
                                                int i) {
                                            dialog.dismiss();
                                            dialog = null;
                                            AccountFetchTask accountFetchTask = new AccountFetchTask(context, new AccountFetchContract.AccountFetchCallback() {
                                                @Override
                                                public void onResult(ServiceResult serviceResult) {
                                                    String code = serviceResult.getCode();
                                                    if ("0".equals(code)) {
                                                        // 更新到数据库
                                                        account.hasorder = "0";
                                                        helper.upd(account);
                                                        ((Activity) context).runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                AccountHandler handler = new AccountHandler();
                                                                handler.sendEmptyMessage(3);
                                                            }
                                                        });
                                                    } else {
                                                        ((Activity) context).runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                AccountHandler handler = new AccountHandler();
                                                                handler.sendEmptyMessage(4);
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                            // Refusing sends "0" for this account; a result code
                                            // of "0" leads to case 3, any other code to case 4.
                                            accountFetchTask.cancelRequest(account.id, "0");
                                        }
                                    });
                        }
                        dialog.show();
                    }
                    break;
                case 6:
                    if (cachedAccount != null) {
                        // is_attend "1" opens the followed screen. The whole account is passed as
                        // "publicAccountData", unlike openAccount's local path, which passes only
                        // "id".
                        if ("1".equals(cachedAccount.is_attend)) {
                            Intent goIntent = new Intent(context,
                                    PublicAccAttentionActivity.class);
                            goIntent.putExtra("publicAccountData", cachedAccount);
                            context.startActivity(goIntent);
                        } else {
                            Intent goIntent = new Intent(context,
                                    PublicAccUnAttentionActivity.class);
                            goIntent.putExtra("publicAccountData", cachedAccount);
                            context.startActivity(goIntent);
                        }
                    } else
                        Toast.makeText(context, R.string.networktimeout,
                                Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    Toast.makeText(context, R.string.networktimeout,
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }
}
