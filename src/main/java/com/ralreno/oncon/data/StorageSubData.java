package com.ralreno.oncon.data;

/**
 * 一项云备份：名称、占用（KB）、备份时间和排序。
 */
public class StorageSubData {

    public String name;

    public int space_used;

    public String backup_time;

    public String order_by;
}
