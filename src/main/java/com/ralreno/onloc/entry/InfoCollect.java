/*
 * Holds one collected-information record: title, content, capture time, coordinates, up to nine
 * picture values, a template id, and the related picture-list and template beans. Most setters
 * pass their input through StringUtil.repNull, so what a getter returns depends on that method,
 * while setTemplateId also turns null into an empty string itself. clone gives a shallow copy for
 * editing.
 */
package com.ralreno.onloc.entry;

import android.util.Log;

import com.ralreno.onloc.common.util.StringUtil;

import unnamed.AppConfig2;

/**
 * 信息采集数据库实体
 * 
 * 
 */
public class InfoCollect implements Cloneable {

	private String title = "";
	private String content = "";
	/**
	 * getTime, id, states and nid start as null, unlike the text fields that start empty, until
	 * their setters run.
	 */
	private String getTime;
	private String pic1 = "";
	private String pic2 = "";
	private String pic3 = "";
	/**
	 * 备用
	 */
	public transient String pic4 = "";
	/**
	 * pic4 through pic9 are public transient and have setters but no getters, so code reads them
	 * as fields; transient leaves them out of Java serialization and out of any serializer that
	 * honors the modifier.
	 */
	public transient String pic5 = "";
	public transient String pic6 = "";
	public transient String pic7 = "";
	public transient String pic8 = "";
	public transient String pic9 = "";

	private String id;
	private InfoCollPicListJsonBean picList;
	private InfoJsonBean infoTemplateList;
	private String templateId = "";
	private String longitude = "";
	private String latitude = "";
	private String states;

	public void setPic4(String pic4) {
		this.pic4 = StringUtil.repNull(pic4);
	}

	public void setPic5(String pic5) {
		this.pic5 = StringUtil.repNull(pic5);
	}

	public void setPic6(String pic6) {
		this.pic6 = StringUtil.repNull(pic6);
	}

	public void setPic7(String pic7) {
		this.pic7 = StringUtil.repNull(pic7);
	}

	public void setPic8(String pic8) {
		this.pic8 = StringUtil.repNull(pic8);
	}

	public void setPic9(String pic9) {
		this.pic9 = StringUtil.repNull(pic9);
	}

	public String getStates() {
		return states;
	}

	public void setStates(String states) {
		this.states = StringUtil.repNull(states);
	}

	public InfoCollPicListJsonBean getPicList() {
		return picList;
	}

	public void setPicList(InfoCollPicListJsonBean picList) {
		this.picList = picList;
	}

	public InfoJsonBean getInfoTemplateList() {
		return infoTemplateList;
	}

	public void setInfoTemplateList(InfoJsonBean infoTemplateList) {
		this.infoTemplateList = infoTemplateList;
	}

	public String getTemplateId() {
		return StringUtil.repNull(templateId);
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
		// Null is replaced with an empty string here, so this setter never leaves templateId null.
		if (this.templateId == null) {
			this.templateId = "";
		}
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = StringUtil.repNull(longitude);
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = StringUtil.repNull(latitude);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = StringUtil.repNull(title);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = StringUtil.repNull(content);
	}

	public String getGetTime() {
		return getTime;
	}

	public void setGetTime(String getTime) {
		this.getTime = StringUtil.repNull(getTime);
	}

	public String getPic1() {
		return pic1;
	}

	public void setPic1(String pic1) {
		this.pic1 = StringUtil.repNull(pic1);
	}

	public String getPic2() {
		return pic2;
	}

	public void setPic2(String pic2) {
		this.pic2 = StringUtil.repNull(pic2);
	}

	public String getPic3() {
		return pic3;
	}

	public void setPic3(String pic3) {
		this.pic3 = StringUtil.repNull(pic3);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = StringUtil.repNull(id);
	}

	private String nid;

	/**
	 * nid is handled the other way round from most fields: setNid stores the input as given, and
	 * repNull is applied when it is read.
	 */
	public String getNid() {
		return StringUtil.repNull(nid);
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	@Override
	public Object clone() {

		InfoCollect o = null;
		try {
			// The copy is shallow: picList and infoTemplateList are the same objects in both, so
			// changing those beans through the copy also changes the original.
			o = (InfoCollect) super.clone();
		} catch (CloneNotSupportedException e) {

			// Because the class implements Cloneable, Object.clone does not throw here, so the
			// null result is never reached.
			Log.e(AppConfig2.logTag, e.getMessage(), e);
		}
		return o;
	}
}
