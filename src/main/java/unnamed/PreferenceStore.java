/*
 * Persists the app's settings and small cached values in one preference file, which an inner
 * helper opens and marks as installed when its create callback runs. Nearly every public method is
 * a getter or setter over a single key, and the getter returns a fixed default when that key has
 * never been written. Many keys begin with the bound phone number from the account singleton, and
 * a few with the username or the current enterprise code, so the same call reaches a different
 * entry once the account or enterprise changes. The location rule is kept as JSON and, each time
 * it is read, is adjusted for today by a matching exception entry or weekday entry. Most setters
 * save with commit; three flags use apply.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Log;

import com.ralreno.oncon.data.AccountData;
import com.ralreno.onloc.receiver.LocationRule;

import java.util.List;
import java.util.Map;

/**
 * Keys are built as plain strings on every call and nothing is cached in fields. Each getter
 * therefore sees the latest write to its key, even when that write came through the generic
 * getBoolean/putBoolean pair using the same key text.
 */
public class PreferenceStore {
    /**
     * Assigned once in the constructor from the helper. Every accessor below reads and writes
     * through this object.
     */
    private SharedPreferences prefs = null;
    private PrefsOpenHelper helper;

    /**
     * Non-static inner helper that names the file and its version. Its callbacks touch only the
     * "installation" flag and leave every other key to the outer accessors.
     */
    class PrefsOpenHelper extends SharedPreferenceOpenHelper {
        public PrefsOpenHelper(Context context, String name, int version) {
            super(context, name, version);
        }

        public PrefsOpenHelper(Context context) {
            // Fixed file name "onloc.pref" at version 1, used by the store's constructor.
            this(context, "onloc.pref", 1);
        }

        @Override
        public void onCreate(SharedPreferences prefs) {
            // Saved with commit, which returns only after the write has been stored, unlike apply.
            prefs.edit().putBoolean("installation", true).commit();
        }

        /*升级软件包版本时结构改动的处理*/
        @Override
        public void onUpgrade(SharedPreferences prefs, int oldVersion, int newVersion) {
            // An upgrade only sets the installation flag again. Every other stored key keeps its
            // old value, so a change to how any key is laid out would need its own handling here.
            onCreate(prefs);
        }
    }

    public PreferenceStore(Context context) {
        helper = new PrefsOpenHelper(context);
        // The helper is built first and the preferences are taken from it, so every accessor
        // shares this one SharedPreferences object.
        prefs = helper.getPreferences();
    }

    public String getAttentionTime(String stamp) {

        // The key is "AttentionTime_" plus the stamp, so each stamp keeps its own value. "" means
        // nothing has been stored for that stamp.
        return prefs.getString("AttentionTime_" + stamp, "");
    }

    public void setAttentionTime(String stamp, String attentime) {
        Editor ed = prefs.edit();
        ed.putString("AttentionTime_" + stamp, attentime);
        ed.commit();
    }


    /** The user's notes id that web app addresses carry as ${notesid}. */
    public String getNotesId() {
        // Returns "" when no notes id has been stored.
        return prefs.getString("notes_id", "");
    }

    public void setNotesId(String notesId) {
        prefs.edit().putString("notes_id", notesId).commit();
    }

    /** When the public account list was last synchronized; "" forces the next sync. */
    public String getPublicAccountSyncTime() {
        return prefs.getString("public_account_sync_time", "");
    }

    public void setPublicAccountSyncTime(String time) {
        prefs.edit().putString("public_account_sync_time", time).commit();
    }

    /** The hint that a tap on a group message's unread count lists its readers shows three times. */
    public boolean shouldShowUnreadTip() {
        // The count starts at 0, so calls after zero, one or two onUnreadTipShown calls return
        // true, and after the third call it returns false.
        return prefs.getInt("unread_tip_count", 0) < 3;
    }

    public void onUnreadTipShown() {
        // Reads the current count and writes count + 1 in one commit, so it must run once per
        // display for the three-time limit to hold.
        prefs.edit().putInt("unread_tip_count", prefs.getInt("unread_tip_count", 0) + 1).commit();
    }

    /** True until the hint about urging a message has been shown once. */
    public boolean isUrgeTipFirstShow() {
        // Uses a different key from urge_tip, which isUrgeTip/clearUrgeTip use. Clearing one
        // leaves the other unchanged.
        return !prefs.getBoolean("urge_tip_shown", false);
    }

    public void setUrgeTipShown() {
        prefs.edit().putBoolean("urge_tip_shown", true).commit();
    }

    public String getTime() {

        // Device-wide key that is not scoped to an account. Returns "" when unset.
        return prefs.getString("time", "");
    }

    public void setTime(String time) {
        Editor ed = prefs.edit();
        ed.putString("time", time);
        ed.commit();
    }

    public String getValidateEArea(String imel) {
        // The key is the prefix with the id appended directly, with no separator. Area and type
        // default to "0", while the licence, password and name entries below default to "".
        return prefs.getString("key_ValidateEArea" + imel, "0");
    }

    public void setValidateEArea(String eArea, String imel) {
        Editor ed = prefs.edit();
        ed.putString("key_ValidateEArea" + imel, eArea);
        ed.commit();
    }

    public String getValidateEType(String imel) {
        return prefs.getString("key_ValidateEType" + imel, "0");
    }

    /**
     * Like the other ValidateE setters, it takes the value first and the id second. The value is
     * stored under the type key for that id.
     */
    public void setValidateEType(String eArea, String imei) {
        Editor ed = prefs.edit();
        ed.putString("key_ValidateEType" + imei, eArea);
        ed.commit();
    }

    public String getValidateELicence(String imel) {

        // Returns "" when no licence has been stored for this id.
        return prefs.getString("key_ValidateELicence" + imel, "");
    }

    public void setValidateELicence(String eCode, String imel) {
        Editor ed = prefs.edit();
        ed.putString("key_ValidateELicence" + imel, eCode);
        ed.commit();
    }


    public String getValidateEPwd(String imel) {

        return prefs.getString("key_ValidateEPwd" + imel, "");
    }

    public void setValidateEPwd(String ePwd, String imel) {
        Editor ed = prefs.edit();
        ed.putString("key_ValidateEPwd" + imel, ePwd);
        ed.commit();
    }


    public String getValidateEName(String imel) {

        // Returns "" when no name has been stored for this id.
        return prefs.getString("key_ValidateEName" + imel, "");
    }

    public void setValidateEName(String eName, String imel) {
        Editor ed = prefs.edit();
        ed.putString("key_ValidateEName" + imel, eName);
        ed.commit();
    }

    public String getBindPhoneNumber() {
        // Device-wide and returns "" when unset. The scoped keys further down use AccountData's
        // bound number, not this stored value.
        return prefs.getString("key_bind_phonenumber", "");
    }

    public void setBindPhoneNumber(String phoenumber) {
        Editor ed = prefs.edit();
        ed.putString("key_bind_phonenumber", phoenumber);
        ed.commit();
    }

    public boolean getFlag(String key) {
        // A key that was never written reads as true here, while getBoolean further down reads the
        // same unknown key as false. Choose the pair whose default fits the flag.
        return prefs.getBoolean(key, true);
    }

    public void setFlag(String key, boolean flag) {
        Editor ed = prefs.edit();
        ed.putBoolean(key, flag);
        ed.commit();
    }


    public String getSyncPersonalContactOnceNowTime() {
        // Both personal-contact sync times are strings that default to "0", not "".
        return prefs.getString("sync_personalcontact_oncenowtime", "0");
    }

    public void setSyncPersonalContactOnceNowTime(String str) {
        Editor ed = prefs.edit();
        ed.putString("sync_personalcontact_oncenowtime", str);
        ed.commit();
    }

    public String getSyncPersonalContactLastTime() {
        return prefs.getString("sync_personalcontact_lasttime", "0");
    }

    public void setSyncPersonalContactLastTime(String str) {
        Editor ed = prefs.edit();
        ed.putString("sync_personalcontact_lasttime", str);
        ed.commit();
    }

    public String getWeiboSinaId() {
        // Returns null rather than "" when no id was stored, so callers can tell an unset id from
        // a blank one. The same holds for the two ids below.
        return prefs.getString("weibo_sina_id", null);
    }

    public void setWeiboSinaId(String str) {
        Editor ed = prefs.edit();
        ed.putString("weibo_sina_id", str);
        ed.commit();
    }

    public String getWeiboTecentId() {
        return prefs.getString("weibo_tecent_id", null);
    }

    public void setWeiboTecentId(String str) {
        Editor ed = prefs.edit();
        ed.putString("weibo_tecent_id", str);
        ed.commit();
    }

    public void setQqId(String str) {
        Editor ed = prefs.edit();
        ed.putString("qq_id", str);
        ed.commit();
    }

    public String getQqId() {
        // Null when never set, matching the two weibo id getters.
        return prefs.getString("qq_id", null);
    }

    public void setWechatId(String str) {
        // The value is written under "wechat_id", which no getter in this class reads.
        Editor ed = prefs.edit();
        ed.putString("wechat_id", str);
        ed.commit();
    }

    public String getBgFileName() {
        // Returns "" when no background file has been chosen.
        return prefs.getString("bgFileName", "");
    }

    public void setBgFileName(String str) {
        Editor ed = prefs.edit();
        ed.putString("bgFileName", str);
        ed.commit();
    }

    public String getJumpUrl() {
        return prefs.getString("jumpUrl", "");
    }

    public void setJumpUrl(String str) {
        Editor ed = prefs.edit();
        ed.putString("jumpUrl", str);
        ed.commit();
    }

    public String getTakeTime() {
        // Defaults to "1" when nothing has been stored.
        return prefs.getString("takeTime", "1");
    }

    public void setTakeTime(String str) {
        Editor ed = prefs.edit();
        ed.putString("takeTime", str);
        ed.commit();
    }

    // 我的企业
    public String getEnterCode() {

        // Scoped to the bound phone number. Returns "9999" when the account has no code stored,
        // whereas getEnterCodeRaw returns "" in that case. Only the raw getter can tell a stored
        // "9999" apart from no code at all.
        return prefs.getString(AccountData.getInstance().getBindphonenumber() + ":enter_code", "9999");
    }

    public String getEnterCodeRaw() {

        return prefs.getString(AccountData.getInstance().getBindphonenumber() + ":enter_code", "");
    }

    public void setEnterCode(String code) {
        // Compares against getEnterCode, default included. Setting "9999" when nothing is stored
        // matches that default, so nothing is written and no broadcast is sent.
        String s = getEnterCode();
        if (!s.equals(code)) {
            // Switching to "9999" clears hasShowEnterReg for this phone number, so the new-user
            // prompt can appear again.
            if ("9999".equals(code)) {
                setHasShowEnterReg(false); //重新显示新用户提示
            }
            Editor ed = prefs.edit();
            // The code is stored before the analytics key and the broadcast, so receivers that
            // call getEnterCode see the new value. From this point isEnterOpen and isEnterCallOpen
            // read the new code's keys.
            ed.putString(AccountData.getInstance().getBindphonenumber() + ":enter_code", code);
            ed.commit();
            AnalyticsAgent.setAppKey(code);
            // Sent only when the code actually changed, never when the same code is set again.
            AppUtil.sendLocalBroadcast(
                    new Intent("ONCON_MYENTER_CHANGEED"));
        }

    }

    public String getEmpId() {

        // Scoped to the bound phone number. Returns "" when unset.
        return prefs.getString(AccountData.getInstance().getBindphonenumber() + ":emp_id", "");
    }

    public void setEmpId(String empId) {
        Editor ed = prefs.edit();
        ed.putString(AccountData.getInstance().getBindphonenumber() + ":emp_id", empId);
        ed.commit();
    }


    /** The name of the enterprise the user works in now. */
    public String getCompanyName() {
        // Alias that reads the same per-account enterprise name key.
        return getEnterName();
    }

    public String getEnterName() {

        return prefs.getString(AccountData.getInstance().getBindphonenumber() + ":enter_name", "");
    }

    public void setEnterName(String name) {
        Editor ed = prefs.edit();
        ed.putString(AccountData.getInstance().getBindphonenumber() + ":enter_name", name);
        ed.commit();
    }

    public void setSinaAted(String sinaAted) {
        Editor ed = prefs.edit();
        // This setter and the two below have no getters in this class. Each writes under the bound
        // phone number's prefix.
        ed.putString(AccountData.getInstance().getBindphonenumber() + ":sina_ated", sinaAted);
        ed.commit();
    }


    public void setTencentAted(String tencentAted) {
        Editor ed = prefs.edit();
        ed.putString(AccountData.getInstance().getBindphonenumber() + ":tencent_ated", tencentAted);
        ed.commit();
    }


    public void setTencentRealAted(String tencentRealAted) {
        Editor ed = prefs.edit();
        ed.putString(AccountData.getInstance().getBindphonenumber() + ":tencent_real_ated", tencentRealAted);
        ed.commit();
    }

    //每个应用图标刷新时间
    public String getFreshAppTime(String appId) {

        // The key is phone + "_" + appId + ":freshAppTime". For example, phone P and app A give
        // "P_A:freshAppTime", so each app of each account has its own time.
        return prefs.getString(AccountData.getInstance().getBindphonenumber() + "_" + appId + ":freshAppTime", "");
    }

    public void setFreshAppTime(String appId, String freshTime) {
        Editor ed = prefs.edit();
        ed.putString(AccountData.getInstance().getBindphonenumber() + "_" + appId + ":freshAppTime", freshTime);
        ed.commit();
    }


    public String getFreshWebAppTime(String appId) {

        // Same layout as getFreshAppTime but with its own suffix, so native and web refresh times
        // for one appId never overwrite each other.
        return prefs.getString(AccountData.getInstance().getBindphonenumber() + "_" + appId + ":freshWebAppTime", "");
    }

    public void setFreshWebAppTime(String appId, String freshTime) {
        Editor ed = prefs.edit();
        ed.putString(AccountData.getInstance().getBindphonenumber() + "_" + appId + ":freshWebAppTime", freshTime);
        ed.commit();
    }


    //刷新公众号
    public String getFreshPublicAccountTime() {

        // Per-account time of the last public account refresh. Returns "" when it has never run.
        return prefs.getString(AccountData.getInstance().getBindphonenumber() + ":freshPublicAccountTime", "");
    }

    public void setFreshPublicAccountTime(String freshTime) {
        Editor ed = prefs.edit();
        ed.putString(AccountData.getInstance().getBindphonenumber() + ":freshPublicAccountTime", freshTime);
        ed.commit();
    }

    public boolean isFirstReg() {

        // Defaults to false for an account that has never set it.
        return prefs.getBoolean(AccountData.getInstance().getBindphonenumber() + ":isFirstReg", false);
    }

    public void setFirstReg(boolean is) {
        Editor ed = prefs.edit();
        ed.putBoolean(AccountData.getInstance().getBindphonenumber() + ":isFirstReg", is);
        ed.commit();
    }

    public boolean isEnterOpen() {

        // The key embeds the current enterprise code. With no code stored it reads
        // "P:9999:isEnterOpen" for phone P, so each enterprise of an account keeps a separate
        // flag.
        return prefs.getBoolean(AccountData.getInstance().getBindphonenumber() + ":" + getEnterCode() + ":isEnterOpen", false);
    }

    public void setEnterOpen(boolean is) {
        Editor ed = prefs.edit();
        // getEnterCode is evaluated at write time, so calling this after setEnterCode stores the
        // flag for the new enterprise.
        ed.putBoolean(AccountData.getInstance().getBindphonenumber() + ":" + getEnterCode() + ":isEnterOpen", is);
        ed.commit();
    }

    public String getMsgRecordSwitch() {
        // Defaults to "0" when the account has no stored switch.
        return prefs.getString(AccountData.getInstance().getBindphonenumber() + ":msg_record_switch", "0");
    }

    public void setMsgRecordSwitch(String msg_record_switch) {
        Editor ed = prefs.edit();
        ed.putString(AccountData.getInstance().getBindphonenumber() + ":msg_record_switch", msg_record_switch);
        ed.commit();
    }

    public String getStorage() {
        // Returns "" when no storage data has been saved for this account. getStorageInfoJson
        // reads the same key.
        return prefs.getString(AccountData.getInstance().getBindphonenumber() + ":storage", "");
    }

    public void setStorage(String storage) {
        Editor ed = prefs.edit();
        ed.putString(AccountData.getInstance().getBindphonenumber() + ":storage", storage);
        ed.commit();
    }

    public boolean isEnterCallOpen() {

        // Same per-enterprise key layout as isEnterOpen, with a different suffix.
        return prefs.getBoolean(AccountData.getInstance().getBindphonenumber() + ":" + getEnterCode() + ":isEnterCallOpen", false);
    }

    public void setEnterCallOpen(boolean is) {
        Editor ed = prefs.edit();
        ed.putBoolean(AccountData.getInstance().getBindphonenumber() + ":" + getEnterCode() + ":isEnterCallOpen", is);
        ed.commit();
    }


    public void setHasShowEnterReg(boolean is) {
        Editor ed = prefs.edit();
        // Has no getter in this class. setEnterCode calls it when the code changes to "9999".
        ed.putBoolean(AccountData.getInstance().getBindphonenumber() + ":hasShowEnterReg", is);
        ed.commit();
    }

    public String getSmsInviteTemplate() {

        return prefs.getString(AccountData.getInstance().getBindphonenumber() + ":smsInviteTemplate", "");
    }

    public void setSmsInviteTemplate(String str) {
        Editor ed = prefs.edit();
        ed.putString(AccountData.getInstance().getBindphonenumber() + ":smsInviteTemplate", str);
        ed.commit();
    }

    public Long getSmsInviteTemplateTime() {
        // Returns 0L, boxed, when the template was never fetched.
        return prefs.getLong(AccountData.getInstance().getBindphonenumber() + ":smsInviteTemplateTime", 0L);
    }

    /**
     * The Long is unboxed when it is written, so a null argument throws instead of clearing the
     * entry. The mail template setter below behaves the same way.
     */
    public void setSmsInviteTemplateTime(Long time) {
        Editor ed = prefs.edit();
        ed.putLong(AccountData.getInstance().getBindphonenumber() + ":smsInviteTemplateTime", time);
        ed.commit();
    }


    public String getMailInviteTemplate() {

        return prefs.getString(AccountData.getInstance().getBindphonenumber() + ":mailInviteTemplate", "");
    }

    public void setMailInviteTemplate(String str) {
        Editor ed = prefs.edit();
        ed.putString(AccountData.getInstance().getBindphonenumber() + ":mailInviteTemplate", str);
        ed.commit();
    }

    public Long getMailInviteTemplateTime() {
        // Returns 0L, boxed, when the mail template was never fetched.
        return prefs.getLong(AccountData.getInstance().getBindphonenumber() + ":mailInviteTemplateTime", 0L);
    }

    public void setMailInviteTemplateTime(Long time) {
        Editor ed = prefs.edit();
        ed.putLong(AccountData.getInstance().getBindphonenumber() + ":mailInviteTemplateTime", time);
        ed.commit();
    }

    public boolean isOpenDisturbModel() {

        // Device-wide, so every account on the device shares the do-not-disturb switch and the
        // times below.
        return prefs.getBoolean("isOpenDisturbModel", false);
    }

    public void setOpenDisturbModel(boolean is) {
        Editor ed = prefs.edit();
        ed.putBoolean("isOpenDisturbModel", is);
        ed.commit();
    }

    public String getDisturbStartTime() {
        // Start and end are stored as separate strings that default to "". Nothing here checks
        // their format or order.
        return prefs.getString("disturbStartTime", "");
    }

    public void setDisturbStartTime(String time) {
        Editor ed = prefs.edit();
        ed.putString("disturbStartTime", time);
        ed.commit();
    }

    public String getDisturbEndTime() {
        return prefs.getString("disturbEndTime", "");
    }

    public void setDisturbEndTime(String time) {
        Editor ed = prefs.edit();
        ed.putString("disturbEndTime", time);
        ed.commit();
    }

    // 获取手势密码设置
    public boolean isOpenHandLockModel() {


        // Device-wide key that defaults to false.
        return prefs.getBoolean("isOpenHandLockModel", false);
    }

    public void setOpenHandLockModel(boolean isflag) {
        Editor ed = prefs.edit();
        ed.putBoolean("isOpenHandLockModel", isflag);
        ed.commit();
    }

    public int getHandLockType() {
        // Returns 0 when no type has been stored.
        return prefs.getInt("handLockType", 0);
    }

    public void setHandLockType(int appOpenCnt) {
        Editor ed = prefs.edit();
        ed.putInt("handLockType", appOpenCnt);
        ed.commit();
    }

    // 固定返回1，不读取已保存的值
    public int getFcType() {
        return 1;
    }

    public void setFcType(int fcType) {
        Editor ed = prefs.edit();
        ed.putInt("fcType", fcType);
        ed.commit();
    }

    //是否自动更新
    public boolean isAutoUpdate() {
        // Defaults to true, so automatic updating is on until it is turned off.
        return prefs.getBoolean("autoUpdate", true);
    }

    public void setAutoUpdate(boolean is) {
        Editor ed = prefs.edit();
        ed.putBoolean("autoUpdate", is);
        ed.commit();
    }

    /**
     * No getter in this class reads "isLockShow". setLockShowing forwards here.
     */
    public void setLockShow(boolean is) {
        Editor ed = prefs.edit();
        ed.putBoolean("isLockShow", is);
        ed.commit();

    }

    /**
     * 获取定位接收规则，在规则时间内时按当天的异常规则或星期规则调整
     */
    public LocationRule getLocationRule() {
        // An empty or missing string means no rule, and only that case returns null.
        String locationRuleJsonstr = prefs.getString("locationRule", "");
        LocationRule rule = null;
        if (!"".equals(locationRuleJsonstr)) {
            rule = new LocationRule();
            // The JSON is parsed again on every call, so the adjustments below change only this
            // returned object and never the stored text.
            rule.parseFromJsonStr(locationRuleJsonstr);
        }
        if (rule == null) return rule;  //定位接收规则为空，不需要检查时间规则，异常规则，星期规则

        // Adjustments apply only inside the rule's own start–end range. Outside it, the parsed day
        // times are returned unchanged.
        if (isWithinRuleTime(rule)) {  //检查自己定时规则时间
            // An exception entry for today takes priority. The weekday entry is checked only when
            // no exception date matches.
            if (!applyExceptionRule(rule)) {//检查是否存在异常规则，存在则应用
                applyWeekRule(rule);//检查是否存在星期规则
            }
        }
        return rule;
    }

    public void clearLocationRule() {
        Editor ed = prefs.edit();
        // Removes the key. getLocationRule then reads "" and returns null, the same result as
        // after setLocationRule(null).
        ed.remove("locationRule");
        ed.commit();
    }

    /**
     * 检查是否在规定范围时间内
     *
     * @param rule
     * @return
     */
    private boolean isWithinRuleTime(LocationRule rule) {
        boolean isWithinTime = false;
        String currentDateStr = DateUtils.currentDateWithSeparator("-");
        //检查自己定时规则时间
        isWithinTime = currentDateStr.compareTo(rule.getRuleStartTime())>=0 && currentDateStr.compareTo(rule.getRuleEndTime()) <=0;
        return isWithinTime;
    }

    /**
     * 应用异常规则
     *
     * @param rule
     * @return
     */
    private boolean applyExceptionRule(LocationRule rule) { //检查是否存在异常规则，存在则应用
        String currentDateStr = DateUtils.currentDateWithSeparator("-");
        List<Map<String, Object>> exceptionRule = rule.getExceptionRule();
        // A rule without an exception list, or with an empty one, skips the loop and returns
        // false.
        if (exceptionRule != null) {
            for (int i = 0; i < exceptionRule.size(); i++) {
                Map map = exceptionRule.get(i);
                if (map != null) {
                    // Compares today's date exactly with the trimmed exceptionTime of each entry.
                    // The first entry that matches ends the search.
                    if (currentDateStr.compareTo(map.get("exceptionTime").toString().trim()) == 0) { //在异常日期
                        // Only type "1" supplies replacement day times. Any other type still
                        // returns true, which keeps the parsed times and stops the weekday rule
                        // from applying today.
                        if ("1".equals(map.get("exceptionType").toString().trim())) {   //在异常日期且异常类型为1
                            rule.setDayStartTime((String) map.get("dayStartTime"));
                            rule.setDayEndTime((String) map.get("dayEndTime"));
                            rule.setInteval((String) map.get("interval"));
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 应用星期规则
     *
     * @param rule
     * @return
     */
    private boolean applyWeekRule(LocationRule rule) { //检查是否存在星期规则，存在则应用
        // The index is in whatever form currentWeekDayIndex returns, and it must equal the trimmed
        // "weekday" strings in the stored entries for any entry to match.
        String currentWeekDayIndex = DateUtils.currentWeekDayIndex();
        List<Map<String, Object>> weekPurchase = rule.getWeekPurchase();
        if (weekPurchase != null) {
            for (int i = 0; i < weekPurchase.size(); i++) {
                Map map = weekPurchase.get(i);
                if (map != null) {
                    // The first entry for today's weekday wins. Its start, end and interval
                    // replace the ones parsed from the JSON.
                    if (currentWeekDayIndex.compareTo(map.get("weekday").toString().trim()) == 0) {    //为规则中的星期
                        rule.setDayStartTime((String) map.get("dayStartTime"));
                        rule.setDayEndTime((String) map.get("dayEndTime"));
                        rule.setInteval((String) map.get("interval"));
                        return true;
                    }
                }
            }
        }
        // No weekday matched, so the rule keeps the day times parsed from storage.
        return false;
    }

    public void setLocationRule(LocationRule rule) {
        Editor ed = prefs.edit();
        if (rule == null) {
            // A null rule is stored as "", which getLocationRule treats as no rule.
            ed.putString("locationRule", "").commit();
        } else {
            String jsonStr = rule.toJsonString();
            // The JSON is logged at debug level before it is saved.
            android.util.Log.d(AppConfig2.logTag, "LocationRule:" + jsonStr);
            ed.putString("locationRule", jsonStr).commit();
        }
    }

    public String getLocationDelayTime() {
        return prefs.getString("locationDelayTime", "");
    }

    public String generateLocationDelayTime() {
        // The same timestamp is stored and returned, so the caller holds exactly the saved value.
        String date = DateUtils.currentDateTimeWithSeparators("-", ":");
        Editor ed = prefs.edit();
        ed.putString("locationDelayTime", date);
        ed.commit();
        return date;
    }

    /** 上次定位成功上传的时间 "yyyy-MM-dd HH:mm:ss"，没有时为空串 */
    public String getLastLocationDate() {
        // Device-wide key that returns "" before any upload has succeeded.
        return prefs.getString("lastLocationDate", "");
    }

    public void setLastLocationDate(String date) {
        prefs.edit().putString("lastLocationDate", date).commit();
    }

    /** 定时定位开始的时间 "yyyy-MM-dd HH:mm:ss"，没有时为空串 */
    public String getLastLocationStartDate() {
        return prefs.getString("lastLocationStartDate", "");
    }

    public void setLastLocationStartDate(String date) {
        prefs.edit().putString("lastLocationStartDate", date).commit();
    }

    /** 位置查询页的操作引导是否已看完 */
    public boolean isLocGuideShown() {
        // Device-wide flag, separate from the per-account locQryGuide key further down.
        return prefs.getBoolean("locGuideShown", false);
    }

    public void setLocGuideShown(boolean shown) {
        prefs.edit().putBoolean("locGuideShown", shown).commit();
    }

    /** 轨迹查询页的操作引导是否已看完 */
    public boolean isTraceGuideShown() {
        // Device-wide flag, separate from the per-account traceQryGuide key further down.
        return prefs.getBoolean("traceGuideShown", false);
    }

    public void setTraceGuideShown(boolean shown) {
        prefs.edit().putBoolean("traceGuideShown", shown).commit();
    }

    //存储启动app的时间
    public String getAppStartupTime() {
        // With no saved value, the default is the current time, so every call before
        // saveAppStartupTime returns a fresh "now".
        return prefs.getString("appStartupTime", DateUtils.currentDateTimeWithSeparators("-", ":"));
    }

    public void saveAppStartupTime() {
        Editor ed = prefs.edit();
        ed.putString("appStartupTime", DateUtils.currentDateTimeWithSeparators("-", ":"));
        ed.commit();
    }

    //是否有好友圈提示
    public Boolean isUnreadTip() {
        return prefs.getBoolean("unread_tip",true);
    }
    public void clearUnreadTip() {
        Editor ed = prefs.edit();
        ed.putBoolean("unread_tip",false);
        // apply changes the in-memory value immediately and writes to disk in the background,
        // unlike the commit most setters here use.
        ed.apply();
    }

    //是否登录
    public Boolean isLogined() {
        // Defaults to true, so a device with nothing stored reads as logged in.
        return prefs.getBoolean("logined",true);
    }
    public void setLogined(Boolean islogined) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("logined",islogined);
        ed.commit();
    }

    //是否建群
    public Boolean isCreateGroup() {
        return prefs.getBoolean("create_group",true);
    }
    public void setCreateGroup(Boolean create_group) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("create_group",create_group);
        // Saved with apply, like clearUnreadTip and clearUrgeTip.
        ed.apply();
    }

    //是否有待办提示
    public Boolean isUrgeTip() {
        // Defaults to true until clearUrgeTip stores false.
        return prefs.getBoolean("urge_tip",true);
    }
    public void clearUrgeTip() {
        Editor ed = prefs.edit();
        ed.putBoolean("urge_tip",false);
        ed.apply();
    }
    
    /**
     * 记录locationRule字符串
     */
    public String getLocationRuleStr() {
        // Stored under a different key from "locationRule", so neither getLocationRule nor
        // clearLocationRule touches it.
        return prefs.getString("locationRuleStr", "");
    }

    public void setLocationRuleStr(String str) {
        Editor ed = prefs.edit();
        ed.putString("locationRuleStr", str);
        ed.commit();
    }
    /**
     * 记录上次已经安装的apk包文件的大小
     */
    public long getInstallApkFileSize(String url) {
        // Keyed by the full url. Returns 0 when no size has been recorded for that address.
        return prefs.getLong("installApkFileSize_" + url, 0);
    }

    public void setInstallApkFileSize(String url, long size) {
        Editor ed = prefs.edit();
        ed.putLong("installApkFileSize_" + url, size);
        ed.commit();
    }

    /**
     * 注册按钮是否显示
     */
    public boolean isShowReg() {
        // With nothing stored, the default comes from AppConfig2. The same pattern holds for the
        // find-password, create-enterprise, manage-team and change-mobile flags below.
        return prefs.getBoolean("showReg", AppConfig2.showRegDefault);
    }

    public void setShowReg(boolean drop) {
        Editor ed = prefs.edit();
        ed.putBoolean("showReg", drop);
        ed.commit();

    }

    /**
     * 找回密码按钮是否显示
     */
    public boolean isShowFindPwd() {
        return prefs.getBoolean("showFindPwd", AppConfig2.showFindPwdDefault);
    }

    public void setShowFindPwd(boolean drop) {
        Editor ed = prefs.edit();
        ed.putBoolean("showFindPwd", drop);
        ed.commit();
    }


    public boolean isCanCreateEnter() {
        return prefs.getBoolean("canCreateEnter", AppConfig2.canCreateEnterDefault);
    }

    public void setCanCreateEnter(boolean drop) {
        Editor ed = prefs.edit();
        ed.putBoolean("canCreateEnter", drop);
        ed.commit();
    }

    public boolean isManageTeam() {
        return prefs.getBoolean("isManageTeam", AppConfig2.isManageTeamDefault);
    }

    public void setManageTeam(boolean drop) {
        Editor ed = prefs.edit();
        ed.putBoolean("isManageTeam", drop);
        ed.commit();
    }

    public boolean isCanChangeMobile() {
        return prefs.getBoolean("canChangeMobile", AppConfig2.canChangeMobileDefault);
    }

    public void setCanChangeMobile(boolean status) {
        Editor ed = prefs.edit();
        ed.putBoolean("canChangeMobile", status);
        ed.commit();
    }

    public String getDefaultLanguage() {
        // Returns the literal "Default" when no language has been chosen, and "" for the system
        // language getter below.
        return prefs.getString("defaultLanguage", "Default");
    }

    public void setDefaultLanguage(String l) {
        Editor ed = prefs.edit();
        ed.putString("defaultLanguage", l);
        ed.commit();
    }

    public String getSystemLanguage() {
        return prefs.getString("systemLanguage", "");
    }

    public void setSystemLanguage(String l) {
        Editor ed = prefs.edit();
        ed.putString("systemLanguage", l);
        ed.commit();
    }

    // 记录上次onconme成功同步上传通讯录的时间
    public long getSyncOnconMeAppTime() {
        // Returns 0 when the address book has never been uploaded.
        return prefs.getLong("SyncOnconMeAppTime", 0);
    }

    public void setSyncOnconMeAppTime(long time) {
        Editor ed = prefs.edit();
        ed.putLong("SyncOnconMeAppTime", time);
        ed.commit();

    }

    //记录通讯录上传用户名
    public String getSyncOnconMeAppUsername() {

        return prefs.getString("SyncOnconMeAppUsername", "");
    }

    public void setSyncOnconMeAppUsername(String str) {
        Editor ed = prefs.edit();
        ed.putString("SyncOnconMeAppUsername", str);
        ed.commit();
    }

    /**
     * 记录网络地址获取是否成功
     */
    public boolean isNetUrlGetSuccess() {
        // Defaults to false until a successful fetch is recorded.
        return prefs.getBoolean("isNetUrlGetSuccess", false);
    }

    public void setNetUrlGetSuccess(boolean flag) {
        Editor ed = prefs.edit();
        ed.putBoolean("isNetUrlGetSuccess", flag);
        ed.commit();
    }

    /**
     * 记录定位查询用户记录是否已展示定位查询引导使用说明
     */
    public boolean isLocQryGuide() {
        // Scoped to the bound phone number, so each account sees the guide once on its own.
        return prefs.getBoolean(AccountData.getInstance().getBindphonenumber() + ":locQryGuide", false);
    }

    public void setLocQryGuide(boolean flag) {
        Editor ed = prefs.edit();
        ed.putBoolean(AccountData.getInstance().getBindphonenumber() + ":locQryGuide", flag);
        ed.commit();
    }

    /**
     * 记录是否已展示轨迹查询引导使用说明
     */
    public boolean isTraceQryGuide() {
        return prefs.getBoolean(AccountData.getInstance().getBindphonenumber() + ":traceQryGuide", false);
    }

    public void setTraceQryGuide(boolean flag) {
        Editor ed = prefs.edit();
        ed.putBoolean(AccountData.getInstance().getBindphonenumber() + ":traceQryGuide", flag);
        ed.commit();
    }

    /**
     * 记录接口获取支付宝uid
     */
    public String getAlipayUserId() {

        // The key text passes through encodeBytes and then decodeBytes before it is used. The
        // setter builds it the same way, so both methods reach one entry.
        String encodeKey = BytesCodec.encodeBytes((AccountData.getInstance().getBindphonenumber() + ":alipayUserId").getBytes());
        encodeKey = BytesCodec.decodeBytes(encodeKey);
        String s = prefs.getString(encodeKey, "");
        // A missing or empty value is returned as "" without being decrypted.
        if (!TextUtils.isEmpty(s)) {
            s = CryptoUtil.decrypt(s, AppConfig2.publicKeyId);
        }
        return s;
    }

    public void setAlipayUserId(String alipayUserId) {

        String encodeKey = BytesCodec.encodeBytes((AccountData.getInstance().getBindphonenumber() + ":alipayUserId").getBytes());
        String encodeValue = alipayUserId;
        encodeKey = BytesCodec.decodeBytes(encodeKey);
        // Only a non-empty id is encrypted. "" or null is written as given, and the getter then
        // returns "".
        if (!TextUtils.isEmpty(alipayUserId)) {
            encodeValue = CryptoUtil.encrypt(encodeValue, AppConfig2.publicKeyId);
        }

        Editor ed = prefs.edit();
        ed.putString(encodeKey, encodeValue);
        ed.commit();
    }

    // 是否自动登陆
    public void setAutoLogin(boolean isAutoLogin) {
        Editor ed = prefs.edit();
        ed.putBoolean("autoLogin", isAutoLogin);
        ed.commit();
    }

    public boolean isAutoLogin() {
        // Defaults to false, so automatic login stays off until it is turned on.
        return prefs.getBoolean("autoLogin", false);
    }

    //是否要锁定应用
    public void setNeedLock(boolean isNeed) {
        Editor ed = prefs.edit();
        // No getter in this class reads "isNeedLock".
        ed.putBoolean("isNeedLock", isNeed);
        ed.commit();
    }

    // 组织和岗位
    public void setJxWorkName(String jxWorkName) {
        Editor ed = prefs.edit();
        ed.putString("jxWorkName", jxWorkName);
        ed.commit();
    }

    public String getJxWorkName() {
        return prefs.getString("jxWorkName", "");
    }

    // 持久化应用切换到后台的时间
    public long getBgLastTime() {
        // Returns 0L when the app has never recorded going to the background.
        return prefs.getLong("bgLastTime", 0L);
    }

    public void setBgLastTime(long time) {
        Editor ed = prefs.edit();
        ed.putLong("bgLastTime", time);
        ed.commit();
    }

    // 获取同步用户企业列表上一次时间
    public long getSynCompanyLastTime() {
        // No separator here, unlike the ":" keys: phone P gives "PsynCompanyLastTime". The
        // contacts time below follows the same pattern.
        return prefs.getLong(AccountData.getInstance()
                        .getBindphonenumber() + "synCompanyLastTime",
                0);
    }

    public void setSynCompanyLastTime(long time) {
        Editor ed = prefs.edit();
        ed.putLong(AccountData.getInstance()
                        .getBindphonenumber() + "synCompanyLastTime",
                time);
        ed.commit();
    }

    // 获取同步用户通讯录上一次时间
    public long getSynContactsLastTime() {
        return prefs.getLong(AccountData.getInstance().getBindphonenumber() + "synContactsLastTime", 0L);
    }

    public void setSynContactsLastTime(long time) {
        Editor ed = prefs.edit();
        ed.putLong(AccountData.getInstance().getBindphonenumber() + "synContactsLastTime", time);
        ed.commit();
    }

    /**
     * 我的服务刷新时间
     */
    public String getFreshServiceTime() {

        // This refresh time and the four below are per account and default to "".
        return prefs.getString(AccountData.getInstance().getBindphonenumber() + ":freshServiceTime", "");
    }

    public void setFreshServiceTime(String freshTime) {
        Editor ed = prefs.edit();
        ed.putString(AccountData.getInstance().getBindphonenumber() + ":freshServiceTime", freshTime);
        ed.commit();
    }


    /**
     * 首页推荐服务刷新时间
     */
    public String getFreshMainRecommendServiceTime() {

        return prefs.getString(AccountData.getInstance().getBindphonenumber() + ":freshMainRecommendServiceTime", "");
    }

    public void setFreshMainRecommendServiceTime(String freshTime) {
        Editor ed = prefs.edit();
        ed.putString(AccountData.getInstance().getBindphonenumber() + ":freshMainRecommendServiceTime", freshTime);
        ed.commit();
    }

    /**
     * 所有服务刷新时间
     */
    public String getFreshAllServiceTime() {
        return prefs.getString(AccountData.getInstance().getBindphonenumber() + ":freshAllServiceTime", "");
    }

    public void setFreshAllServiceTime(String freshTime) {

        Editor ed = prefs.edit();
        ed.putString(AccountData.getInstance().getBindphonenumber() + ":freshAllServiceTime", freshTime);
        ed.commit();
    }

    /**
     * 服务广告条刷新时间
     */
    public String getFreshEpAdTime() {

        return prefs.getString(AccountData.getInstance().getBindphonenumber() + ":freshEpAdTime", "");
    }

    public void setFreshEpAdTime(String freshTime) {

        Editor ed = prefs.edit();
        ed.putString(AccountData.getInstance().getBindphonenumber() + ":freshEpAdTime", freshTime);
        ed.commit();
    }

    /**
     * 服务品牌专区刷新时间
     */
    public String getFreshEpTopicTime() {

        return prefs.getString(AccountData.getInstance().getBindphonenumber() + ":freshEpTopicTime", "");
    }

    public void setFreshEpTopicTime(String freshTime) {

        Editor ed = prefs.edit();
        ed.putString(AccountData.getInstance().getBindphonenumber() + ":freshEpTopicTime", freshTime);
        ed.commit();
    }


    /**
     * 是否显示我的企业独立Tab 值 0/1
     */
    public void setShowHomepageTab(String flag) {

        Editor ed = prefs.edit();
        ed.putString(AccountData.getInstance().getBindphonenumber() + ":isShowHomepageTab", flag);
        ed.commit();
    }

    public String getShowHomepageTab() {

        // Defaults to "0" when the server has not yet sent a value for this account.
        return prefs.getString(AccountData.getInstance().getBindphonenumber() + ":isShowHomepageTab", "0");
    }

    /**
     * 记录是否显示我的企业独立Tab的刷新时间
     */
    public void setShowHomepageTabTime(String time) {

        Editor ed = prefs.edit();
        ed.putString(AccountData.getInstance().getBindphonenumber() + ":showHomepageTabTime", time);
        ed.commit();
    }

    public String getShowHomepageTabTime() {

        return prefs.getString(AccountData.getInstance().getBindphonenumber() + ":showHomepageTabTime", "");
    }

    /** A stored switch; one never written reads as false. */
    public boolean getBoolean(String key) {
        // Shares its key space with getFlag, but a key that was never written reads as false here
        // and true there.
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        Editor ed = prefs.edit();
        ed.putBoolean(key, value);
        ed.commit();
    }

    /** The logged-in account's user name. */
    public String getAccount() {
        // Read from the account singleton, not from the preference file.
        return AccountData.getInstance().getUsername();
    }

    /** The login session of the account, which the servers take as its token. */
    public String getSessionId() {
        return AccountData.getInstance().getSessionId();
    }

    public String getToken() {
        // getToken and getSessionKey both return the account singleton's session id.
        return getSessionId();
    }

    /** Marks the business of the current enterprise as opened (see isEnterOpen). */
    public void setBusiOpened(boolean opened) {
        // Forwards to setEnterOpen, so the flag is stored under the current enterprise code's key.
        setEnterOpen(opened);
    }

    /** The stored storage plan of the account, as the JSON text the server sent. */
    public String getStorageInfoJson() {
        // Alias for the per-account storage key.
        return getStorage();
    }

    /** The login state of the current account; "0" once it has logged out. */
    public String getAccountState() {
        // Device-wide and returns "" when no state has been stored. setLoginStatus writes the same
        // key.
        return prefs.getString("accountState", "");
    }

    public void setAccountState(String state) {
        Editor ed = prefs.edit();
        ed.putString("accountState", state);
        ed.commit();
    }

    public void setLoginStatus(String state) {
        setAccountState(state);
    }

    /** Set while the app logs out and returns to the login screen. */
    public boolean isExiting() {
        // Defaults to false.
        return prefs.getBoolean("isExiting", false);
    }

    public void setExiting(boolean exiting) {
        Editor ed = prefs.edit();
        ed.putBoolean("isExiting", exiting);
        ed.commit();
    }

    /** In multi-account mode: the last logout signed every account out. */
    public boolean isLoggedOutAll() {
        // Defaults to false.
        return prefs.getBoolean("loggedOutAll", false);
    }

    public void setLoggedOutAll(boolean all) {
        Editor ed = prefs.edit();
        ed.putBoolean("loggedOutAll", all);
        ed.commit();
    }

    public void setLoggedIn(boolean loggedIn) {
        // Forwards to setLogined, which commits the "logined" flag.
        setLogined(loggedIn);
    }

    public void setLockShowing(boolean showing) {
        // Forwards to setLockShow.
        setLockShow(showing);
    }

    /** The account has no password of its own to confirm (registered without one). */
    public boolean isOldPasswordHidden() {
        // Keyed by username rather than bound phone number, so it follows the login name.
        return prefs.getBoolean(AccountData.getInstance().getUsername() + ":oldPasswordHidden", false);
    }

    public void setOldPasswordHidden(boolean hidden) {
        Editor ed = prefs.edit();
        ed.putBoolean(AccountData.getInstance().getUsername() + ":oldPasswordHidden", hidden);
        ed.commit();
    }

    /** Whether the account's password still has to be changed from the one it was given. */
    public boolean isUpdated() {
        // Also keyed by username. Defaults to false when nothing is stored.
        return prefs.getBoolean(AccountData.getInstance().getUsername() + ":pwdUpdated", false);
    }

    public void setUpdated(boolean updated) {
        Editor ed = prefs.edit();
        ed.putBoolean(AccountData.getInstance().getUsername() + ":pwdUpdated", updated);
        ed.commit();
    }

    /** When the frequently used apps were last fetched ("yyyy-MM-dd HH:mm:ss"). */
    public String getLastUpdateTime() {
        // getMyServiceUpdTime reads this same per-account key.
        return prefs.getString(AccountData.getInstance().getBindphonenumber() + ":lastUpdateTime", "");
    }

    public void setLastUpdateTime(String time) {
        Editor ed = prefs.edit();
        ed.putString(AccountData.getInstance().getBindphonenumber() + ":lastUpdateTime", time);
        ed.commit();
    }

    /** When attention recommendations were last made for the phone number (ms, as text). */
    public String getRecommendTime(String phone) {
        // Keyed by the phone number passed in, not by the current account's bound number.
        return prefs.getString(phone + ":recommendTime", "");
    }

    public void setRecommendTime(String phone, String time) {
        Editor ed = prefs.edit();
        ed.putString(phone + ":recommendTime", time);
        ed.commit();
    }

    /** When the "me" page's function list was last fetched from the server (ms). */
    public long getRefreshTime() {
        // Returns 0L when the list has never been fetched for this account.
        return prefs.getLong(AccountData.getInstance().getBindphonenumber() + ":moreRefreshTime", 0L);
    }

    public void setRefreshTime(long time) {
        Editor ed = prefs.edit();
        ed.putLong(AccountData.getInstance().getBindphonenumber() + ":moreRefreshTime", time);
        ed.commit();
    }

    // The app center's names for the service list refresh times and account fields above.
    public String getMyServiceUpdTime() {
        // the time AccountCleaner keeps when it fetches the user's apps
        return getLastUpdateTime();
    }

    public String getMainServiceUpdTime() {
        // getMainServiceUpdTime, getClassAppsUpdTime and their setters share keys with the
        // main-recommend and all-service refresh times.
        return getFreshMainRecommendServiceTime();
    }

    public void setMainServiceUpdTime(String time) {
        setFreshMainRecommendServiceTime(time);
    }

    public String getClassAppsUpdTime() {
        return getFreshAllServiceTime();
    }

    public void setClassAppsUpdTime(String time) {
        setFreshAllServiceTime(time);
    }

    public String getEmpid() {
        // Alias of getEmpId over the same per-account key.
        return getEmpId();
    }

    public String getSessionKey() {
        return getSessionId();
    }

    /** When the user's apps of an enterprise were last synced ("yyyy-MM-dd HH:mm:ss"). */
    public String getAppUpdateTime(String enterCode) {
        // The key is phone + "_" + enterCode + ":appUpdateTime", so each enterprise of an account
        // keeps its own time.
        return prefs.getString(AccountData.getInstance().getBindphonenumber() + "_" + enterCode + ":appUpdateTime", "");
    }

    public void setAppUpdateTime(String enterCode, String time) {
        Editor ed = prefs.edit();
        ed.putString(AccountData.getInstance().getBindphonenumber() + "_" + enterCode + ":appUpdateTime", time);
        ed.commit();
    }

    /** When the web apps of an enterprise were last synced ("yyyy-MM-dd HH:mm:ss"). */
    public String getAppSyncTime(String enterCode) {
        // Same layout with the ":webAppSyncTime" suffix, kept apart from the app update time.
        return prefs.getString(AccountData.getInstance().getBindphonenumber() + "_" + enterCode + ":webAppSyncTime", "");
    }

    public void setAppSyncTime(String enterCode, String time) {
        Editor ed = prefs.edit();
        ed.putString(AccountData.getInstance().getBindphonenumber() + "_" + enterCode + ":webAppSyncTime", time);
        ed.commit();
    }

    /** Who sees the account's new friend-circle posts: 0 everyone, 1 the enterprise, 2 followers. */
    public int getPubType() {
        // Returns 0 when no choice has been stored for this account.
        return prefs.getInt(AccountData.getInstance().getBindphonenumber() + ":fcPubType", 0);
    }

    public void setPubType(int pubType) {
        Editor ed = prefs.edit();
        ed.putInt(AccountData.getInstance().getBindphonenumber() + ":fcPubType", pubType);
        ed.commit();
    }
}
