package com.ralreno.oncon.data;

import java.util.ArrayList;

/**
 * 云存储空间：总量、剩余（KB）和各项备份占用。
 */
public class StorageData {

    public int space_total;

    public int space_unused;

    public ArrayList<StorageSubData> subs = new ArrayList<StorageSubData>();
}
