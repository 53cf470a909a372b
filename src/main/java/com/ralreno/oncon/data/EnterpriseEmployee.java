/*
 * Employee row in the enterprise tree that extends EnterpriseBranch with position, contact and
 * admin details; equality between employees compares only mobile numbers.
 */
package com.ralreno.oncon.data;

public class EnterpriseEmployee extends EnterpriseBranch {
    public static final long serialVersionUID = 1381747316420102306L;

    public String empId = "";
    public String postion = "";
    /**
     * Unlike the other strings here, mobile has no default and is null after the no-argument
     * constructor.
     */
    public String mobile;
    public String email = "";
    public String sex = "";
    public String index = "";
    public String enterid = "";
    public String contactid = "";
    public boolean isAdmin;

    public EnterpriseEmployee() {

    }

    /**
     * The id argument is stored in empId, so the inherited id keeps its empty default; isDept is
     * always false for employees built here.
     */
    public EnterpriseEmployee(String id, String enterCode, String name,
                              boolean isDept, String parentId, int level, boolean expanded, String mobile, int sort_no) {
        super();
        this.empId = id;
        this.enterCode = enterCode;
        this.name = name;
        this.parentId = parentId;
        this.level = level;
        this.expanded = expanded;
        this.mobile = mobile;
        this.isDept = false;
        this.sort_no = sort_no;
    }

    @Override
    public boolean equals(Object value) {
        if (value instanceof EnterpriseEmployee) {
            // Two employees are equal when their mobile strings match; the other object's mobile
            // must be non-null, while a null mobile on this side just gives false.
            return ((EnterpriseEmployee) value).mobile.equals(this.mobile);
        }
        return super.equals(value);
    }
}
