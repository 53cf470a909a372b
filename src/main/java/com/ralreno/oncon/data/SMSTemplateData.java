/*
 * Three plain strings with no defaults, so each is null until assigned.
 */
package com.ralreno.oncon.data;

public class SMSTemplateData {
	//模板文案
    public String text;
    //字段1：图片
    public String img;
    //字段2：图片地址
    public String href;
}
