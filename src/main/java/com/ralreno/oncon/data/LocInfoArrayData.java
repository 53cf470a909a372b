package com.ralreno.oncon.data;

import android.content.Context;

import java.util.ArrayList;

/**
 * 工作地点的省/市/区列表, read from the administrative areas of AreaInfoArrayData (area.json):
 * provinces of China, the cities of a province and the districts of a city.
 */
public class LocInfoArrayData {

    private static final String CHINA = "86";
    private static LocInfoArrayData instance;
    private final AreaInfoArrayData areas;

    private LocInfoArrayData(Context context) {
        areas = AreaInfoArrayData.getArrayData(context);
    }

    public static synchronized LocInfoArrayData getArrayData(Context context) {
        if (instance == null) {
            instance = new LocInfoArrayData(context);
        }
        return instance;
    }

    private static ArrayList<LocInfoData> toLocInfo(ArrayList<AreaInfoData> list, String type) {
        ArrayList<LocInfoData> result = new ArrayList<LocInfoData>();
        for (AreaInfoData area : list) {
            result.add(new LocInfoData(area.name_zh_cn, area.areacode, type));
        }
        return result;
    }

    public ArrayList<LocInfoData> getProvince() {
        return toLocInfo(areas.getProvince(CHINA), LocInfoData.TYPE_PROVINCE);
    }

    /** The cities of the province with this 2-digit ID. */
    public ArrayList<LocInfoData> getCity(String provinceId) {
        return toLocInfo(areas.getCity(provinceId), LocInfoData.TYPE_CITY);
    }

    /** The districts of the city with this 4-digit ID. */
    public ArrayList<LocInfoData> getDistrict(String cityId) {
        return toLocInfo(areas.getArea(cityId), LocInfoData.TYPE_DISTRICT);
    }
}
