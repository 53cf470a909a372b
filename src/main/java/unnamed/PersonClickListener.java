/*
 * Opens a person's contact detail when a name view is clicked. A PersonInfoData is filled from
 * name, mobile and avatarUrl, but only the mobile number is passed on to
 * ContactDetailLauncher.openDetailByMobile.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.ralreno.oncon.data.PersonInfoData;

/**
 * 点击人名打开联系人详情的监听
 *
 */
public class PersonClickListener implements View.OnClickListener {
    public String name;
    public String mobile;
    private Context context;
    public String avatarUrl;

    public PersonClickListener(Context context,String name, String mobile) {
        this.context = context;
        this.name = name;
        this.mobile=mobile;
    }

    @Override
    public void onClick(View v) {
        PersonInfoData data = new PersonInfoData();
        data.mobile =mobile;
        data.name = name;
        data.isFriendCircle = true;
        data.avatarUrl = avatarUrl;
        ContactDetailLauncher.openDetailByMobile(context,data.mobile);
    }
}
