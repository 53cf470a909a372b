/*
 * Holds the credentials of one XMPP login, while the server settings sit in static fields shared
 * by every instance. getJSONString turns the account into a JSON object with single-letter keys,
 * running each string value through HexCipherUtil, and parseJSONString reverses it. port and
 * hasRes are stored as plain values. Parsing an object therefore also overwrites the static host,
 * domain, conferenceDomain and port for the whole process.
 */
package com.ralreno.oncon.api;

import android.text.TextUtils;

import org.json.JSONObject;

import unnamed.HexCipherUtil;

/**
 * xmpp 账号信息类。
 */
public class SIXmppAccout {

    public static final String SDK_VERSION = "1.0_20180328";
    /**
     * xmpp 服务器主机地址
     */
    public static String host = "im.example";
    /**
     * 域名
     */
    public static String domain = "im.example";
    /**
     * 群组域
     */
    public static String conferenceDomain = "conference.im.example";
    /**
     * 默认端口 5222
     */
    public static int port = 5222;
    /**
     * 用户名
     */
    private String username;
    /**
     * 密码
     */
    private String password;
    /**
     * 当需要处理多终端时，resource 需要设置为设备的唯一标识。 不处理多终端时，resource=""
     */
    public String resource = "";
    public boolean auth = false;
    public boolean hasRes = true;

    public SIXmppAccout() {
    }

    public SIXmppAccout(String username, String password, boolean hasRes) {
        super();
        this.setAccoutInfo(username, password);
        this.hasRes = hasRes;
    }

    /**
     * 初始化账号,密码
     */
    public void setAccoutInfo(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * 初始化账号,密码,设备标识
     */
    public void setAccoutInfo(String username, String password, String resource) {
        this.username = username;
        this.password = password;
        this.resource = resource;
    }

    /**
     * 获取用户名
     */
    public String getUsername() {
        return this.username;
    }

    /**
     * 获取密码
     */
    public String getPassword() {

        return this.password;
    }

    /**
     * 获取设备标识
     */
    public String getResouce() {
        return this.resource;
    }

    /**
     * 获取群组中使用的用户名称：有设备标识时为 用户名_设备标识
     */
    public String getIMNameInGroup() {
        // TextUtils.isEmpty treats null and "" alike, so a missing resource gives the bare
        // username. With username "u1" and resource "r1" the result is "u1_r1".
        if (TextUtils.isEmpty(this.resource)) {
            return username;
        }
        return username + "_"+this.resource;
    }

    /**
     * 将账号信息转化为加密后的JSON字符串，失败时返回空串。
     */
    public String getJSONString() {
        // Stays empty if any put or encrypt call throws, because the exception is swallowed;
        // callers get "" rather than partial JSON.
        String ret = "";
        try {
            JSONObject json = new JSONObject();

            json.put("a", HexCipherUtil.encrypt(username));
            json.put("b", HexCipherUtil.encrypt(password));
            json.put("c", HexCipherUtil.encrypt(resource));
            json.put("d", HexCipherUtil.encrypt(domain));
            json.put("e", port);
            json.put("f", HexCipherUtil.encrypt(conferenceDomain));
            json.put("g", hasRes);
            json.put("h", HexCipherUtil.encrypt(host));
            ret = json.toString();
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 将加密的JSON字符串还原为账号信息
     */
    public void parseJSONString(String json) {
        try {

            // A malformed string throws here and nothing changes. An exception on a later key
            // leaves the fields read before it already updated.
            JSONObject obj = new JSONObject(json);
            // An absent key keeps the current value, so a partial object only overrides the fields
            // it carries.
            if (obj.has("a")) {
                this.username = HexCipherUtil.decryptIfPresent(obj.getString("a"));
            }
            if (obj.has("b")) {
                this.password = HexCipherUtil.decryptIfPresent(obj.getString("b"));
            }

            if (obj.has("c")) {
                this.resource = HexCipherUtil.decryptIfPresent(obj.getString("c"));
            }
            if (obj.has("d")) {
                this.domain = HexCipherUtil.decryptIfPresent(obj.getString("d"));
            }
            if (obj.has("e")) {
                // Keys "e" and "g" are read as a plain int and boolean because getJSONString
                // writes them unencrypted.
                this.port = obj.getInt("e");
            }
            if (obj.has("f")) {
                this.conferenceDomain = HexCipherUtil.decryptIfPresent(obj.getString("f"));
            }
            if (obj.has("g")) {
                this.hasRes = obj.getBoolean("g");
            }
            if (obj.has("h")) {
                this.host = HexCipherUtil.decryptIfPresent(obj.getString("h"));
            }
        } catch (Exception e) {
        }
    }
}
