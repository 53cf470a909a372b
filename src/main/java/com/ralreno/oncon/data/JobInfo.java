/*
 * Carries four job-description strings between Android components in a Parcel; writeToParcel and
 * CREATOR have to keep the same field order.
 */
package com.ralreno.oncon.data;

import android.os.Parcel;
import android.os.Parcelable;

public class JobInfo implements Parcelable {

	public String company;
	public String time;
	public String jobtitle;
	public String jobdesc;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(company);
		dest.writeString(time);
		dest.writeString(jobtitle);
		dest.writeString(jobdesc);
	}

	/**
	 * Reads the strings back in the order writeToParcel wrote them (company, time, jobtitle,
	 * jobdesc); reordering either side silently swaps field values.
	 */
	public static final Parcelable.Creator<JobInfo> CREATOR = new Parcelable.Creator<JobInfo>() {

		@Override
		public JobInfo createFromParcel(Parcel source) {
			JobInfo info = new JobInfo();
			info.company = source.readString();
			info.time = source.readString();
			info.jobtitle = source.readString();
			info.jobdesc = source.readString();
			return info;
		}

		@Override
		public JobInfo[] newArray(int size) {
			return new JobInfo[size];
		}
	};
}
