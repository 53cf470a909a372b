package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * One frequent contact, as the server lists it and as TopContactHelper stores it. The *_times
 * fields count calls, chats, mails and all communications; update_time is the server's date-time
 * text, upd_time the epoch milliseconds (as text) of the local save.
 */
public class TopContactData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String contact_name;
	public String contact_mobile;
	public String contact_desc;
	public String header_img;
	public String call_times;
	public String p2p_times;
	public String email_times;
	public String communication_times;
	public String update_time;
	public String upd_time;
	/** Whether the list row shows the description in full; screen state only. */
	public transient boolean isExpand;
}
