/*
 * Serializable summary of a scanned NFC tag, including raw atqa bytes and the sak value.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

public class NFCCardMainData implements Serializable {

	private static final long serialVersionUID = 8423289728022285765L;

	public String uid;
	public String vendorID;
	public String productName;
	public String supportTech;
	public byte[] atqa;
	public short sak;
}
