/*
 * Serializable education entry with an id, school, speciality, record, time and description. The
 * only constructor takes all six values, so every instance is built by supplying each one, though
 * any of them may still be null.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

public class EduExperienceData implements Serializable {

    public static final long serialVersionUID = 1205317308740093950L;

    public String expid;//经历id

    public String school;//学校

    public String speciality;//专业

    public String record;//学历

    public String time;//时间

    public String description;

    public EduExperienceData(String expid, String school, String speciality,
                             String record, String time, String description) {
        super();
        this.expid = expid;
        this.school = school;
        this.speciality = speciality;
        this.record = record;
        this.time = time;
        this.description = description;
    }
}
