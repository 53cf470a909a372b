package com.ralreno.onloc.entry;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图片地址列表（以 JSON 存入本地与上传）。
 */
public class InfoCollPicListJsonBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<InfoCollPicUrlJsonBean> picList;

	public ArrayList<InfoCollPicUrlJsonBean> getPicList() {
		return picList;
	}

	public void setPicList(ArrayList<InfoCollPicUrlJsonBean> picList) {
		this.picList = picList;
	}
}
