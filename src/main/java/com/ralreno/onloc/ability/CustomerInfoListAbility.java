/*
 * Reads customer rows from the customer adapter and turns them into view items: list entries for
 * all customers, one entry looked up by phone number, or JobPlanInfo objects that also carry the
 * customer id and coordinates. All three read the same column positions: 0 as tag id, 1 as title
 * or name, 2 as right text or phone, 4 as photo bytes, 5 as a highlight flag, 6 as tag number, 7
 * as special tag and 8 as info or company. fetchAllData and fetchDataByPhoneNo must therefore
 * return columns in that order. initDatabase must run first.
 */
package com.ralreno.onloc.ability;

import android.database.Cursor;

import com.ralreno.oncon.R;
import com.ralreno.onloc.activity.BaseActivity;
import com.ralreno.onloc.adapter.entry.CommonListItemEntry;
import com.ralreno.onloc.common.util.ImageUtil;
import com.ralreno.onloc.database.CustomerInfoDbAdapter;
import com.ralreno.onloc.database.DatabaseMan;
import com.ralreno.onloc.entry.JobPlanInfo;

import java.util.ArrayList;

/**
 * 客户列表页面数据交互类
 */
public class CustomerInfoListAbility extends BaseAbility {

    private CustomerInfoDbAdapter dbAdapter;

    public CustomerInfoListAbility(BaseActivity activity) {
        super(activity);
    }

    /**
     * 初始化数据库方法.
     */
    @Override
    public void initDatabase() {
        dbAdapter = (CustomerInfoDbAdapter) DatabaseMan.getInstance(mActivity).getDbAdapter(
                "CustomerInfoDbAdapter");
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
     * Returns an empty list when there are no rows. Without photo bytes in column 4 the default
     * customer icon is used, and a "1" in column 5 selects the highlighted background.
     */
    public ArrayList<CommonListItemEntry> findCustomerList() {
        Cursor cursor = dbAdapter.fetchAllData();
        ArrayList<CommonListItemEntry> arr = new ArrayList<CommonListItemEntry>();
        if (cursor.moveToFirst()) {
            int itemcount = cursor.getCount();
            for (int i = 0; i < itemcount; i++) {
                cursor.moveToPosition(i);
                CommonListItemEntry entry = new CommonListItemEntry();
                if (cursor.getBlob(4) != null) {
                    entry.setBitmap(ImageUtil.bytesToBimap(cursor.getBlob(4)));
                } else {
                    entry.setIconResId(R.drawable.w_ic_cus_list);
                }
                entry.setInfo(cursor.getString(8));
                entry.setRightText(cursor.getString(2));
                entry.setTitle(cursor.getString(1));
                entry.setTagId(cursor.getInt(0));
                if ("1".equals(cursor.getString(5))) {
                    entry.setBgResId(R.drawable.w_cust_list_item_bg1);
                }
                entry.setTagNumber(cursor.getString(6));
                entry.setSpecialTag(cursor.getString(7));
                arr.add(entry);
            }
        }
        cursor.close();
        return arr;
    }

    /**
     * Always returns an entry: when no row matches the number, it is a fresh CommonListItemEntry
     * with nothing set, so callers cannot test for null. Only the first matching row is used.
     */
    public CommonListItemEntry findCustomerInfoByCustPhoneNo(String CustPhoneNo) {
        CommonListItemEntry entry = new CommonListItemEntry();
        Cursor cursor = dbAdapter.fetchDataByPhoneNo(CustPhoneNo);
        if (cursor.moveToFirst()) {
            if (cursor.getBlob(4) != null) {
                entry.setBitmap(ImageUtil.bytesToBimap(cursor.getBlob(4)));
            } else {
                entry.setIconResId(R.drawable.w_ic_cus_list);
            }
            entry.setInfo(cursor.getString(8));
            entry.setRightText(cursor.getString(2));
            entry.setTitle(cursor.getString(1));
            entry.setTagId(cursor.getInt(0));
            if ("1".equals(cursor.getString(5))) {
                entry.setBgResId(R.drawable.w_cust_list_item_bg1);
            }
            entry.setTagNumber(cursor.getString(6));
            entry.setSpecialTag(cursor.getString(7));
        }
        cursor.close();
        return entry;
    }

    /**
     * 查询客户列表并转换为工作计划信息集合
     */
    public ArrayList<JobPlanInfo> findCustomerListToJobPlanInfo() {
        // Same mapping as findCustomerList, plus column 9 as the customer id and columns 10 and 11
        // as longitude and latitude.
        Cursor cursor = dbAdapter.fetchAllData();
        ArrayList<JobPlanInfo> arr = new ArrayList<JobPlanInfo>();
        if (cursor.moveToFirst()) {
            int itemcount = cursor.getCount();
            for (int i = 0; i < itemcount; i++) {
                cursor.moveToPosition(i);
                JobPlanInfo jobplanInfo = new JobPlanInfo();
                if (cursor.getBlob(4) != null) {
                    jobplanInfo.setBitmap(ImageUtil.bytesToBimap(cursor.getBlob(4)));
                } else {
                    jobplanInfo.setIconResId(R.drawable.w_ic_cus_list);
                }
                jobplanInfo.setCustomer_complay(cursor.getString(8));
                jobplanInfo.setCustomer_tel(cursor.getString(2));
                jobplanInfo.setCustomer_name(cursor.getString(1));
                jobplanInfo.setTagId(cursor.getInt(0));
                // 客户唯一ID
                jobplanInfo.setCustomerId(cursor.getString(9));
                jobplanInfo.setLongitude(cursor.getString(10));
                jobplanInfo.setLatitude(cursor.getString(11));
                if ("1".equals(cursor.getString(5))) {
                    jobplanInfo.setBgResId(R.drawable.w_cust_list_item_bg1);
                }
                jobplanInfo.setTagNumber(cursor.getString(6));
                jobplanInfo.setSpecialTag(cursor.getString(7));
                arr.add(jobplanInfo);
            }
        }
        cursor.close();
        return arr;
    }

}
