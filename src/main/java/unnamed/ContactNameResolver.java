/*
 * Turns a key, such as a phone number, an enterprise code or another identifier, into a display
 * name by trying sources in a fixed order. The order is: fixed message-center ids, a shared static
 * cache, public-account nicknames for keys starting with "gz", organisations keyed by enterprise
 * code, enterprise members keyed by number, the phone contact book, and finally daily nickname
 * lookups. resolveName calls init itself whenever the member map is null or empty, so callers need
 * not initialise the data stores first. Names found in organisations, members or the contact book
 * go into a static cache that is shared by every instance, capped at 100 entries and emptied by
 * release. The class also checks on background threads whether a member's number may be shown and
 * fetches staff info, reporting both through callbacks.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.NickNameData;
import com.ralreno.oncon.data.Orgnization;
import com.ralreno.oncon.data.PublicAccountNickNameData;
import com.ralreno.oncon.data.db.ContactManager;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.data.db.OrgHelper;
import com.ralreno.oncon.data.enterprisecontact.StaffInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 联系人显示名称解析器。
 * <p/>
 * 根据号码或标识依次从公众号昵称、组织、企业成员、通讯录和昵称中查找显示名称，
 * 并缓存解析结果；同时提供联系人可见性检查和员工信息查询。
 */
public class ContactNameResolver extends AppCenterBase {

    // ============================================================
    // 常量
    // ============================================================

    // 消息中心固定 ID
    public static String messageCenterId = "800";
    // 消息中心 ID（对应 messageCenter_4）
    public static String notificationId = "901";

    /**
     * Read once when the class loads, so the application instance must already exist at that
     * moment.
     */
    private static final String nickSuffix = MyApplication.getInstance().getString(R.string.nick_suffix);

    // ============================================================
    // 数据源（集中持有）
    // ============================================================

    /**
     * 成员数据库帮助类
     */
    private MemberHelper memberHelper;

    /**
     * 通讯录管理
     */
    private ContactManager contactManager;

    /**
     * 组织机构数据库帮助类
     */
    private OrgHelper orgHelper;

    private PublicAccountManager helper;

    /**
     * 成员列表（按手机号分组）
     */
    private HashMap<String, ArrayList<MemberData>> membersByGroup;

    /**
     * 组织列表（按企业代码分组）
     */
    private HashMap<String, ArrayList<Orgnization>> orgsByCode;

    /**
     * 名称缓存（带容量限制）
     */
    private static HashMap<String, String> nameCache = null;
    /**
     * cacheName keeps the cache at this size by removing one entry before each insert once the
     * limit is reached.
     */
    private static int maxCacheSize = 100;

    // ============================================================
    // 构造与初始化
    // ============================================================

    public ContactNameResolver(Context context) {
        super(context);
    }

    @Override
    public void init() {
        // Both helpers are bound to the username current at the moment init runs.
        memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
        orgHelper = new OrgHelper(AccountData.getInstance().getUsername());
        // Must run after the helpers above are created, because it reads from both of them.
        loadGroups();
        contactManager = ContactManager.instance(context);
        helper = new PublicAccountManager(MyApplication.getInstance());
    }

    @Override
    public void release() {
        memberHelper = null;
        contactManager = null;
        orgHelper = null;
        // Because nameCache is static, releasing any one resolver empties the cache for all of
        // them.
        ContactManager.clearInstance();
        if (nameCache != null) {
            nameCache.clear();
            nameCache = null;
        }
    }

    /**
     * 加载所有企业分组数据（成员 + 组织）
     */
    public void loadGroups() {
        // Members are grouped by number and organisations by enterprise code; these keys are what
        // resolveName looks up directly.
        membersByGroup = memberHelper.findAllGroupbyMobile();
        orgsByCode = orgHelper.findOrgs();
    }

    /**
     * 获取组织列表
     */
    public HashMap<String, ArrayList<Orgnization>> getOrgs() {
        return orgsByCode;
    }

    // ============================================================
    // 核心解析 API
    // ============================================================

    /**
     * 根据 key（手机号、企业代码、或任意标识）解析出用户应展示的名称。
     * 优先级：公众号 > 组织 > 成员 > 通讯录 > 昵称缓存 > 原 key
     *
     * @param key     手机号、企业代码或标识符
     * @return key 对应的显示名称
     */
    public String getDisplayName(String key) {
        return resolveName(key, false, false);
    }

    /**
     * 根据 key 解析名称，支持更精细的控制。
     *
     * @param key         手机号、企业代码或标识符
     * @param transfMobile 为 true 时直接用 key 查昵称，否则先转换 key 再查
     * @param ignoreGroup 为 true 时在昵称后追加昵称后缀
     * @return key 对应的显示名称
     */
    public String resolveName(String key, boolean transfMobile, boolean ignoreGroup) {
        // This home-shown form of the key is the fallback result; it is passed through
        // formatForDisplay at the end unless a source supplies a name first.
        String retValue = StringUtils.transferHomeShown(key);
        try {
            // 1. 空值处理
            if (StringUtils.isEmpty(key)) {
                return "";
            }

            // 2. 特殊 ID：消息中心、意见反馈
            if (messageCenterId.equals(key)) {
                // The special ids are answered before the cache is touched, so they are never
                // cached.
                return context.getString(R.string.messageCenter_2);
            } else if (AppConfig2.feedbackId.equals(key)) {
                return context.getString(R.string.feedback);
            } else if (notificationId.equals(key)) {
                return context.getString(R.string.messageCenter_4);
            }

            // 3. 缓存命中
            if (nameCache == null) {
                nameCache = new HashMap<String, String>();
            }
            // A cache hit skips every source, so a name changed in the stores is not seen until
            // its entry is evicted or release clears the cache.
            if (nameCache.containsKey(key)) {
                return nameCache.get(key);
            }

            if (membersByGroup == null || membersByGroup.isEmpty()) {
                init(); // the stores are opened at the first lookup, and again while the directory is still empty
            }
            // 4. 公众号
            if (key.startsWith("gz")) {
                // Public-account names are neither cached nor passed through formatForDisplay; an
                // empty nickname returns the unformatted fallback.
                String ret = PublicAccountNickNameData.getInstance().loadNickNameEverDay(key, null);
                if (!StringUtils.isEmpty(ret)) {
                    retValue = ret;
                }
                return retValue;
            }

            // 5. 组织（按企业代码查找名称）
            List<Orgnization> orgnizations = orgsByCode.get(key);
            if (orgnizations != null && orgnizations.size() > 0) {
                for (Orgnization org : orgnizations) {
                    // The organisation's own enterprise code must equal the key exactly before its
                    // real name is used.
                    if (org.enter_code.equals(key)) {
                        retValue = org.real_name;
                        cacheName(key, retValue);
                        return retValue;
                    }
                }
            }

            // 6. 成员（精确匹配本企业）
            List<MemberData> memberDatas = membersByGroup.get(key);
            if (memberDatas != null && memberDatas.size() > 0) {
                for (MemberData member : memberDatas) {
                    // The first pass only accepts members of the enterprise stored in preferences,
                    // so the current enterprise's name wins over others filed under the same
                    // number.
                    if (member.enter_code.equals(MyApplication.getInstance().appPreferences.getEnterCode())) {
                        if (key.equals(member.mobile) || key.equals(member.office) || key.equals(member.home)) {
                            retValue = member.name;
                            cacheName(key, retValue);
                            return retValue;
                        }
                    }
                }

                // 7. 成员（任意企业）
                for (MemberData member : memberDatas) {
                    // The second pass accepts any enterprise, so the list's order decides which
                    // name is chosen when several members share the number.
                    if (key.equals(member.mobile) || key.equals(member.office) || key.equals(member.home)) {
                        retValue = member.name;
                        cacheName(key, retValue);
                        return retValue;
                    }
                }
            }

            // 8. 通讯录
            List<FriendData> friend = contactManager.search(StringUtils.normalize(key));
            if (friend != null && friend.size() > 0) {
                for (FriendData friendData : friend) {
                    String transMobile = key;
                    // Example: with national number "00254" and key "00254712345678", the prefix
                    // is stripped to "712345678" and a leading "0" is added, giving "0712345678";
                    // any other national number is only stripped.
                    if ("00254".equals(AccountData.getInstance().getNationalNumber())) {
                        transMobile = "0" + transMobile.replaceFirst(AccountData.getInstance().getNationalNumber(), "");
                    } else {
                        transMobile = transMobile.replaceFirst(AccountData.getInstance().getNationalNumber(), "");
                    }
                    String altTransMobile = key;
                    // Example: key "0012345" becomes "+12345", so contacts saved with a plus sign
                    // still match.
                    if (altTransMobile.startsWith("00")) {
                        altTransMobile = altTransMobile.replaceFirst("00", "+");
                    }
                    // A leading "0" is added to the contact's normalised number so it can match
                    // the stripped form of the key.
                    String altMobile = "0" + StringUtils.normalize(friendData.mobile);
                    if (key.equals(friendData.mobile) || transMobile.equals(friendData.mobile)
                            || transMobile.equals(altMobile) || altTransMobile.equals(friendData.mobile)) {
                        retValue = friendData.contactName;
                        cacheName(key, retValue);
                        return retValue;
                    }
                }
            }

            // 9. 昵称缓存
            if (transfMobile) {
                String ret = NickNameData.getInstance().loadNickNameEverDay(key, null);
                if (!StringUtils.isEmpty(ret)) {
                    retValue = ret;
                    if (ignoreGroup) {
                        retValue = retValue + nickSuffix;
                    }
                    return retValue;
                }
            } else {
                String ret = NickNameData.getInstance().loadNickNameEverDay(StringUtils.normalizeKey(key), null);
                if (!StringUtils.isEmpty(ret)) {
                    retValue = ret;
                    if (ignoreGroup) {
                        retValue = retValue + nickSuffix;
                    }
                    return retValue;
                }
            }

        } catch (Exception e) {
            // Any exception in any step ends the search here, and the formatted fallback is
            // returned instead.
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }
        return StringUtils.formatForDisplay(retValue);
    }

    // ============================================================
    // 缓存管理
    // ============================================================

    private void cacheName(String key, String name) {
        if (nameCache == null) {
            nameCache = new HashMap<String, String>();
        }
        if (nameCache.size() >= maxCacheSize) {
            // HashMap iteration order is unspecified, so the evicted entry is arbitrary rather
            // than the oldest one.
            nameCache.remove(nameCache.keySet().iterator().next());
        }
        nameCache.put(key, name);
    }

    // ============================================================
    // 企业隐私 / 联系人可见性
    // ============================================================

    public interface VisibilityCallback {
        /**
         * @param visibility 0=可显示, 1=不可显示
         */
        void onVisibility(int visibility);
    }

    /**
     * 检查手机号在企业中的可见性。
     *
     * @param mobile  手机号
     * @param callback 可见性回调
     */
    public void checkVisibilityByMobile(String mobile, final VisibilityCallback callback) {
        // A number found in the phone contact book counts as visible without asking the server.
        if (ContactManager.instance(MyApplication.getInstance()).isExistsInContact(mobile)) {
            if (callback != null) {
                callback.onVisibility(0);
            }
            return;
        }
        // Only the first member found is checked; no member at all reports 1, not visible.
        List<MemberData> memberList = new MemberHelper(AccountData.getInstance().getUsername()).search(mobile);
        if (memberList != null && memberList.size() > 0) {
            checkVisibility(memberList.get(0), callback);
        } else if (callback != null) {
            callback.onVisibility(1);
        }
    }

    /**
     * 检查成员信息在企业中的可见性（异步）。
     *
     * @param member  成员数据
     * @param callback 可见性回调
     */
    public void checkVisibility(final MemberData member, final VisibilityCallback callback) {
        // The callback is invoked on this background thread, so a caller that updates views must
        // post the result to the main thread itself.
        new Thread() {
            @Override
            public void run() {
                ServiceResult result = new EnterpriseQueryApi(context).getMobileVisible(member.enter_code, member.mobile);
                // Any exception, including one from a missing result, is swallowed here, and in
                // that case the callback is never called.
                try {
                    // The server's answer wins only when the code is "0" and the data is a
                    // JSONObject containing "visible"; "0" means visible and any other value means
                    // hidden.
                    if ("0".equals(result.getCode()) && result.getData() != null && result.getData() instanceof JSONObject) {
                        if (((JSONObject) result.getData()).has("visible")) {
                            if ("0".equals(((JSONObject) result.getData()).getString("visible"))) {
                                if (callback != null) {
                                    callback.onVisibility(0);
                                }
                            } else if (callback != null) {
                                callback.onVisibility(1);
                            }
                            return;
                        }
                    }
                    // Otherwise the member's stored flag decides: an empty value or "0" counts as
                    // visible.
                    if (StringUtils.isEmpty(member.visible) || "0".equals(member.visible)) {
                        if (callback != null) {
                            callback.onVisibility(0);
                        }
                    } else if (callback != null) {
                        callback.onVisibility(1);
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }.start();
    }

    /**
     * 检查手机号是否已存在于通讯录或企业成员中。
     *
     * @param mobile       手机号
     * @param checkMembers 是否也检查企业成员（true=是，false=仅检查通讯录）
     * @return true 表示该联系人已存在
     */
    public static boolean existsInContacts(String mobile, boolean checkMembers) {
        // Static and independent of init, so it opens its own ContactManager instance and
        // MemberHelper.
        if (ContactManager.instance(MyApplication.getInstance()).isExistsInContact(mobile)) {
            return true;
        }
        if (checkMembers) {
            List<MemberData> memberList = new MemberHelper(AccountData.getInstance().getUsername()).search(mobile);
            if (memberList != null && memberList.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取员工信息（从企业服务器）。
     *
     * @param member    成员数据
     * @param callback  返回 StaffInfo 的回调
     */
    public void fetchStaffInfo(final MemberData member, final StaffCallback callback) {
        new Thread() {
            @Override
            public void run() {
                // The callback fires only on code "0" with StaffInfo data, and it runs on the
                // background thread; every other outcome produces no call at all.
                ServiceResult result = new EnterpriseApi(context).getStaffInfo(member.mobile, member.enter_code);
                try {
                    if ("0".equals(result.getCode()) && result.getData() != null && result.getData() instanceof StaffInfo) {
                        if (callback != null) {
                            callback.onStaffInfo((StaffInfo) result.getData());
                        }
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }.start();
    }

    public interface StaffCallback {
        void onStaffInfo(StaffInfo staffInfo);
    }
}
