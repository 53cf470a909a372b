/*
 * Serializable snapshot of a user's id, mobile, name, email, enterprise code and last update time,
 * all as strings.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

public class CurrentData implements Serializable {

    public String empid;//用户ID
    public String mobile;//用户手机号码
    public String name;//用户姓名
    public String email;//用户邮箱
    public String enter_code;//用户所在企业
    public String last_time;//最新更新时间

    public CurrentData() {

    }

}
