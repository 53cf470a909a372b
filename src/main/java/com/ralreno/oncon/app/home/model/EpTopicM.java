package com.ralreno.oncon.app.home.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 首页资讯：标题、浏览数、封面、详情地址和分类名。
 */
public class EpTopicM implements Serializable {

    @Expose
    @SerializedName("title")
    public String topicTitle;

    @Expose
    @SerializedName("browseCount")
    public int browseCount;

    @Expose
    @SerializedName("coverUrl")
    public String coverUrl;

    @Expose
    @SerializedName("topicUrl")
    public String topicUrl;

    @Expose
    @SerializedName("typeName")
    public String typeName;
}
