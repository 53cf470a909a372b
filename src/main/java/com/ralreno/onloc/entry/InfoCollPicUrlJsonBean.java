/*
 * Holds one picture's url and type; the setters pass each value through StringUtil.repNull and the
 * getters return what was stored.
 */
package com.ralreno.onloc.entry;

import com.ralreno.onloc.common.util.StringUtil;

public class InfoCollPicUrlJsonBean {

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = StringUtil.repNull(url);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = StringUtil.repNull(type);
	}

	private String url;
	private String type;

}
