package com.ralreno.oncon.data;

/**
 * Emoticon entry. isdefault and isclassImage are "0" or "1" strings, and extension_name defaults
 * to "png".
 */
public class GifFaceData {
    public String image_name = "";// 表情图片名称
    public String isdefault = "0";// 是否是默认表情图片
    public String image_des = "";// 表情图片描述
    public int text_ResourceID; // 表情文字描述
    public int image_ResourceID;// 表情图片
    public String class_name = "";// 表情所属类别名
    public String isclassImage = "0";// 是否是表情类别图标
    public String extension_name = "png";// 扩展名
    public String suburl = "";// 网络地址
    public boolean isSpec = false;// 特殊表情判定
    public boolean loadGifResult = false;// 记录gif是否可以加载，针对非默认表情
}
