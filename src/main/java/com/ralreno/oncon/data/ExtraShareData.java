/*
 * Serializable bundle describing what to share: picture URLs, article URL, title, brief, mime
 * type, file and video paths, the ShareSheet in use and the result code.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.ShareSheet;

public class ExtraShareData implements Serializable {

    public ArrayList<String> picUrls;

    public ShareSheet sharePopupWindow;

    //0: 完成分享 ，-1：分享失败， -2：取消分享
    public int result;//0:完成分享	-1：分享失败		-2：取消分享

    public String content_url;//分享文章时需要使用

    public String title;//分享文章的标题

    public String brief;//摘要

    public String mimeType;//类型 1为link
    
    public String filePath; 
    
	public String videoPath;
	public String videoAlbum;

    /**
     * Starts false; nothing in this class changes it.
     */
    public boolean original_isSelected = false;

    public ExtraShareData() {

    }
}
