/*
 * Serializable, cloneable row for an enterprise tree listing, carrying id, parentId, level,
 * expanded, isDept and sort_no. EnterpriseEmployee extends it to hold person rows, so one list can
 * mix both kinds.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

public class EnterpriseBranch implements Serializable, Cloneable {

    public static final long serialVersionUID = 5253205642249695701L;

    /**
     * <前台使用属性>
     */
    public String id = "";
    public String name = "";
    public String parentId = "";
    public String enterCode = "";
    /**
     * String fields start as empty strings, empNumber as "0" and sort_no as 1, so an instance
     * built without arguments holds no null in them.
     */
    public String empNumber = "0";
    public int level;
    public boolean expanded;
    public boolean isDept;
    public int sort_no = 1;

    public EnterpriseBranch() {

    }

    public EnterpriseBranch(String id, String enterCode, String name,
                            String parentId, int level, boolean expanded, boolean isDept, int sort_no) {
        super();
        this.id = id;
        this.enterCode = enterCode;
        this.name = name;
        this.isDept = isDept;
        this.parentId = parentId;
        this.level = level;
        this.expanded = expanded;
        this.sort_no = sort_no;
    }

    /**
     * Shallow copy that returns null if cloning is refused.
     */
    @Override
    public Object clone() {
        EnterpriseBranch o = null;
        try {
            // Object.clone copies each field and shares the string references; because this class
            // implements Cloneable, the exception is not raised for it or its subclasses.
            o = (EnterpriseBranch) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return o;
    }
}
