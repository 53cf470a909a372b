/*
 * Holds one customer's details, type and category codes, coordinates, sync data, an icon and an
 * ordered list of AttrInfo entries. Setters store values as given, null included, while most
 * String getters pass the stored value through StringUtil.repNull before returning it, so a
 * getter's result and the raw field may differ. toString reads the raw fields directly and prints
 * a subset of them, including every icon byte.
 */
package com.ralreno.onloc.entry;

import com.ralreno.onloc.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 客户实体
 * 
 * 
 */
public class CustomerInfo {

	/**
	 * Maximum lengths published for callers; they are mutable statics, and no setter in this class
	 * checks a value against them.
	 */
	public static int ADDRESS_LENGTH = 80;
	public static int POST_LENGTH = 20;
	public static int COMPANY_LENGTH = 80;
	public static int LOCATION_LENGTH = 15;
	public static int TELEPHONE_LENGTH = 20;
	public static int MOBILE_LENGTH = 20;
	public static int EMAIL_LENGTH = 80;
	public static int NAME_LENGTH = 20;

	private String name;
	private String sim;
	private String company;
	private String telephone;
	private String post;
	private String email;
	private String address;
	private String mark;
	private String status;
	private String number;
	private String longitude;
	private String latitude;
	private String customNo;

	/**
	 * The icon bytes are stored and returned as the same array reference, so a caller who changes
	 * the array also changes this customer's icon.
	 */
	private byte[] iconBy;
	/**
	 * Stays 0 until setId is called.
	 */
	private int id = 0;
	private String version;
	private String synchStatus;

	/**
	 * This default, like those of customTypeCode, isTakePhoto and customType, only holds until a
	 * setter replaces it; a setter given null stores null.
	 */
	private String isDefaultCustomer = "2";// 是否是默认客户

	public String getCustomTypeCode() {
		return StringUtil.repNull(customTypeCode);
	}

	public void setCustomTypeCode(String customTypeCode) {
		this.customTypeCode = customTypeCode;
	}

	private String customTypeCode = "-1";

	public String getTypeid() {
		return StringUtil.repNull(typeid);
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getTypename() {
		return StringUtil.repNull(typename);
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	private String typeid;
	private String typename;

	public String getIsTakePhoto() {
		return StringUtil.repNull(isTakePhoto);
	}

	public void setIsTakePhoto(String isTakePhoto) {
		this.isTakePhoto = isTakePhoto;
	}

	private String isTakePhoto = "0";// 是否需要拍照标识
	private String customType = "";// 客户类别

	public String getCustomType() {
		return StringUtil.repNull(customType);
	}

	public void setCustomType(String customType) {
		this.customType = customType;
	}

	private String province;// 所属省

	public String getProvince() {
		return StringUtil.repNull(province);
	}

	public void setProvince(String province) {
		this.province = province;
	}

	private String trade;// 行业

	public String getTrade() {
		return StringUtil.repNull(trade);
	}

	public void setTrade(String trade) {
		this.trade = trade;
	}

	public String getIsDefaultCustomer() {
		return StringUtil.repNull(isDefaultCustomer);
	}

	public void setIsDefaultCustomer(String isDefaultCustomer) {
		this.isDefaultCustomer = isDefaultCustomer;
	}

	/**
	 * Created once and never replaced, so clearAttrInfo and addAttrInfo change this same list in
	 * place; entries keep the order they were added in, and null or duplicate entries are
	 * accepted.
	 */
	private ArrayList<AttrInfo> attrList = new ArrayList<AttrInfo>();

	public void clearAttrInfo() {
		this.attrList.clear();
	}

	public void addAttrInfo(AttrInfo attrInfo) {
		this.attrList.add(attrInfo);
	}

	public int getAttrLength() {
		return this.attrList.size();
	}

	/**
	 * The index must lie between 0 and getAttrLength() minus one; otherwise ArrayList.get throws
	 * IndexOutOfBoundsException.
	 */
	public AttrInfo getAttrInfo(int index) {
		return this.attrList.get(index);
	}

	public String getName() {
		return StringUtil.repNull(name);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSim() {
		return StringUtil.repNull(sim);
	}

	public void setSim(String sim) {
		this.sim = sim;
	}

	public String getCompany() {
		return StringUtil.repNull(company);
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getTelephone() {
		return StringUtil.repNull(telephone);
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getPost() {
		return StringUtil.repNull(post);
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getEmail() {
		return StringUtil.repNull(email);
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return StringUtil.repNull(address);
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMark() {
		return StringUtil.repNull(mark);
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public byte[] getIconBy() {
		return iconBy;
	}

	public void setIconBy(byte[] iconBy) {
		this.iconBy = iconBy;
	}

	/**
	 * Returns the int directly; unlike the String getters, nothing is applied to it on read.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStatus() {
		return StringUtil.repNull(status);
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getNumber() {
		return StringUtil.repNull(number);
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getLongitude() {
		return StringUtil.repNull(longitude);
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return StringUtil.repNull(latitude);
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getVersion() {
		return StringUtil.repNull(version);
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSynchStatus() {
		return StringUtil.repNull(synchStatus);
	}

	public void setSynchStatus(String synchStatus) {
		this.synchStatus = synchStatus;
	}

	public String getCustomNo() {
		return StringUtil.repNull(customNo);
	}

	public void setCustomNo(String customNo) {
		this.customNo = customNo;
	}

	/**
	 * String concatenation turns null fields into the text "null"; customTypeCode, typeid,
	 * typename, isTakePhoto and customType are not printed.
	 */
	@Override
	public String toString() {
		// Arrays.toString lists every icon byte, so a large icon makes a very long string.
		return "CustomerInfo [name=" + name + ", sim=" + sim + ", company="
				+ company + ", telephone=" + telephone + ", post=" + post
				+ ", email=" + email + ", address=" + address + ", mark=" + mark
				+ ", status=" + status + ", number=" + number + ", longitude="
				+ longitude + ", latitude=" + latitude + ", customNo="
				+ customNo + ", iconBy=" + Arrays.toString(iconBy) + ", id="
				+ id + ", version=" + version + ", synchStatus=" + synchStatus
				+ ", isDefaultCustomer=" + isDefaultCustomer + ", province="
				+ province + ", trade=" + trade + ", attrList=" + attrList
				+ "]";
	}
}
