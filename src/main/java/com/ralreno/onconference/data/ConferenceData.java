/*
 * Keeps the app's single current conference as a lazily created singleton. The list always holds
 * exactly one ConferenceDataType, created in the constructor and recreated by clearConference.
 * getConference returns that element, and setConference swaps it out.
 */
package com.ralreno.onconference.data;

import java.util.ArrayList;

/**
 * 管理会议数据的类
 */

public class ConferenceData {
	private static ConferenceData instance = null;
	/**
	 * 会议列表，只有一个数据
	 */
	private ArrayList<ConferenceDataType> conferenceDatas = null;

	/**
	 * 得到单一实例
	 */
	public static ConferenceData getInstance() {
		if (instance == null) {
			instance = new ConferenceData();
		}
		return instance;
	}

	/**
	 * 自定义私有构造函数
	 */
	private ConferenceData() {
		this.conferenceDatas = new ArrayList<ConferenceDataType>();

		if (this.conferenceDatas.size() == 0) {
			this.conferenceDatas.add(new ConferenceDataType());
		}
	}

	/**
	 * 得到唯一会议数据
	 */
	public ConferenceDataType getConference() {
		if (this.conferenceDatas != null && this.conferenceDatas.size() > 0) {
			return this.conferenceDatas.get(0);
		}
		return null;
	}

	/**
	 * 设置唯一会议数据
	 */
	public void setConference(ConferenceDataType data) {
		if (this.conferenceDatas != null && this.conferenceDatas.size() > 0) {
			this.conferenceDatas.set(0, data);
		}
	}

	/**
	 * 清空并且新建1个新的会议
	 */
	public void clearConference() {
		// Clearing and then adding keeps the one-element rule that getConference and setConference
		// rely on; objects handed out earlier are not touched.
		this.conferenceDatas.clear();
		this.conferenceDatas.add(new ConferenceDataType());

	}
}
