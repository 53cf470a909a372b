package com.ralreno.oncon.api.core.sip.data;

/**
 * 一个未接来电：来电号码与来电时间（服务器下发的离线信息）。
 */
public class MissedCallInfo {

	public String caller;
	public String calltime;

	public MissedCallInfo(String caller, String calltime) {
		this.caller = caller;
		this.calltime = calltime;
	}
}
