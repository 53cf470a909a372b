/*
 * Opens a detail screen for a contact, either the member detail screen or the personal detail
 * screen. openDetailByMobile looks up members stored under the given number and prefers one from
 * the current enterprise whose mobile, office or home number equals it exactly. If no member of
 * the current enterprise matches, it falls back to the first member found. If no member exists at
 * all, it builds a PersonInfoData named through ContactNameResolver. Both launchers send an action
 * intent limited to this app's package and carry the data object as an extra, and every exception
 * is printed and swallowed, so a failed lookup or launch leaves the caller's screen unchanged.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonInfoData;
import com.ralreno.oncon.data.db.FriendHelper;
import com.ralreno.oncon.data.db.MemberHelper;

import java.util.ArrayList;

/**
 * 联系人详情跳转：根据手机号或成员数据打开成员详情页或个人详情页。
 */
public class ContactDetailLauncher extends AppCenterBase {

    private FriendHelper friendHelper;

    @Override
    public void init() {
        friendHelper = new FriendHelper();
    }

    @Override
    public void release() {
    }

    /**
     * 根据手机号打开联系人详情页。
     * <p/>
     * 优先查询成员数据库中匹配本企业的成员，若无则打开个人详情页。
     *
     * @param context 上下文
     * @param mobile  手机号或标识符
     */
    public static void openDetailByMobile(Context context, String mobile) {
        try {
            // An empty enterprise code makes the check below reject every member, so the first
            // member of the list is used.
            String enter_code = MyApplication.getInstance().appPreferences.getEnterCode();
            MemberData memberData = null;
            MemberHelper memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
            ArrayList<MemberData> memberList = memberHelper.getMembersByMobile(mobile);
            if (memberList != null && memberList.size() > 0) {
                for (MemberData inMember : memberList) {
                    // The enterprise code comparison ignores case; the number comparison on the
                    // next line does not.
                    if (!TextUtils.isEmpty(enter_code) && enter_code.equalsIgnoreCase(inMember.enter_code)) {
                        if (mobile.equals(inMember.mobile) || mobile.equals(inMember.office) || mobile.equals(inMember.home)) {
                            memberData = inMember;
                            break;
                        }
                    }
                }
                // The fallback ignores both the enterprise and the exact number match, so any
                // member returned by getMembersByMobile can be chosen.
                if (memberData == null)
                    memberData = memberList.get(0);
            }

            if (memberData != null) {
                openMemberDetail(context, memberData);
            } else {
                PersonInfoData personInfoData = new PersonInfoData();
                personInfoData.mobile = mobile;
                // A fresh resolver is built per call; its lookup opens its own data stores on
                // first use, so nothing needs initialising here.
                personInfoData.name = new ContactNameResolver(context).getDisplayName(mobile);
                openPersonDetail(context, personInfoData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据成员数据打开联系人详情页。
     *
     * @param context    上下文
     * @param memberData 成员数据（非 null 时打开成员详情）
     */
    public static void openDetail(Context context, MemberData memberData) {
        try {
            if (memberData != null) {
                openMemberDetail(context, memberData);
            } else {
                PersonInfoData personInfoData = new PersonInfoData();
                personInfoData.mobile = memberData.mobile;
                personInfoData.name = new ContactNameResolver(context).getDisplayName(memberData.mobile);
                openPersonDetail(context, personInfoData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开个人详情页。
     */
    public static void openPersonDetail(Context context, PersonInfoData personInfoData) {
        try {
            Intent intent = new Intent("com.ralreno.oncon.frienddetail");
            // Restricting the intent to this package means only this app's activities can receive
            // the action.
            intent.setPackage(context.getPackageName());
            intent.putExtra("person", personInfoData);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开成员详情页。
     */
    public static void openMemberDetail(Context context, MemberData memberData) {
        try {
            Intent intent = new Intent("com.ralreno.oncon.contactdetail");
            intent.setPackage(context.getPackageName());
            intent.putExtra("memberToDetail", memberData);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The base gets a null context, so the static launchers always rely on the context passed to
     * them rather than on instance state.
     */
    protected ContactDetailLauncher() {
        super(null);
    }
}
