/*
 * Serializable, field-only description of one application entry: id, name, type, sort key, logo,
 * load URL, version, package name, platform, transact key and install URL, all kept as strings.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

public class BizFuncData implements Serializable {

    // 应用id
    public String appid;
    // 应用名称
    public String app_name;
    public String app_type;
    // 应用即时通标识
    public String biz_code;
    public String sort;
    // 应用logo
    public String app_logo;
    // 应用加载url
    public String load_url;

    public String app_version;
    public String packagename;
    // 平台
    public String platform;
    // up、down、none
    public String transact_key;
    // 下载地址
    public String install_url;

    public BizFuncData() {

    }

}
