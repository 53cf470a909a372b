package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * 一个行政区：编码、层级（国家、省、市、区县）和中文名称。
 */
public class AreaInfoData implements Serializable {

    private static final long serialVersionUID = 1L;

    public String areacode;

    public String level;

    public String name_zh_cn;
}
