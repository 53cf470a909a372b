package com.ralreno.onloc.entry;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 信息采集模板字段列表（以 JSON 存入本地与上传）。
 */
public class InfoJsonBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<ExtInfoCollect> infoTemplateList;

	public ArrayList<ExtInfoCollect> getInfoTemplateList() {
		return infoTemplateList;
	}

	public void setInfoTemplateList(ArrayList<ExtInfoCollect> infoTemplateList) {
		this.infoTemplateList = infoTemplateList;
	}
}
