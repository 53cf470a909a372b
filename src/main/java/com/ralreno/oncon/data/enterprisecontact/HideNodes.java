/*
 * Turns a JSON string into a HideNodes holding nodeId, nodeType and mobile as raw strings;
 * nodeType stays a plain string and is not converted to the NODE_TYPE enum.
 */
package com.ralreno.oncon.data.enterprisecontact;

import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.Logger;
import unnamed.StringUtils;

public class HideNodes {

    public static enum NODE_TYPE{
        DEPT,
        EMP,
        EMP_EXCEPT_ME
    }
    public String nodeId;
    public String nodeType;
    public String mobile;

    //解析data字符串为HideNodes对象
    public static HideNodes parseFromJson(String data){
        // Null or empty input gives null, and a missing key gives an empty string. If reading a
        // key throws, the error is logged and the object is returned with the fields not yet
        // reached left null.
        HideNodes result = null;
        try {
            if(StringUtils.isEmpty(data)){
                return null;
            }
            JSONObject userObject = new JSONObject(data);
            if(userObject == null){
                return null;
            }
            result = new HideNodes();
            result.nodeId = userObject.has("nodeId")?userObject.getString("nodeId"):"";
            result.nodeType = userObject.has("nodeType")?userObject.getString("nodeType"):"";
            result.mobile = userObject.has("mobile")?userObject.getString("mobile"):"";
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
            return result;
        }
        return result;
    }
}
