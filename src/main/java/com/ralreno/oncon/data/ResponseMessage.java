/*
 * The constructor parses a fixed-layout packet: a 4-digit length that must equal the GBK byte
 * count, then command, request id, version, an IMEI length and the IMEI right-aligned before index
 * 44. Any remainder is split into TLV records. On a length mismatch or parse error, fields not yet
 * reached stay null.
 */
package com.ralreno.oncon.data;

import java.util.ArrayList;
import java.util.List;

/**
	* 移动代收协议返回消息
*/
public class ResponseMessage {
	//包长度
	public int length;
	//命令码
	public String commandId;
	//应用消息ID
	public String reqId;
	//版本号
	public String version;
	//IMEI/ICCID
	public String imei;
	//TLV
	public List<TlvBean> list = new ArrayList<TlvBean>();
	
	public ResponseMessage(String response){
		//解包LENGTH
		try {
			length=Integer.parseInt(response.substring(0, 4));
			if(length!=response.getBytes("GBK").length){
				//长度解析出错
				return;
			}
			commandId=response.substring(4, 8);
			reqId=response.substring(8, 18);
			version=response.substring(18, 20);
			//解包imei
			int imeiLength=Integer.parseInt(response.substring(20, 24));
			imei=response.substring(44-imeiLength,44);
	    	//可变长协议应用数据
	    	if(44<response.length()){
	    		String data=response.substring(44);
	    		toTlvBean(data);
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads a 4-char tag and a 4-digit length counted in chars, takes that many chars as the
	 * value, and recurses on the rest. Example: "0001000312300020002ab" gives tag 0001 with value
	 * "123", then tag 0002 with value "ab".
	 */
	public void toTlvBean(String tlv){
		String tag=tlv.substring(0, 4);
		String length=tlv.substring(4, 8);
		String value=tlv.substring(8, Integer.parseInt(length)+8);
		TlvBean bean=new TlvBean();
		bean.length=length;
		bean.tag=tag;
		bean.value=value;
		list.add(bean);
		if((Integer.parseInt(length)+8)<tlv.length())
			toTlvBean(tlv.substring(Integer.parseInt(length)+8));
	}
}
