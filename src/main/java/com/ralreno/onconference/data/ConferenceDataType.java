/*
 * Serializable record of one conference: ids, record file name, host, PREPARING or MEETING status,
 * SIP flag and members. Members live in a HashMap keyed by onconid, so the accessors look up, add,
 * replace or remove by that key. Index and iterator access follow the map's own order.
 */
package com.ralreno.onconference.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 记录会议内容的类
 */
public class ConferenceDataType implements Serializable {
	private static final long serialVersionUID = 507730900240771925L;

	public static final int LIMIT = 10;

	public enum Status {
		PREPARING, MEETING
	}

	/**
	 * 记录会议id
	 */
	public String confid;

	/**
	 * 记录会议接入号码
	 */
	public String confno;

	/**
	 * 记录录音文件名
	 */
	public String recordFilename;

	/**
	 * 记录主持人信息
	 */
	public ConferenceMemberDataType host;

	/**
	 * 记录会议当前状态
	 */
	public Status status = Status.PREPARING;

	/**
	 * 记录与会人员
	 */
	public HashMap<String, ConferenceMemberDataType> datas = new HashMap<String, ConferenceMemberDataType>();

	/**
	 * 记录是否使用sip
	 */
	public boolean useSIP = true;

	/**
	 * 查询会议人数
	 */
	public int getMemberCount() {
		return this.datas.size();
	}

	/**
	 * 根据index查询与会人员
	 */
	public ConferenceMemberDataType getMemberByIndex(int index) {
		// Walks the entry iterator index steps, so the cost grows with the index. HashMap order
		// can change after puts and removes, so an index is stable only while the map is
		// unchanged. An out-of-range index gives null.
		if (index >= 0 && index < this.datas.size()) {
			Iterator<Map.Entry<String, ConferenceMemberDataType>> it = this.datas
					.entrySet().iterator();
			for (int i = 0; i < index; i++) {
				it.next();
			}
			Map.Entry<String, ConferenceMemberDataType> e = it.next();
			return e.getValue();
		}
		return null;
	}

	/**
	 * 根据onconid查询与会人员
	 */
	public ConferenceMemberDataType getMemberByOnconid(String onconid) {
		if (this.datas.containsKey(onconid)) {
			return this.datas.get(onconid);
		}
		return null;
	}

	/**
	 * 根据onconid移除与会人员
	 */
	public void removeMemberByOnconid(String onconid) {
		if (this.datas.containsKey(onconid)) {
			this.datas.remove(onconid);
		}
	}

	/**
	 * 添加与会人员
	 */
	public void putMember(ConferenceMemberDataType member) {
		// A member whose onconid is already present replaces the old entry, so the member count
		// does not grow.
		this.datas.put(member.onconid, member);
	}

	/**
	 * 查询是否包含与会人员
	 */
	public boolean containsMemberByOnconid(String onconid) {
		if (this.datas.containsKey(onconid)) {
			return true;
		}
		return false;
	}

	/**
	 * 获得与会人员迭代器
	 */
	public Iterator<Map.Entry<String, ConferenceMemberDataType>> getIteratorOfMemberData() {
		// Returns a live iterator over the map. Changing the map other than through it.remove
		// while iterating makes the next call throw ConcurrentModificationException.
		return this.datas.entrySet().iterator();
	}

}
