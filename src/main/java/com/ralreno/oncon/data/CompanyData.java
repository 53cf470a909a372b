/*
 * Serializable record of one enterprise a user belongs to: codes and names, primary and audit
 * flags, role strings, a UI selection flag, and string constants for the admin function keys.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

public class CompanyData implements Serializable {


    public static final String TREE_ADMIN = "tree_admin";//管理组织机构
    public static final String EMAIL_ADMIN = "email_admin";//企业邮箱
    public static final String CUSTOMER_ADMIN = "customer_admin";//客户管理
    public static final String SURVEY_ADMIN = "survey_admin";//调查管理
    public static final String EIP_ADMIN = "eip_admin";//内容管理
    public static final String CLUSTER_ADMIN = "cluster_admin";//群组管理
    public static final String HRS_ADMIN = "hrs_admin";//HRS服务后台
    public static final String ORDERS_ADMIN = "orders_admin";//订单服务
    /**
     * _id is a long rather than a string like the codes, and stays 0 until set.
     */
    public long _id;
    //企业编码
    public String enterCode;
    //企业名字
    public String enterName;
    //企业简称
    public String enterAlias;
    //企业英文名
    public String enterEnname;
    public String isprimary;
    public String auditStatus;
    public String role;

    /**
     * Starts false; as an ordinary field it is also written out by Java serialization along with
     * the data fields.
     */
    public boolean isSelect = false;

    public String eip_role;

    public CompanyData() {

    }

}
