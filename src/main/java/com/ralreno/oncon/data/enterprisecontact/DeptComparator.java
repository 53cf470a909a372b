package com.ralreno.oncon.data.enterprisecontact;

import com.ralreno.oncon.data.DepartmentData;

import java.util.Comparator;

import unnamed.AppConfig2;
import unnamed.Logger;

/**
 * 按照dept的seq大小排序
 */
public class DeptComparator implements Comparator{
    //比较两个部门
    @Override
    public int compare(Object lhs, Object rhs) {
        // A deptseq that is null or not a whole number lands in the catch, which places it
        // after every department with a numeric deptseq.
        try {
            DepartmentData d1 = (DepartmentData)lhs;
            DepartmentData d2 = (DepartmentData)rhs;
            int seq1 = Integer.parseInt(d1.deptseq);
            int seq2 = Integer.parseInt(d2.deptseq);
            if(seq1 < seq2){
                return -1;
            }else{
                if(seq1 == seq2){
                    return 0;
                }else{
                    return 1;
                }
            }
        } catch (Exception e) {
            // The failure is only logged, so the sort still goes on.
            Logger.error(AppConfig2.logTag,e.getMessage(),e);
            boolean has1 = hasSeq(lhs);
            return has1 == hasSeq(rhs) ? 0 : (has1 ? -1 : 1);
        }
    }

    private static boolean hasSeq(Object o) {
        try {
            Integer.parseInt(((DepartmentData) o).deptseq);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
