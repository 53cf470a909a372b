package com.ralreno.onloc.net.udp;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig2;

/**
 * 外勤平台经消息通道下发的指令：serialNumber 为协议包（4 位包长、4 位命令码、10 位消息 ID、
 * 2 位版本、4 位 IMEI 长度、IMEI 右对齐至第 44 位，其后为 TLV 数据），content 为提示文字。
 * 包长与 GBK 字节数不符或格式不对时，命令码为 null、TLV 列表为空。
 */
public class ResponseMessage {

	private static final int HEADER_LENGTH = 44;

	private String commandId;
	private final String content;
	private final List<TlvBean> list = new ArrayList<TlvBean>();

	public ResponseMessage(String serialNumber, String content) {
		this.content = content;
		try {
			int length = Integer.parseInt(serialNumber.substring(0, 4));
			if (length != serialNumber.getBytes("GBK").length) {
				return;
			}
			commandId = serialNumber.substring(4, 8);
			String tlv = serialNumber.substring(HEADER_LENGTH);
			while (tlv.length() >= 8) {
				int valueLength = Integer.parseInt(tlv.substring(4, 8));
				list.add(new TlvBean(tlv.substring(0, 4), tlv.substring(8, 8 + valueLength)));
				tlv = tlv.substring(8 + valueLength);
			}
		} catch (Exception e) {
			Log.e(AppConfig2.logTag, "指令解析失败：" + serialNumber, e);
		}
	}

	public String getCommandId() {
		return commandId;
	}

	public String getContent() {
		return content;
	}

	public List<TlvBean> getList() {
		return list;
	}
}
