/*
 * Work-location entry whose ID is cut to a prefix chosen by its level.
 */
package com.ralreno.oncon.data;

/**
 * 工作地点实体
 */
public class LocInfoData {
    public static final String TYPE_PROVINCE = "province";//省
    public static final String TYPE_CITY = "city";//市
    public static final String TYPE_DISTRICT = "district";//区/县
    public String locName;//名称
    public String ID;//id：省/市/区均有，用于市、区的搜索
    public String type;//种类：province/city/district
    public LocInfoData(String name,String id,String type){
        locName = name;
        this.type = type;
        //province、city、district对应不同分组
        if(TYPE_CITY.equals(type)){
            // A city keeps the first four characters and a province the first two; a district or
            // unknown type leaves ID null, and an id shorter than the cut makes substring throw.
            ID = id.substring(0,4);
        }else if(TYPE_PROVINCE.equals(type)){
            ID = id.substring(0,2);
        }
    }
}
