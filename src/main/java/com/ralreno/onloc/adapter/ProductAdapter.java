/*
 * Feeds a list view with one row per product bean, showing its name, its id and a fixed text in
 * the third field. The list is held by reference, and getCount, getItem and getView all read
 * whatever list is current. setmList only replaces that reference, so the caller must call
 * notifyDataSetChanged itself. Rows are recycled: a newly inflated row stores its child views in a
 * holder tag, and later reuses read that tag instead of looking the views up again.
 */
package com.ralreno.onloc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.RoundAngleImageView;
import com.ralreno.onloc.entry.ProductDirectorytoProductBean;

import java.util.ArrayList;

public class ProductAdapter  extends BaseAdapter{
    /*
     * 成员变量
     */
    Context mContext;
    ArrayList<ProductDirectorytoProductBean> mList;
    /**
     * Shared across getView calls, so it only ever holds the bean of the row bound most recently.
     */
    ProductDirectorytoProductBean productdirData;
    public ArrayList<ProductDirectorytoProductBean> getmList() {
		return mList;
	}
	public void setmList(ArrayList<ProductDirectorytoProductBean> mList) {
		this.mList = mList;
	}
	/*
     * 构造函数
     */
    public ProductAdapter(Context mContext, ArrayList<ProductDirectorytoProductBean> mList) {
        super();
        this.mContext   = mContext;
        this.mList      = mList;
    }

    /*
     * 返回单项
     */
    @Override
    public Object getItem(int position) {
        // Positions come from the list view and stay within 0..getCount()-1 while the list is
        // unchanged; an index out of that range throws from ArrayList.get.
        return mList.get(position);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so an item's id changes if the list is reordered.
        return position;
    }

    /*
     * 返回项目总数
     */
    @Override
    public int getCount() {
        // The count follows the list's size at call time, so an empty list shows no rows.
        return mList.size();
    }

    /*
     * (non-Javadoc)
     * 返回指定的视图
     * @see android.widget.Adapter#getView(int, android.view.View,android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        /*
         * 如果还没有创建视图，或需要重新绘图
         */
        if (convertView == null) {
            // 填充LAYOUT
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.w_product_item, null);

            final RoundAngleImageView product_head = (RoundAngleImageView) convertView
                    .findViewById(R.id.product_head);
            TextView product_name = (TextView) convertView
                    .findViewById(R.id.product_name);
            TextView product_id = (TextView) convertView
                    .findViewById(R.id.product_id);
            TextView product_other = (TextView) convertView
                    .findViewById(R.id.product_other);

            // The holder keeps the looked-up child views, so recycled rows skip the findViewById
            // calls.
            holder = new ViewHolder();
            holder.product_head = product_head;
            holder.product_name = product_name;
            holder.product_id = product_id;
            holder.product_other = product_other;
            // The else branch depends on this tag, because it casts a recycled convertView's tag
            // back to ViewHolder.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        /*
         * 获得项目内容
         */
        productdirData = mList.get(position);
        String productname = productdirData.getProductname();
        String productid = productdirData.getProductid();
        
        // Every text field is overwritten on each bind, so a recycled row never shows text from
        // the item it held before.
        holder.product_name.setText(productname);
        holder.product_id.setText(productid);
        // This field shows the same fixed string for every product.
        holder.product_other.setText("无");

        return convertView;
    }


    /**
     * Being static, the holder keeps no reference to the adapter that created it.
     */
    static class ViewHolder {
        RoundAngleImageView product_head;
        TextView product_name;
        TextView product_id;
        TextView product_other;
    }
     
}
