/*
 * Parses one extended field entry, a title and its value, from a JSON string; StaffInfo calls it
 * for each element of its "list" array.
 */
package com.ralreno.oncon.data.enterprisecontact;

import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.Logger;
import unnamed.StringUtils;

public class StaffInfoItem {
    public String filedTitle;//标签名字
    public String filedValue;//字段对应的值
    //解析data字符串为StaffInfoItem对象
    public static StaffInfoItem parseFromJson(String data){
        // Empty input gives null and a missing key gives an empty string. A parse failure is
        // logged and returns null, or the item partly filled if the failure came after it was
        // created.
        StaffInfoItem result = null;
        try {
            if(StringUtils.isEmpty(data)){
                return null;
            }
            JSONObject userObject = new JSONObject(data);
            if(userObject == null){
                return null;
            }
            result = new StaffInfoItem();
            result.filedTitle = userObject.has("filedTitle")?userObject.getString("filedTitle"):"";
            result.filedValue = userObject.has("filedValue")?userObject.getString("filedValue"):"";
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
            return result;
        }
        return result;
    }
}
