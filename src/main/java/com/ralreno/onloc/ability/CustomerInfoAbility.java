/*
 * Builds the ordered list of detail rows shown for one customer from two queries on the customer
 * adapter: one base-info row and a set of extension rows. The base row yields a title tile with an
 * optional photo, then rows for post, company, telephone, address, an optional location, email,
 * province and trade. Each extension row then becomes a mobile, telephone or plain text row
 * according to its type. initDatabase must run before findCustomerById.
 */
package com.ralreno.onloc.ability;

import android.database.Cursor;

import com.ralreno.oncon.R;
import com.ralreno.onloc.activity.BaseActivity;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.adapter.entry.CustomerInfoTileEntry;
import com.ralreno.onloc.adapter.entry.MobilephoneInfoEntry;
import com.ralreno.onloc.adapter.entry.SimpleLocationViewEntry;
import com.ralreno.onloc.adapter.entry.SimpleTextViewEntry;
import com.ralreno.onloc.adapter.entry.TelephoneInfoEntry;
import com.ralreno.onloc.common.util.ImageUtil;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.database.CustomerInfoDbAdapter;
import com.ralreno.onloc.database.DatabaseMan;

import java.util.ArrayList;

/**
 * 客户详情能力类
 */
public class CustomerInfoAbility extends BaseAbility {
    /**
     * Set in initDatabase from the shared DatabaseMan instance.
     */
    private CustomerInfoDbAdapter dbAdapter;

    public CustomerInfoAbility(BaseActivity activity) {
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

    public ArrayList<BaseSelfControlInfoEntry> findCustomerById(int ID) {
        ArrayList<BaseSelfControlInfoEntry> arr = new ArrayList<BaseSelfControlInfoEntry>();
        Cursor cursor = dbAdapter.fetchCustBaseInfoById(ID);
        if (cursor.moveToFirst()) {
            // When the base row's first column is null, an empty list is returned at once and the
            // extension rows are never queried. When no base row exists at all, the list holds
            // only extension rows.
            if (cursor.isNull(0)) {
                return arr;
            }
            // Column 4 holds the photo bytes; without them the tile is built with a null image.
            if (cursor.getBlob(4) != null) {
                CustomerInfoTileEntry entry = new CustomerInfoTileEntry(cursor.getString(1),
                        cursor.getString(2), ImageUtil.bytesToBimap(cursor.getBlob(4)), mActivity);
                arr.add(entry);
            } else {
                CustomerInfoTileEntry entry = new CustomerInfoTileEntry(cursor.getString(1),
                        cursor.getString(2), null, mActivity);
                arr.add(entry);
            }
            arr.add(new SimpleTextViewEntry(mActivity.getString(R.string.w_post), cursor
                    .getString(3), mActivity));
            arr.add(new SimpleTextViewEntry(mActivity.getString(R.string.w_company), cursor
                    .getString(6), mActivity));
            arr.add(new TelephoneInfoEntry(mActivity.getString(R.string.telephone),
                    cursor.getString(7), mActivity));
            arr.add(new SimpleTextViewEntry(mActivity.getString(R.string.address),
                    cursor.getString(9), mActivity));
            // The location row is added only when column 12 or column 13 holds more than one
            // character, so a value of a single character counts as no location.
            if ((cursor.getString(12) != null && cursor.getString(12).length() >1)|| 
                    (cursor.getString(13) != null && cursor.getString(13).length() >1 )) {
                arr.add(new SimpleLocationViewEntry(mActivity.getString(R.string.w_location), cursor
                        .getString(12), cursor.getString(13), cursor.getString(1), mActivity));
            }

            arr.add(new SimpleTextViewEntry(mActivity.getString(R.string.w_email),
                    cursor.getString(8), mActivity, 3));
            arr.add(new SimpleTextViewEntry(mActivity.getString(R.string.province), cursor
                    .getString(18), mActivity));
            arr.add(new SimpleTextViewEntry(mActivity.getString(R.string.trade), cursor
                    .getString(19), mActivity));
        }
        cursor.close();

        Cursor cursorExtension = dbAdapter.fetchCustExtensionInfoById(ID);
        if (cursorExtension.moveToFirst()) {
            int itemcount = cursorExtension.getCount();
            // moveToFirst only checks that rows exist; each pass then moves to its row by
            // position.
            for (int i = 0; i < itemcount; i++) {
                cursorExtension.moveToPosition(i);
                // Extension column 2 is the type: "3" gives a mobile phone row, "4" a telephone
                // row, and anything else a plain text row. Column 1, passed through
                // StringUtil.toViewString, is the label, and column 3 is the value.
                String type = cursorExtension.getString(2);
                if ("3".equals(type)) {
                    MobilephoneInfoEntry entry = new MobilephoneInfoEntry(
                            StringUtil.toViewString(cursorExtension.getString(1)),
                            cursorExtension.getString(3), mActivity);
                    arr.add(entry);
                } else if ("4".equals(type)) {
                    TelephoneInfoEntry entry = new TelephoneInfoEntry(
                            StringUtil.toViewString(cursorExtension.getString(1)),
                            cursorExtension.getString(3), mActivity);
                    arr.add(entry);
                } else {
                    SimpleTextViewEntry entry = new SimpleTextViewEntry(
                            StringUtil.toViewString(cursorExtension.getString(1)),
                            cursorExtension.getString(3), mActivity);
                    arr.add(entry);
                }
            }
        }
        cursorExtension.close();
        return arr;
    }
}
