package com.ralreno.oncon.app.home.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 首页轮播广告：图片、点击地址和打开方式（1 网页，2 Weex 页面）。
 */
public class EpAdM implements Serializable {

    @Expose
    @SerializedName("id")
    public String adId;

    @Expose
    @SerializedName("imageUrl")
    public String imageUrl;

    @Expose
    @SerializedName("url")
    public String adUrl;

    @Expose
    @SerializedName("type")
    public int adType;
}
