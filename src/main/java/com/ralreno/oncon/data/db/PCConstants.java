/*
 * Holds string constants for the table "personal_contact_backup" and the column names of its
 * backed-up contact fields. The constants are plain names for use in SQL text and content values;
 * nothing here creates the table.
 */
package com.ralreno.oncon.data.db;

public class PCConstants {
	/**
	 * This is the table name. Every other constant here is a column name within it.
	 */
	public static final String TABLE_PERSONAL_CONTATC_BACKUP = "personal_contact_backup";

	// 备份_id
	public static final String PCBACKUP_ID = "_id";

	// 备份联系人id
	public static final String PCBACKUP_CONTACTID = "contact_id";

	// 备份联系人uuid
	public static final String PCBACKUP_UUID = "uuid";

	// 备份帐号
	public static final String PCBACKUP_ACCOUNT = "account";

	// 备份姓名
	public static final String PCBACKUP_NAME = "name";

	// 备份手机号1
	public static final String PCBACKUP_MPHONE1 = "mphone1";

	// 备份手机号2
	public static final String PCBACKUP_MPHONE2 = "mphone2";

	// 备份手机号3
	public static final String PCBACKUP_MPHONE3 = "mphone3";

	// 备份邮箱1
	public static final String PCBACKUP_EMAIL1 = "email1";

	// 备份邮箱2
	public static final String PCBACKUP_EMAIL2 = "email2";

	// 备份邮箱3
	public static final String PCBACKUP_EMAIL3 = "email3";

	// 备份头像（缩略图）
	public static final String PCBACKUP_PHOTO = "photo";

	// 备份头像格式
	public static final String PCBACKUP_OP = "op";

	// 备份固定电话
	public static final String PCBACKUP_OFPHONE = "ofphone";

	// 备份家庭电话
	public static final String PCBACKUP_HPHONE = "hphone";

	// 备份传真
	public static final String PCBACKUP_FAX = "fax";

	// 备份公司
	public static final String PCBACKUP_COMPANY = "company";

	// 备份职位
	public static final String PCBACKUP_TITLE = "title";

	// 备份所在部门
	public static final String PCBACKUP_DEPARTMENT = "department";

	// 备份公司电话地址
	public static final String PCBACKUP_WADDRESS = "waddress";

	// 备份传真地址
	public static final String PCBACKUP_FADDRESS = "faddress";

	// 备份ONCON帐号
	public static final String PCBACKUP_ONCONACCOUNT = "onconaccount";

	// 备份主页
	public static final String PCBACKUP_HOMEPAGE = "homepage";

	// 备份多余字段1
	public static final String PCBACKUP_EXTRA1 = "extra_1";

	// 备份多余字段2
	public static final String PCBACKUP_EXTRA2 = "extra_2";

	// 备份多余字段3
	public static final String PCBACKUP_EXTRA3 = "extra_3";
}
