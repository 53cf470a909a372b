package com.ralreno.oncon.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One person of the connections network, as the server sends it (read by Gson) and as the lists
 * hand it to the detail screen (parcelled). Flags are "1"/"0" texts: isoncon tells a registered
 * user, sdp/sfriend/smessage the privacy switches (show details, allow friend requests, allow
 * messages). relationship is "1" friend, "2" in his contacts, else a free text.
 */
public class ConnectionsInfo implements Parcelable {

	public String rmid;
	public String intermobile;
	public String mobile;
	public String name;
	public String image;
	public String workinfo;
	public String relationship;
	public String isoncon;
	public String friends;
	public String bmobile;
	public String email;
	public String wechat;
	public String qq;
	public String dp;
	public String sdp;
	public String sfriend;
	public String smessage;
	public ArrayList<JobInfo> jobBgInfoList;
	public ArrayList<EducationInfo> eduBgInfoList;

	public ConnectionsInfo() {
	}

	protected ConnectionsInfo(Parcel in) {
		rmid = in.readString();
		intermobile = in.readString();
		mobile = in.readString();
		name = in.readString();
		image = in.readString();
		workinfo = in.readString();
		relationship = in.readString();
		isoncon = in.readString();
		friends = in.readString();
		bmobile = in.readString();
		email = in.readString();
		wechat = in.readString();
		qq = in.readString();
		dp = in.readString();
		sdp = in.readString();
		sfriend = in.readString();
		smessage = in.readString();
		jobBgInfoList = in.createTypedArrayList(JobInfo.CREATOR);
		eduBgInfoList = in.createTypedArrayList(EducationInfo.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(rmid);
		dest.writeString(intermobile);
		dest.writeString(mobile);
		dest.writeString(name);
		dest.writeString(image);
		dest.writeString(workinfo);
		dest.writeString(relationship);
		dest.writeString(isoncon);
		dest.writeString(friends);
		dest.writeString(bmobile);
		dest.writeString(email);
		dest.writeString(wechat);
		dest.writeString(qq);
		dest.writeString(dp);
		dest.writeString(sdp);
		dest.writeString(sfriend);
		dest.writeString(smessage);
		dest.writeTypedList(jobBgInfoList);
		dest.writeTypedList(eduBgInfoList);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ConnectionsInfo> CREATOR = new Parcelable.Creator<ConnectionsInfo>() {
		@Override
		public ConnectionsInfo createFromParcel(Parcel source) {
			return new ConnectionsInfo(source);
		}

		@Override
		public ConnectionsInfo[] newArray(int size) {
			return new ConnectionsInfo[size];
		}
	};
}
