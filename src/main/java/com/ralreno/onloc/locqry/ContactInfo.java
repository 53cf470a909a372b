/*
 * Holds one contact's name, pinyin, mobile number and employee id, and gives the name to pinyin
 * indexing through PinyinIndexable.
 */
package com.ralreno.onloc.locqry;

import android.text.TextUtils;

import java.io.Serializable;

import unnamed.PinyinIndexable;

public class ContactInfo implements PinyinIndexable, Serializable{

    public String name;
    public String pinyin;
    public String mobile;
    public String empId;

    public ContactInfo() {

    }

    /**
     * Two contacts are equal when their mobile numbers match, whatever the other fields hold.
     * hashCode uses the same field, and both throw NullPointerException when this contact's mobile
     * is null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContactInfo that = (ContactInfo) o;

        if (!mobile.equals(that.mobile)) return false;
        return true;

    }

    @Override
    public int hashCode() {
        return mobile.hashCode();
    }

    /**
     * Names of up to two characters are shown whole, three or four give the last two, and longer
     * ones give the first two; ABCD gives CD and ABCDE gives AB.
     */
    public String getShowName() {
        if(!TextUtils.isEmpty(name)) {
            if(name.length() <= 2) {
                return name;
            } else if(name.length() <= 4) {
                return name.substring(name.length() - 2);
            } else {
                return name.substring(0, 2);
            }
        } else {
            return "";
        }
    }

    @Override
    public String getFieldIndexBy() {
        return name;
    }

    @Override
    public void setFieldIndexBy(String filedName) {
        this.name = filedName;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        this.pinyin = pinyin;
    }
}
