/*
 * Serializable enterprise profile with name, code, validation status, contact details, creation
 * time and password, plus primary and editable flags. primary is held as a boolean, so the 1 and 0
 * codes described above it become true and false here.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

public class Enterprise implements Serializable {
    public static final long serialVersionUID = -8072503415484875657L;
    //公司名称
    public String enter_name;
    //企业编码
    public String enter_code;
    public String authority;
    //审核状态  0:审核中 1:审核通过  2:审核失败（信息不可编辑）
    public String validateStatus;
    public String pic;
    public String remark;
    public String creator;
    public String enter_address;
    public String postCode;
    public String empNumber;
    public String contact_name;
    public String contact_mobile;
    public String contact_fax;
    public String contact_email;
    public String create_time;
    //是否是主企业 分清楚是否是“主企业”。“主企业“的概念是使用完整版执行合并接口时候的主企业。所谓主企业的组织机构保持不变，其他企业的组织中，与主企业重名的部门合并进主企业部门
    //1：主企业编码；0：非主企业编码
    public boolean primary;
    public String pwd;
    public boolean editable;


    public Enterprise() {

    }

    /**
     * Sets only name, code and validateStatus; every other field keeps its default, null for
     * strings and false for the booleans.
     */
    public Enterprise(String enter_name, String enter_code, String validateStatus) {
        super();
        this.enter_name = enter_name;
        this.enter_code = enter_code;
        this.validateStatus = validateStatus;
    }


}
