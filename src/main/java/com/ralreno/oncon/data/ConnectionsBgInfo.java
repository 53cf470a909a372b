/*
 * Groups a person's job and education background lists, both created empty so callers can add
 * without null checks.
 */
package com.ralreno.oncon.data;

import java.util.ArrayList;

public class ConnectionsBgInfo {

    public ArrayList<JobInfo> jobBgInfoList;//求职背景

    public ArrayList<EducationInfo> eduBgInfoList;//教育背景

    public ConnectionsBgInfo() {
        jobBgInfoList = new ArrayList<JobInfo>();
        eduBgInfoList = new ArrayList<EducationInfo>();
    }

}
