/*
 * Holds one member. select keeps three things in step: the isSelected flag, the shared
 * ContactChooserData store keyed by mobile, and the parent department's selected count.
 */
package com.ralreno.onloc.locqry.data;

import android.text.TextUtils;

import com.ralreno.onloc.locqry.ContactChooserData;

import java.io.Serializable;

/**
 * 成员数据bean类
 */
public class MemberData implements Serializable {

    public static final long serialVersionUID = 1L;

    public String enterid;//机构id
    public String empid;//人员id
    public String name;// 姓名
    public String mobile;// 手机号
    public String sex;// 性别
    public String email;//邮箱
    public String office = "";
    public String home = "";
    public String fax = "";
    public String enter_name = "";//企业名称
    public String deptab = "";// 部门
    public String deptid;
    public String deptname = "";
    public String parentid = "";// 父部门ID
    public String deptseq = "";// 部门排序
    public String empseq = "";// 人员排序
    public String position;// 职位
    public String visible = "0";// 可见字段
    public String hide = "0";//0为显示1为不显示
    public String op;
    public String enter_code;
    public DepartmentData parentDept;
    public boolean isSelected = false;

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    /**
     * 选中
     */
    public void select(boolean selected) {
        this.isSelected = selected;
        if (selected) {
            // The store is keyed by mobile, so members sharing a mobile share one entry.
            ContactChooserData.getInstance().addMember(this.mobile, this);
        } else {
            ContactChooserData.getInstance().removeMember(this.mobile);
        }
        if (parentDept != null) {
            // Starts the one-by-one count change that climbs to the root department.
            parentDept.updSelectedMemCountByMemSelected(selected);
        }
    }

    /**
     * 获取头像显示文字
     */
    public String getShowName() {
        return getShowName(this.name);
    }

    /**
     * Picks avatar text. "Ab" returns "Ab", "Abcd" returns "cd", "Abcdef" returns "Ab", and an
     * empty input returns "".
     */
    public static String getShowName(String input) {
        if (!TextUtils.isEmpty(input)) {
            if (input.length() <= 2) {
                return input;
            } else if (input.length() <= 4) {
                return input.substring(input.length() - 2);
            } else {
                return input.substring(0, 2);
            }
        } else {
            return "";
        }
    }
}
