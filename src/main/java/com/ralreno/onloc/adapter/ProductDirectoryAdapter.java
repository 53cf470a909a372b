package com.ralreno.onloc.adapter;

import java.util.ArrayList;

import android.content.Context;

import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.entry.ProductDirectoryBean;

/**
 * One level of the product catalogue: each row a group's name and how many products it holds.
 */
public class ProductDirectoryAdapter extends TextRowAdapter<ProductDirectoryBean> {

	public ProductDirectoryAdapter(Context context, ArrayList<ProductDirectoryBean> list) {
		super(context, list, android.R.layout.simple_list_item_2);
	}

	/** Swaps in a new list by reference; call notifyDataSetChanged to redraw. */
	public void setmList(ArrayList<ProductDirectoryBean> list) {
		this.mList = list;
	}

	@Override
	protected CharSequence text1(ProductDirectoryBean bean) {
		return bean.getProduct_groupname();
	}

	@Override
	protected CharSequence text2(ProductDirectoryBean bean) {
		String count = bean.getProduct_productcount();
		return StringUtil.isNull(count) ? "" : "(" + count + ")";
	}
}
