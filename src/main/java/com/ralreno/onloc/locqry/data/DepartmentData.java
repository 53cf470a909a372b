/*
 * Models one node of a department tree: child departments in depts, direct members in members, and
 * a parentDept link upward. newCount holds the total people in the subtree and selectedMemCount
 * how many are ticked. select pushes a choice down the tree, while updSelectedAndMemCount and
 * updSelectedMemCountByMemSelected carry changes up to the root. computeMemNum must run before
 * isSelected() gives a useful answer, since that test compares the two counts.
 */
package com.ralreno.onloc.locqry.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 部门数据bean类
 */
@SuppressWarnings("serial")
public class DepartmentData implements Serializable {

    public String deptid;//部门id
    public String parentid;//父部门id
    public String deptname;// 部门名称
    public String deptab;//部门简称
    public String enter_code;//群编码
    public String op;//操作
    public String deptseq;// 顺序
    /**
     * Written only by computeMemNum; it counts every member in the subtree.
     */
    public int newCount;// 人数
    public String count;
    public ArrayList<DepartmentData> depts = new ArrayList<DepartmentData>();//部门下的子部门
    public String hide = "0";//0为显示1为不显示

    public ArrayList<MemberData> members = new ArrayList<MemberData>();//部门下的人员
    /**
     * Null at the root; upward updates stop there.
     */
    public DepartmentData parentDept;//父部门对象，通过递归载入
    public boolean isSelected = false;

    public int selectedMemCount;//当前选中的人数
    public int directMemCount;

    /**
     * 计算当前部门下人数
     */
    public int computeMemNum() {
        // Post-order sum. Children with 3 and 1 people plus 2 direct members give 6, and each
        // child stores its own total along the way.
        int totalMemNum = 0;
        for (DepartmentData d : this.depts) {
            totalMemNum += d.computeMemNum();
        }
        this.newCount = totalMemNum + this.members.size();
        return  this.newCount;
    }

    /**
     * 当前部门选中
     */
    public void selecT(boolean selected) {
        // After the subtree changes, every ancestor re-checks its flag and counts, up to the root.
        select(selected);
        if (parentDept != null) {
            parentDept.updSelectedAndMemCount();
        }
    }

    /**
     * 递归向下执行选中
     */
    public void select(boolean selected) {
        this.isSelected = selected;
        for (DepartmentData d : this.depts) {
            d.select(selected);
        }
        for (MemberData md : this.members) {
            // Each member's select also moves this department's and its ancestors' counts by one.
            // The recount below then resets this subtree's counts from the flags.
            md.select(selected);
        }
        updSelectedMemCount();
    }

    /**
     * 递归向下重新统计选中人数
     */
    public void updSelectedMemCount() {
        // Rebuilt from member flags rather than adjusted, with each child department recounted
        // before it is added.
        this.selectedMemCount = 0;
        for (MemberData md : this.members) {
            if (md.isSelected) {
                this.selectedMemCount++;
            }
        }
        for (DepartmentData d : this.depts) {
            d.updSelectedMemCount();
            this.selectedMemCount += d.selectedMemCount;
        }
    }

    /**
     * 递归向上执行选中人数增1或全减1（OR上层部门选中数据更新）
     */
    public void updSelectedMemCountByMemSelected(boolean isPlusOne) {
        // Called by a member's select; it shifts the count by one here and on every ancestor.
        if (isPlusOne) {
            this.selectedMemCount++;
        } else {
            this.selectedMemCount--;
        }

        boolean isNewSelected = false;
        if (this.selectedMemCount == this.newCount) {
            isNewSelected = true;
        }
        if (parentDept != null) {
            parentDept.updSelectedMemCountByMemSelected(isPlusOne);
        }
    }

    /**
     * 递归向上更新选中人数并修改当前部门选中状态（OR子部门选中数据更新）
     */
    public void updSelectedAndMemCount() {

        // This department is ticked only if every child department passes isSelected() and every
        // direct member is ticked. Empty lists count as fully ticked.
        boolean isDirectSelected = true;

        for (DepartmentData ds : this.depts) {
            if (!ds.isSelected()) {
                isDirectSelected = false;
                break;
            }
        }

        if (isDirectSelected) {
            for (MemberData md : members) {
                if (!md.isSelected) {
                    isDirectSelected = false;
                    break;
                }
            }

            if (isDirectSelected) {
                this.isSelected = true;
            } else {
                this.isSelected = false;
            }
        } else {
            this.isSelected = false;
        }

        // Counts are refreshed before the parent runs, because the parent's check calls this
        // department's isSelected(), which reads them.
        this.updSelectedMemCount();
        if (parentDept != null) {
            parentDept.updSelectedAndMemCount();
        }
    }

    /**
     * 判断当前部门选中或未选中
     */
    public boolean isSelected() {
        // Both the flag and the counts must agree. For example, a flag of true with 4 of 5 ticked
        // returns false.
        return isSelected && newCount == selectedMemCount;
    }

}
