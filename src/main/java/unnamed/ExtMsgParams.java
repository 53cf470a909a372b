/*
 * Holds the fields of an extension message, read by fixed keys from a string map. Missing keys
 * leave their fields null, and redirectValue is Base64-decoded into text.
 */
package unnamed;

import android.util.Base64;

import java.io.Serializable;
import java.util.HashMap;

public class ExtMsgParams implements Serializable
{
    public String sendSysId;
    public String promotionId;
    public String contentType;
    public String redirectType;
    public String redirectValue;

    public String appLogin;
    public String ssoLogin;
    public String title;
    public String body;
    public String pic;
    public String onconExtra;
    public String expireTime;

    public ExtMsgParams(HashMap<String, String> param)
    {
        // The map key is "sendsysId", which differs in case from the field name, so both must
        // match the producer exactly.
        sendSysId = param.get("sendsysId");
        promotionId = param.get("promotionId");
        contentType = param.get("contentType");
        redirectType = param.get("redirectType");
        redirectValue = param.get("redirectValue");
        // An empty or null redirectValue skips decoding. If decoding throws, the raw encoded value
        // is kept and the error printed. The bytes are turned into a String with the platform
        // default charset.
        if (!StringUtils.isEmpty(redirectValue))
        {
            try
            {
                redirectValue = new String(Base64.decode(redirectValue, Base64.NO_WRAP));
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        appLogin = param.get("appLogin");
        ssoLogin = param.get("ssoLogin");
        title = param.get("title");
        body = param.get("body");
        pic = param.get("pic");
        onconExtra = param.get("onconExtra");
        expireTime = param.get("expireTime");
    }
}
