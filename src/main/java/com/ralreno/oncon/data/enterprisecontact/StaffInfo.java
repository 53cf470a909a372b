/*
 * Builds a StaffInfo from a JSON string. Four integer flags are read with defaults, then each
 * element of the "list" array is parsed through StaffInfoItem.parseFromJson and added to fileds.
 */
package com.ralreno.oncon.data.enterprisecontact;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.Logger;
import unnamed.StringUtils;

public class StaffInfo {

    /**
     * These defaults match the ones used while parsing, so a missing key leaves hideMobile 0 and
     * Im, voip and phone 1.
     */
    public int hideMobile = 0;
    public int Im = 1;
    public int voip = 1;
    public int phone = 1;
    public ArrayList<StaffInfoItem> fileds = new ArrayList<>();

    //解析data字符串为StaffInfo对象
    public static StaffInfo parseFromJson(String data){
        StaffInfo result = null;
        try {
            if(StringUtils.isEmpty(data)){
                return null;
            }
            JSONObject userObject = new JSONObject(data);
            if(userObject == null){
                return null;
            }
            result = new StaffInfo();
            result.hideMobile = userObject.has("hideMobile")?userObject.getInt("hideMobile"):0;
            result.Im = userObject.has("Im")?userObject.getInt("Im"):1;
            result.voip = userObject.has("voip")?userObject.getInt("voip"):1;
            result.phone = userObject.has("phone")?userObject.getInt("phone"):1;
            // 解析扩展字段fileds
            JSONArray filedArray = null;
            if (userObject.has("list")) {
                filedArray = userObject.getJSONArray("list");
            }
            // Each element is read as a string holding its own JSON object. Elements that parse to
            // null, such as empty strings, are skipped, so fileds can be shorter than the array.
            if (filedArray != null && filedArray.length() > 0) {
                int filedLen = filedArray.length();
                for (int i = 0; i < filedLen; i++) {
                    StaffInfoItem filed = StaffInfoItem.parseFromJson(filedArray.getString(i));
                    if (filed != null) {
                        result.fileds.add(filed);
                    }
                }
            }
        } catch (Exception e) {
            // An exception here returns the partly built object, for example with the flags set
            // and only the items parsed before the failing element.
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
            return result;
        }
        return result;
    }
}
