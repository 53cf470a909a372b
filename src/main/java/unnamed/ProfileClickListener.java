package unnamed;

import android.content.Context;
import android.view.View;

import com.ralreno.oncon.data.PersonInfoData;

/**
 * Opens the profile of the author of a friend-circle item or comment when the name or avatar is
 * tapped: the member page when the number is a member of an enterprise, else the person page with
 * the name and avatar known here. Without a number nothing opens.
 */
public class ProfileClickListener implements View.OnClickListener {

    private final Context context;
    private final String name;
    private final String mobile;
    /** The author's user id, when known. */
    public String userId;
    /** The author's avatar, shown on the person page. */
    public String avatarUrl;
    /** Handed on with the person page (its tags). */
    public String extra;

    public ProfileClickListener(Context context, String name, String mobile) {
        this.context = context;
        this.name = name;
        this.mobile = mobile;
    }

    @Override
    public void onClick(View v) {
        if (StringUtils.isEmpty(mobile)) {
            return;
        }
        if (StringUtils.isEmpty(avatarUrl) && StringUtils.isEmpty(extra)) {
            ContactDetailLauncher.openDetailByMobile(context, mobile);
            return;
        }
        PersonInfoData info = new PersonInfoData();
        info.mobile = mobile;
        info.name = StringUtils.isEmpty(name) ? mobile : name;
        info.avatarUrl = StringUtils.nullToEmpty(avatarUrl);
        info.tags = extra;
        info.isFriendCircle = true;
        ContactDetailLauncher.openPersonDetail(context, info);
    }
}
