/*
 * Reads every announcement row from the announcement database adapter and turns each row into an
 * Announce object. initDatabase must run before getAll, because getAll uses the adapter field that
 * only initDatabase sets. The other lifecycle hooks do nothing.
 */
package com.ralreno.onloc.ability;

import android.database.Cursor;

import com.ralreno.onloc.activity.BaseActivity;
import com.ralreno.onloc.database.AnnounceDbAdapter;
import com.ralreno.onloc.database.DatabaseMan;
import com.ralreno.onloc.entry.Announce;

import java.util.ArrayList;

/**
 * 公告 能力类
 */
public class AnnounceAbility extends BaseAbility {
    /**
     * Looked up by name from the shared DatabaseMan instance in initDatabase, and null until then.
     */
    private AnnounceDbAdapter dbAdapter;

    public AnnounceAbility(BaseActivity activity) {
        super(activity);
    }

    /**
     * 初始化数据库方法.
     */
    @Override
    public void initDatabase() {
        dbAdapter = (AnnounceDbAdapter) DatabaseMan.getInstance(mActivity).getDbAdapter(
                "AnnounceDbAdapter");
    }

    /**
     * 初始化共享参数方法.
     */
    @Override
    public void initPreferences() {
    }

    /**
     * 资源释放方法.
     */
    @Override
    public void onDestroy() {
    }

    /**
     * 获取所有公告信息方法.
     */
    public ArrayList<Announce> getAll() {
        Cursor cursor = dbAdapter.fetchAll();
        int itemcount = cursor.getCount();
        ArrayList<Announce> annouceArray = new ArrayList<Announce>();
        // Columns are read by position, so positions 0 to 8 (number, start time, end time, title,
        // content, accessory name, accessory URL, local accessory URL, file type) must match the
        // column order of the fetchAll query. An empty cursor yields an empty list.
        for(int i = 0;i<itemcount;i++){                        
            cursor.moveToPosition(i);
            Announce annouce = new Announce();
            annouce.setNumber(cursor.getString(0));
            annouce.setStartTime(cursor.getString(1));//公告发布时间
            annouce.setEndTime(cursor.getString(2));
            annouce.setTitle(cursor.getString(3));
            annouce.setContent(cursor.getString(4));
            annouce.setAccessoryName(cursor.getString(5));
            annouce.setAccessoryUrl(cursor.getString(6));
            annouce.setAccessoryUrl_local(cursor.getString(7));
            annouce.setFileType(cursor.getString(8));
            annouceArray.add(annouce);
        }
        cursor.close();
        return annouceArray;
    }

}
