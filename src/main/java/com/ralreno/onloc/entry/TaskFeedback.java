/*
 * Holds one feedback record for a task as plain mutable fields with paired getters and setters,
 * and nothing here checks or converts the values. Status codes, coordinates and times are all kept
 * as strings. Pictures come in three numbered slots, each with a String, a path and a byte array,
 * which the class never keeps in step with one another. clone() gives a field-by-field copy, so
 * arrays and nested beans end up shared between copies.
 */
package com.ralreno.onloc.entry;

import android.util.Log;

import unnamed.AppConfig;

/**
 * Implementing Cloneable is what lets clone() below call Object.clone without it throwing
 * CloneNotSupportedException.
 */
public class TaskFeedback implements Cloneable{

    /**
     * Status codes are String constants "1" to "4", so compare them with equals, not ==.
     */
    public static final String TASK_FEEDBACK_STATUS_FIN = "1";//任务完成 
    public static final String TASK_FEEDBACK_STATUS_ERR = "2";//异常
    public static final String TASK_FEEDBACK_STATUS_STOP = "3";//已终止
    public static final String TASK_FEEDBACK_STATUS_ACC = "4";//接收任务
  
    
    private String id;
    private String taskFeedNumber;//任务反馈单号
    private String missionId;//任务id
    private String customerId;//客户id
    private String ack_time;//反馈时间
    /**
     * The accessors keep this spelling (getAck_stautus/setAck_stautus), so any code reaching the
     * field through them must use it as well.
     */
    private String ack_stautus;//反馈状态
    private String ack_longitude;//反馈经度
    private String ack_latitude;//反馈纬度
    private String ack_content;//反馈内容
    private String ack_pic;//反馈图片
    private String ack_pic1;
    private String ack_pic2;
    
    
    private String custName;//客户名称
    private String custPost;//客户职位
    private String picaPath;//图片路径  
    private String picaPath1;//图片路径  
    private String picaPath2;//图片路径  
    private String content;
    /**
     * The three byte arrays are stored and returned by reference, so a caller that changes an
     * array after set or get changes this record too.
     */
    private byte[] pica;
    private byte[] pica1;
    private byte[] pica2;
    /**
     * A second longitude/latitude pair, separate from ack_longitude and ack_latitude; setting one
     * pair leaves the other untouched.
     */
    private String taskFeedLongitude;//经度
    private String taskFeedLatitude;//纬度
    
    /**
     * Nested beans are held by reference, and clone() does not copy them, so an original and its
     * clone share the same instances.
     */
    private InfoCollPicListJsonBean picList;
    
    private InfoJsonBean infoTemplateList;

    public InfoJsonBean getInfoTemplateList() {
        return infoTemplateList;
    }

    public void setInfoTemplateList(InfoJsonBean infoTemplateList) {
        this.infoTemplateList = infoTemplateList;
    }

    public InfoCollPicListJsonBean getPicList() {
        return picList;
    }

    public void setPicList(InfoCollPicListJsonBean picList) {
        this.picList = picList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTaskFeedNumber() {
        return taskFeedNumber;
    }

    public void setTaskFeedNumber(String taskFeedNumber) {
        this.taskFeedNumber = taskFeedNumber;
    }

    public String getMissionId() {
        return missionId;
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getAck_time() {
        return ack_time;
    }

    public void setAck_time(String ack_time) {
        this.ack_time = ack_time;
    }

    public String getAck_stautus() {
        return ack_stautus;
    }

    public void setAck_stautus(String ack_stautus) {
        this.ack_stautus = ack_stautus;
    }

    public String getAck_longitude() {
        return ack_longitude;
    }

    public void setAck_longitude(String ack_longitude) {
        this.ack_longitude = ack_longitude;
    }

    public String getAck_latitude() {
        return ack_latitude;
    }

    public void setAck_latitude(String ack_latitude) {
        this.ack_latitude = ack_latitude;
    }

    public String getAck_content() {
        return ack_content;
    }

    public void setAck_content(String ack_content) {
        this.ack_content = ack_content;
    }

    public byte[] getPica() {
        return pica;
    }

    public void setPica(byte[] pica) {
        this.pica = pica;
    }

    public String getAck_pic() {
        return ack_pic;
    }

    public void setAck_pic(String ack_pic) {
        this.ack_pic = ack_pic;
    }

    public String getTaskFeedLongitude() {
        return taskFeedLongitude;
    }

    public void setTaskFeedLongitude(String taskFeedLongitude) {
        this.taskFeedLongitude = taskFeedLongitude;
    }

    public String getTaskFeedLatitude() {
        return taskFeedLatitude;
    }

    public void setTaskFeedLatitude(String taskFeedLatitude) {
        this.taskFeedLatitude = taskFeedLatitude;
    }

    /**
     * Object.clone copies every field directly: Strings, the byte arrays and both beans become
     * shared references, not new copies.
     */
    @Override
    public Object clone() {
        TaskFeedback o = null;
        try {
            o = (TaskFeedback) super.clone();
        } catch (CloneNotSupportedException e) {
            // Because the class implements Cloneable this branch is not normally reached; if it
            // were, the error would be logged and null returned.
            Log.e(AppConfig.logTag, e.getMessage(), e);
        }
        return o;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getCustPost() {
        return custPost;
    }

    public void setCustPost(String custPost) {
        this.custPost = custPost;
    }

    public String getPicaPath() {
        return picaPath;
    }

    public void setPicaPath(String picaPath) {
        this.picaPath = picaPath;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public byte[] getPica1() {
        return pica1;
    }

    public void setPica1(byte[] pica1) {
        this.pica1 = pica1;
    }

    public byte[] getPica2() {
        return pica2;
    }

    public void setPica2(byte[] pica2) {
        this.pica2 = pica2;
    }

    public String getPicaPath1() {
        return picaPath1;
    }

    public void setPicaPath1(String picaPath1) {
        this.picaPath1 = picaPath1;
    }

    public String getPicaPath2() {
        return picaPath2;
    }

    public void setPicaPath2(String picaPath2) {
        this.picaPath2 = picaPath2;
    }

    public String getAck_pic1() {
        return ack_pic1;
    }

    public void setAck_pic1(String ack_pic1) {
        this.ack_pic1 = ack_pic1;
    }

    public String getAck_pic2() {
        return ack_pic2;
    }

    public void setAck_pic2(String ack_pic2) {
        this.ack_pic2 = ack_pic2;
    }
    
    
}
