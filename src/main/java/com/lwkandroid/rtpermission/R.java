package com.lwkandroid.rtpermission;

public final class R {
	public static final class color {
		public static final int black_rtdialog = 0x7f060037;
		public static final int green_rtdialog = 0x7f0600bf;
	}
	public static final class dimen {
		public static final int radius_bg_rtdialog = 0x7f070192;
	}
	public static final class drawable {
		public static final int ic_audio = 0x7f08031b;
		public static final int ic_body_sensor = 0x7f080324;
		public static final int ic_calendar = 0x7f080331;
		public static final int ic_camera = 0x7f080335;
		public static final int ic_contact = 0x7f080362;
		public static final int ic_location = 0x7f080381;
		public static final int ic_phone = 0x7f08039d;
		public static final int ic_sdcard = 0x7f0803ab;
		public static final int ic_sms = 0x7f0803ca;
		public static final int ic_unkonw_permission = 0x7f0803d4;
	}
	public static final class id {
		public static final int img_permission_logo = 0x7f0905e9;
		public static final int lv_rtdialog = 0x7f0906f7;
		public static final int tv_permission_desc = 0x7f090c41;
		public static final int tv_permission_name = 0x7f090c42;
		public static final int tv_rtdialog_message = 0x7f090c44;
		public static final int tv_rtdialog_negative = 0x7f090c45;
		public static final int tv_rtdialog_positive = 0x7f090c46;
		public static final int tv_rtdialog_title = 0x7f090c47;
	}
	public static final class layout {
		public static final int activity_rtpermission = 0x7f0b0088;
		public static final int layout_rtdialog = 0x7f0b01f0;
		public static final int listitem_rtdialog = 0x7f0b01f4;
	}
	public static final class string {
		public static final int permission_audio = 0x7f0f06fb;
		public static final int permission_calendar = 0x7f0f06fc;
		public static final int permission_camera = 0x7f0f06fd;
		public static final int permission_contact = 0x7f0f06fe;
		public static final int permission_location = 0x7f0f0701;
		public static final int permission_phone = 0x7f0f0705;
		public static final int permission_sdcard = 0x7f0f0706;
		public static final int permission_sensors = 0x7f0f0707;
		public static final int permission_sms = 0x7f0f0708;
		public static final int permission_unkown = 0x7f0f0709;
		public static final int rationale_audio = 0x7f0f07f7;
		public static final int rationale_calendar = 0x7f0f07f8;
		public static final int rationale_camera = 0x7f0f07f9;
		public static final int rationale_contact = 0x7f0f07fa;
		public static final int rationale_location = 0x7f0f07fb;
		public static final int rationale_phone = 0x7f0f07fc;
		public static final int rationale_sdcard = 0x7f0f07fd;
		public static final int rationale_sensors = 0x7f0f07fe;
		public static final int rationale_sms = 0x7f0f07ff;
		public static final int rationale_unknow = 0x7f0f0800;
		public static final int rtpermission_dialog_title = 0x7f0f084a;
		public static final int rtpermission_nerverask_dialog_cancel = 0x7f0f084b;
		public static final int rtpermission_nerverask_dialog_message = 0x7f0f084c;
		public static final int rtpermission_nerverask_dialog_setting = 0x7f0f084d;
		public static final int rtpermission_rationale_dialog_message = 0x7f0f084e;
		public static final int rtpermission_rationale_dialog_next = 0x7f0f084f;
	}
	public static final class style {
		public static final int RTPActStyle = 0x7f1000f4;
	}
}
