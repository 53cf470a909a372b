/*
 * Serializable record of one NFC payload with its protocol, type and content.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

public class NFCCardSubData implements Serializable {

	private static final long serialVersionUID = 2904051239436128495L;

	public String protocol;
	public String type;
	public String content;

}
