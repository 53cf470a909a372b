/*
 * Lists the products of one group and opens a detail screen for the tapped one. initAbility reads
 * groupid, groupname and groupcount from the intent and, when groupid is present, requests the
 * products with productGet through NetInterfaceWithUI. The reply callback stores the list in
 * memList and posts to mHandler, which either binds a ProductAdapter or shows the no-product text.
 * Tapping a row passes that product's productid, templateid and productname to
 * ProductDetailActivity.
 */
package com.ralreno.onloc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.onloc.adapter.ProductAdapter;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.entry.ProductDirectorytoProductBean;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.NetInterfaceWithUI;

import java.util.ArrayList;

import unnamed.RecentContactManager;

public class ProductActivity extends BaseActivity implements AdapterView.OnItemClickListener{


	private TextView productdirector_no_product;
	private TitleView product_title;
	private ProductAdapter productAapter;
	public static final int MESSAGE_SUCCESS = 0;
	private static final int MESSAGE_FAIL = 1;
	private ListView memListview;
	private ArrayList<ProductDirectorytoProductBean> memList;
	private String groupname = "";
	private String groupcount = "";
	@Override  
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.w_activity_product);
	}

	@Override
	public void initAbility() {
		Bundle b = getIntent().getExtras();
		String groupid = b.getString("groupid");
		groupname = b.getString("groupname");
		groupcount = b.getString("groupcount");
		// Without a groupid only a toast appears; no request is made and the list stays empty.
		if(groupid==null){
			this.toastToMessage(R.string.productdirector_no_product);
		}else{
			startRequestData(groupid);
		}
	}

	private void startRequestData(String groupid) {
		new NetInterfaceWithUI(this, new NetInterfaceWithUI.NetInterfaceListener() {

			@Override
			public void finish(
					NetInterfaceStatusDataStruct mRespondStatusDataStruct) {
				if ("1".equals(mRespondStatusDataStruct.getStatus())) {
					// memList is assigned before the message is posted, so the handler finds the
					// list already in place when it handles MESSAGE_SUCCESS.
					memList = (ArrayList<ProductDirectorytoProductBean>) mRespondStatusDataStruct.getObj();
					mHandler.sendEmptyMessage(MESSAGE_SUCCESS);
				} else {
					Message msg = new Message();
					msg.what = MESSAGE_FAIL;
					msg.obj = mRespondStatusDataStruct.getMessage();
					mHandler.sendMessage(msg);
				}
			}
		}).productGet(groupid);
	}

	@Override
	public void initViews() {
		product_title = (TitleView) findViewById(R.id.product_title);
		memListview = (ListView) findViewById(R.id.mem_listview);
		productdirector_no_product = (TextView) findViewById(R.id.productdirector_no_product);
		memListview.setOnItemClickListener(this);
		// The title shows the group name with its count in brackets, e.g. "Tools" and "12" give
		// "Tools[12]"; an empty name leaves the title from the layout.
		if(!StringUtil.isNull(groupname)){
			product_title.setTitle(groupname.concat("[").concat(groupcount).concat("]"));
		}
	}
	
	

	@Override
	public void setValues() {
		
	}

	@Override
	public void setListeners() {
		
	}

	@Override 
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SUCCESS:
				// A null list swaps the ListView for the no-product text; an empty but non-null
				// list still gets an adapter, just with no rows.
				if (memList != null) {
					productAapter = new ProductAdapter(ProductActivity.this, memList);
					memListview.setAdapter(productAapter);
					onRefresh();
				}else {
					memListview.setVisibility(View.GONE);
					productdirector_no_product.setVisibility(View.VISIBLE);
				}
				break;
			case MESSAGE_FAIL:
				// Whatever message a failure carries, the list is hidden and the no-product text
				// is shown.
				String tipString = null;
				if (StringUtil.isNull((String) msg.obj)) {
					tipString = getString(R.string.tip_network_error);
				} else {
					tipString = (String) msg.obj;
				}
				memListview.setVisibility(View.GONE);
				productdirector_no_product.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		super.onRefresh();
		// The null check allows onRefresh to run before the first successful reply has created an
		// adapter.
		if (productAapter != null) {
			productAapter.notifyDataSetChanged();
			memListview.postInvalidate();
		}
		
	}
	RecentContactManager mCurrentController;
	
	
	
	@Override
	public void setKeyCodeBackAnim() {
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
		if (parent.getId() == R.id.mem_listview) {
			// The row position indexes memList directly, because the adapter was built from the
			// same list.
			ProductDirectorytoProductBean productDirectorytoProductBean = memList.get(postion);
			Intent intent = new Intent();
			intent.setClass(this, ProductDetailActivity.class);
			Bundle b = new Bundle();
			b.putString("productid", productDirectorytoProductBean.getProductid());
			b.putString("templateid", productDirectorytoProductBean.getTemplateid());
			b.putString("productname", productDirectorytoProductBean.getProductname());
			intent.putExtras(b);
			this.startActivity(intent);
		}
	}


}
