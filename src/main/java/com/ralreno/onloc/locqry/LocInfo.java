/*
 * Holds one employee's location fix and turns it into map markers for clustering with either the
 * Baidu or the Google map library. MapLocator.mapType decides which library's LatLng and bitmap
 * descriptor types are built, so values come back as Object and callers must cast them to the
 * active library's types. Marker images are built on first request from inflated TextViews or a
 * drawable, then cached in the transient bd and bdBig fields. Text helpers turn the coded type
 * fields into localized descriptions.
 */
package com.ralreno.onloc.locqry;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.model.LatLng;
import com.google.maps.android.ui.IconGenerator;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.locqry.data.MemberData;

import java.io.Serializable;

import unnamed.MapLocator;

/**
 * Implements both libraries' ClusterItem interfaces, so the same object can be fed to either
 * clustering map.
 */
public class LocInfo implements ClusterItem, com.google.maps.android.clustering.ClusterItem, Serializable {

    //定位信息
    public String locationType;//定位类型
    public String locationTime;//定位时间
    public String locationNextTime;

    //详细信息
    public String positionType;//定位类型
    public String formattedAddress;//定位格式化地址
    public String poiName;
    public String stayMinute;//停留分钟

    //人员坐标
    public String empId;//员工ID
    public String empMobileNo;//手机号码
    public String empName;//员工姓名

    public String errorDesc;//错误描述

    public String onlineStatus;//是否在线

    public double latitude; //纬度
    public double longitude; // 经度

    public int type = 0;//0 = 头像标记, 1 = 序号标记, 其他 = 默认图标, 默认是0
    /**
     * Zero-based; numbered markers display index + 1, so index 0 shows "1".
     */
    public int index = 0;
    public int count = 0;
    /**
     * Cached normal marker, shared by getBitmapDescriptor and getBitmapDescriptorOnMove. Because
     * it is transient, a deserialized copy starts with null and rebuilds it on first use.
     */
    public transient Object bd;
    /**
     * Cached marker for the clicked state; it is filled separately from bd.
     */
    public transient Object bdBig;

    /**
     * This is created once for each LocInfo and is needed for the Google path. It is transient, so
     * Java serialization skips it and it is made again when needed.
     */
    private transient IconGenerator mIconGenerator = new IconGenerator(MyApplication.getInstance());

    @Override
    public Object getPosition() {
        // MapLocator.mapType must be non-null here. Any value other than the two known strings
        // yields null.
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")){
            return new LatLng(latitude,longitude);
        } else if(MapLocator.mapType.equals("MAP_TYPE_GOOGLE")){
            return new com.google.android.gms.maps.model.LatLng(latitude,longitude);
        }
        return null;
    }

    @Override
    public Object getBitmapDescriptor() {
        // Once cached, the marker no longer follows later changes to type, index or empName unless
        // bd is reset to null.
        if(bd != null){
            return bd;
        }
        if(type == 0){
            bd = createBitmapDescriptor(createMarkerHead());
            return bd;
        } else if(type == 1){
            TextView view = createMarkerLog();
            // For example, index 2 gives the label "3".
            view.setText(""+(index+1));
            bd = createBitmapDescriptor(view);
            return bd;
        } else {
            bd = createBitmapDescriptor(R.drawable.icon_gcoding);
            return bd;
        }
    }

    /**
     * Works like getBitmapDescriptor, but the head variant comes from createMarkerHeadMove. Since
     * both methods share bd, whichever runs first decides the cached image.
     */
    public Object getBitmapDescriptorOnMove() {
        if(bd != null){
            return bd;
        }
        if(type == 0){
            bd = createBitmapDescriptor(createMarkerHeadMove());
            return bd;
        } else if(type == 1){
            TextView view = createMarkerLog();
            view.setText(""+(index+1));
            bd = createBitmapDescriptor(view);
            return bd;
        } else {
            bd = createBitmapDescriptor(R.drawable.icon_gcoding);
            return bd;
        }
    }

    @Override
    public Object getBitmapDescriptorOnClick() {
        if(bdBig != null){
            return bdBig;
        }
        if(type == 0){
            TextView markerHead = createMarkerHead();
            // Marks the view selected before rendering, so any state-dependent drawable in the
            // layout is captured in its selected form.
            markerHead.setSelected(true);
            bdBig = createBitmapDescriptor(markerHead);
            return bdBig;
        } else if(type == 1){
            // Numbered markers reuse the normal image for the clicked state, building it first if
            // needed.
            if(bd == null){
                getBitmapDescriptor();
            }
            bdBig = bd;
            return bdBig;
        } else {
            bdBig = createBitmapDescriptor(R.drawable.icon_gcoding);
            return bdBig;
        }
    }

    /** A customized marker with user Head icons */
    public TextView createMarkerHead() {
        final TextView mImageView;
        final String mText;
        mImageView = (TextView) LayoutInflater.from(MyApplication.getInstance()).inflate(
                R.layout.w_locqry_marker_head, null);
        mText = getShowName();
        mImageView.setText(mText);
        return mImageView;
    }

    /** A customized log icon with user tracing log */
    public TextView createMarkerLog() {
        final TextView mImageView;
        final String mText;
        mImageView = (TextView) LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.w_locqry_marker_log, null);
        mText = getShowName();
        mImageView.setText(mText);
        return mImageView;
    }

    public TextView createMarkerHeadMove() {
        TextView markerHead = createMarkerHead();
        return markerHead;
    }

    /**
     * Maps locationType codes "1" and "2" and positionType codes "1" to "7" to string resources;
     * any other code becomes an empty string. Returns "" when locationTime is empty; otherwise it
     * formats time, location type and position type into loc_info_desc.
     */
    public String getLocDesc(){
        String locationTypeDesc = "";
        String positionTypeDesc = "";
        if("1".equals(locationType)){
            locationTypeDesc = MyApplication.getInstance().getResources().getString(R.string.location_type1);
        } else if("2".equals(locationType)){
            locationTypeDesc = MyApplication.getInstance().getResources().getString(R.string.location_type2);
        }

        if("1".equals(positionType)){
            positionTypeDesc = MyApplication.getInstance().getResources().getString(R.string.position_type1);
        } else if("2".equals(positionType)){
            positionTypeDesc = MyApplication.getInstance().getResources().getString(R.string.position_type2);
        } else if("3".equals(positionType)){
            positionTypeDesc = MyApplication.getInstance().getResources().getString(R.string.position_type3);
        } else if("4".equals(positionType)){
            positionTypeDesc = MyApplication.getInstance().getResources().getString(R.string.position_type4);
        } else if("5".equals(positionType)){
            positionTypeDesc = MyApplication.getInstance().getResources().getString(R.string.position_type5);
        } else if("6".equals(positionType)){
            positionTypeDesc = MyApplication.getInstance().getResources().getString(R.string.position_type6);
        } else if("7".equals(positionType)){
            positionTypeDesc = MyApplication.getInstance().getResources().getString(R.string.position_type7);
        }
        if(TextUtils.isEmpty(locationTime)){
            return "";
        } else {
            return MyApplication.getInstance().getResources().getString(R.string.loc_info_desc,
                    locationTime,locationTypeDesc,positionTypeDesc);
        }
    }

    /**
     * Unlike getLocDesc, there is no empty check here. The address and position type are formatted
     * into loc_info_descs, and a null formattedAddress is passed straight to the format.
     */
    public String getLocSDesc(){
        String positionTypeDesc = "";
        if("1".equals(positionType)){
            positionTypeDesc = MyApplication.getInstance().getResources().getString(R.string.position_type1);
        } else if("2".equals(positionType)){
            positionTypeDesc = MyApplication.getInstance().getResources().getString(R.string.position_type2);
        } else if("3".equals(positionType)){
            positionTypeDesc = MyApplication.getInstance().getResources().getString(R.string.position_type3);
        } else if("4".equals(positionType)){
            positionTypeDesc = MyApplication.getInstance().getResources().getString(R.string.position_type4);
        } else if("5".equals(positionType)){
            positionTypeDesc = MyApplication.getInstance().getResources().getString(R.string.position_type5);
        } else if("6".equals(positionType)){
            positionTypeDesc = MyApplication.getInstance().getResources().getString(R.string.position_type6);
        } else if("7".equals(positionType)){
            positionTypeDesc = MyApplication.getInstance().getResources().getString(R.string.position_type7);
        }
        return MyApplication.getInstance().getResources().getString(R.string.loc_info_descs,
                formattedAddress,positionTypeDesc);
    }

    public String getShowName(){
        return MemberData.getShowName(empName);
    }

    /**
     * The Baidu path renders the view directly. The Google path renders it through IconGenerator
     * with the background cleared, so only the view's own drawing appears. Any other map type
     * returns null.
     */
    private Object createBitmapDescriptor(View view) {
        Object bd = null;
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")){
            bd = BitmapDescriptorFactory.fromView(view);
        } else if(MapLocator.mapType.equals("MAP_TYPE_GOOGLE")){
            // Java deserialization does not rerun field initializers for transient fields, so the
            // generator is rebuilt here if it is missing.
            if(mIconGenerator == null){
                mIconGenerator = new IconGenerator(MyApplication.getInstance());
            }
            mIconGenerator.setBackground(null);
            mIconGenerator.setContentView(view);
            bd = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap( mIconGenerator.makeIcon() );
        }
        return bd;
    }

    /**
     * Same map-type switch as the View overload, but loading a drawable resource; unknown map
     * types give null.
     */
    private Object createBitmapDescriptor(int drawable) {
        Object bd = null;
        if(MapLocator.mapType.equals("MAP_TYPE_BAIDU")){
            bd = BitmapDescriptorFactory.fromResource(drawable);
        } else if(MapLocator.mapType.equals("MAP_TYPE_GOOGLE")){
            bd = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(drawable);
        }
        return bd;
    }
}
