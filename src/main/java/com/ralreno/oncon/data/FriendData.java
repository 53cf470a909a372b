/*
 * Serializable friend contact with id, mobile, email, head picture, index letter and name, whose
 * equality rests on the mobile number alone.
 */
package com.ralreno.oncon.data;

import android.graphics.Bitmap;

import java.io.Serializable;

// 好友信息
public class FriendData implements Serializable {
    public static final long serialVersionUID = -5369785574311629274L;
    public String contactid;// 联系人ID
    public String mobile;// 手机号
    public String email;
    public Bitmap headpic;// 联系人头像
    public String index;// 联系人字母
    /**
     * Starts true, so a new friend counts as selected until cleared.
     */
    public boolean checked = true;// 是否选择
    public String contactName;

    public FriendData() {
    }

    @Override
    public boolean equals(Object value) {
        if (value instanceof FriendData) {
            // Matches any FriendData with an equal mobile; the other object's mobile must be
            // non-null, while a null mobile here just gives false. Other types fall back to
            // identity.
            return ((FriendData) value).mobile.equals(this.mobile);
        }
        return super.equals(value);
    }

}
