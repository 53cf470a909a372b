/*
 * Parcelable education entry passed between Android components: writeToParcel writes the five
 * strings in a fixed order, and CREATOR reads them back in that same order into a new instance.
 */
package com.ralreno.oncon.data;

import android.os.Parcel;
import android.os.Parcelable;

public class EducationInfo implements Parcelable {
    public String school;
    public String major;
    public String degree;
    public String edudesc;
    public String edutime;

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match createFromParcel; reordering either side shifts every value into
        // the wrong field.
        dest.writeString(school);
        dest.writeString(major);
        dest.writeString(degree);
        dest.writeString(edudesc);
        dest.writeString(edutime);
    }

    public static final Parcelable.Creator<EducationInfo> CREATOR = new Parcelable.Creator<EducationInfo>() {

        @Override
        public EducationInfo createFromParcel(Parcel source) {
            EducationInfo info = new EducationInfo();
            info.school = source.readString();
            info.major = source.readString();
            info.degree = source.readString();
            info.edudesc = source.readString();
            info.edutime = source.readString();
            return info;
        }

        @Override
        public EducationInfo[] newArray(int size) {
            // Parcel uses this to size arrays of this type; the elements start out null.
            return new EducationInfo[size];
        }
    };
}
