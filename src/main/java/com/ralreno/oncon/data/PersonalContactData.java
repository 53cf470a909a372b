/*
 * Holds one contact's name, phones, emails, addresses and account fields, with each string
 * starting as "". equals and hashCode define identity by the name, the three emails, fax, home
 * phone, office phone and three mobile phones, while stringKey concatenates a smaller set.
 * contactId, uuid, photo, company, department, title, addresses, homepage, account and op never
 * affect equality.
 */
package com.ralreno.oncon.data;

public class PersonalContactData {

	public String contactId = "";// 本地联系人ID
	public String uuid = "";// cvc用户ID
	public String name = "";

	public String photo = "";
	public String company = "";
	public String department = "";
	public String title = "";

	public String mphone1 = "";// 手机1
	public String mphone2 = "";// 手机2
	public String mphone3 = "";// 手机3
	public String ofphone = "";// 办公电话
	public String hphone = "";// 住宅电话
	public String fax = "";// 传真

	public String email1 = "";
	public String email2 = "";
	public String email3 = "";

	public String waddress = "";// 公司地址
	public String faddress = "";// 家庭地址

	public String homepage = "";// 个人主页
	public String onconaccount = "";// onconID

	public String op = "";
	public String account = "";

	public PersonalContactData() {
	}

	/**
	 * Sets every field except contactId and account, which keep their "" defaults; null arguments
	 * are stored as null.
	 */
	public PersonalContactData(String uuid, String name, String photo,
			String company, String department, String title, String mphone1,
			String mphone2, String mphone3, String ofphone, String hphone,
			String fax, String email1, String email2, String email3,
			String waddress, String faddress, String homepage,
			String onconaccount, String op) {
		this.uuid = uuid;
		this.name = name;
		this.photo = photo;
		this.company = company;
		this.department = department;
		this.title = title;
		this.mphone1 = mphone1;
		this.mphone2 = mphone2;
		this.mphone3 = mphone3;
		this.ofphone = ofphone;
		this.hphone = hphone;
		this.fax = fax;
		this.email1 = email1;
		this.email2 = email2;
		this.email3 = email3;
		this.waddress = waddress;
		this.faddress = faddress;
		this.homepage = homepage;
		this.onconaccount = onconaccount;
		this.op = op;
	}

	/**
	 * Joins the fields without a separator, so different contacts can share a key: name "ab" with
	 * mphone1 "c" matches name "a" with mphone1 "bc". A null field contributes the text "null".
	 */
	public String stringKey() {
		return name + mphone1 + mphone2 + ofphone + hphone + email1
				+ email2 + email3;
	}

	@Override
	public boolean equals(Object val) {
		// Returns false when the argument is null, is another type, or has any of its ten compared
		// fields null. Otherwise equals is called on the argument's values, so a null field on
		// this object just gives false.
		if (val == null) {
			return false;
		} else if (val instanceof PersonalContactData) {
			PersonalContactData data = (PersonalContactData) val;
			if (data.name == null || data.email1 == null
					|| data.email2 == null || data.email3 == null
					|| data.fax == null || data.hphone == null
					|| data.mphone1 == null || data.mphone2 == null
					|| data.mphone3 == null || data.ofphone == null) {
				return false;
			} else {
				// The other object's mphone3 and ofphone are compared with this object's mphone3 and
				// ofphone.
				return data.name.equals(this.name)
						&& data.email1.equals(this.email1)
						&& data.email2.equals(this.email2)
						&& data.email3.equals(this.email3)
						&& data.fax.equals(this.fax)
						&& data.hphone.equals(this.hphone)
						&& data.mphone1.equals(this.mphone1)
						&& data.mphone2.equals(this.mphone2)
						&& data.mphone3.equals(this.mphone3)
						&& data.ofphone.equals(this.ofphone);
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Sums the hashes of nine of the ten fields that equals compares, leaving out mphone3,
		// with null counting as 0, so equal objects still share a hash. Addition ignores order, so
		// swapping two fields' values keeps the same hash.
		int value = 0;
		value += this.name == null ? 0 : this.name.hashCode();
		value += this.hphone == null ? 0 : this.hphone.hashCode();
		value += this.mphone1 == null ? 0 : this.mphone1.hashCode();
		value += this.mphone2 == null ? 0 : this.mphone2.hashCode();
		value += this.ofphone == null ? 0 : this.ofphone.hashCode();
		value += this.email1 == null ? 0 : this.email1.hashCode();
		value += this.email2 == null ? 0 : this.email2.hashCode();
		value += this.email3 == null ? 0 : this.email3.hashCode();
		value += this.fax == null ? 0 : this.fax.hashCode();
		return value;
	}
}
