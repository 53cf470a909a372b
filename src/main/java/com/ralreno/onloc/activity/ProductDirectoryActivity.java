/*
 * Browses a product catalogue held in the local database one level at a time, and searches it.
 * setValues loads the children of parentnode, caches them in mMap (and the parent node in pMap)
 * under the depth which, and shows that level. An item click either goes one level deeper or, for
 * a group with no children, opens ProductActivity; go_back climbs back up from the cache. The
 * refresh button fetches product groups over the network and reports through mHandler, which
 * redraws. search_in_out tells whether the list shows a level (0) or search results (1), and both
 * onItemClick and the back key act on it.
 */
package com.ralreno.onloc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.SearchBar;
import com.ralreno.onloc.adapter.ProductDirectoryAdapter;
import com.ralreno.onloc.database.DatabaseMan;
import com.ralreno.onloc.database.ProductCatalogDbAdapter;
import com.ralreno.onloc.entry.ProductDirectoryBean;
import com.ralreno.onloc.entry.ProductDirectorytoProductBean;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.NetInterfaceWithUI;
import com.ralreno.onloc.widget.RefreshRightTitleView;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.StringUtils;

public class ProductDirectoryActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	public static final int MESSAGE_SUCCESS = 0;
	private static final int MESSAGE_NETWORK_OVER = 1;
	private static final int MESSAGE_UPDATE_ALL = 1002;
	private static final int MESSAGE_UPDATE_SEARCH = 1001;
	private SearchBar search_bar;
	private ListView productdir_list_list;
	private RefreshRightTitleView title;
	/**
	 * 0 while the list shows a catalogue level, 1 while it shows search results; onItemClick and
	 * onKeyDown pick their row source and action by it.
	 */
	int search_in_out = 0;
	/** The matches of the last search, the rows the list shows in search mode. */
	private ArrayList<ProductDirectoryBean> searchList;
	/** 产品目录数据实体 */
	private ArrayList<ProductDirectoryBean> productDirList;
	private ArrayList<ProductDirectorytoProductBean> productList;
	private ProductDirectoryAdapter productDirAdapter;
	private TextView product_tv;
	private ProductCatalogDbAdapter dbAdapter;
	private EditText search_word;
	/**
	 * Node whose children the current level lists; "root" is the top level, and doItemClick and
	 * go_back move it.
	 */
	private String parentnode = "root";
	/**
	 * Depth of the shown level, 0 at the top; as a string it keys both maps, e.g. "2" after two
	 * descents.
	 */
	private int which = 0;
	/**
	 * Level lists cached per depth key, so go_back can redraw a parent level without a query.
	 */
	private HashMap<String, Object> mMap = new HashMap<String, Object>();
	/**
	 * Parent node per depth key, restored by go_back together with the level list.
	 */
	private HashMap<String, String> pMap = new HashMap<String, String>();
	
	/**
	 * When true, setValues queries the children of parentnode; doItemClick clears it because it
	 * has already loaded productDirList itself.
	 */
	private boolean flag = true;
	/**
	 * When true, setValues stores productDirList in the maps under which; go_back clears it so a
	 * restored level is shown without being stored again.
	 */
	private boolean flag2 = true;
	
	/**
	 * Set when a leaf group opens ProductActivity, so onResume redraws the level on return; a
	 * successful refresh clears it.
	 */
	private boolean flag3 = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(flag3) {
			// the level list is redrawn: a search is left
			search_in_out = 0;
			setValues();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		clear();
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.w_product_directory_list);
	}

	@Override
	public void initViews() {
		title = (RefreshRightTitleView) findViewById(R.id.title);
		title.setTitle(getResources().getString(R.string.title_product_director));
		search_bar = (SearchBar) findViewById(R.id.search_bar);
		search_word = (EditText) findViewById(R.id.search_word);
		search_word.setHint(R.string.w_search_key);
		productdir_list_list = (ListView) findViewById(R.id.productdir_list_list);
		productdir_list_list.setCacheColorHint(0);
		product_tv = (TextView) findViewById(R.id.product_tv);
		
	}

	@Override
	public void initAbility() {

	}

	@Override
	public void setListeners() {
		productdir_list_list.setOnItemClickListener(this);
		title.setLeftImageOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				go_back();
			}
		});
		title.setRightImageOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startRequestData();
			}
		});
		
		search_bar.searchCallback = new SearchBar.SearchCallback() {
			
			@Override
			public void search() {
				doSearch();
			}
			
			@Override
			public void clear() {
				if(search_in_out==1) {
					clearSearch();
				}
			}
		};
		
	}

	/**
	 * Asks the server for the product groups and starts the title's refresh animation. The
	 * listener routes the result through mHandler: status "1" becomes MESSAGE_SUCCESS, and any
	 * other status becomes MESSAGE_NETWORK_OVER carrying the server's message for the dialog.
	 */
	private void startRequestData() {
		new NetInterfaceWithUI(this, new NetInterfaceWithUI.NetInterfaceListener() {
			
			@Override
			public void finish(NetInterfaceStatusDataStruct netInterfaceStatusDataStruct) {
				if("1".equals(netInterfaceStatusDataStruct.getStatus())) {
					mHandler.sendEmptyMessage(MESSAGE_SUCCESS);
				} else {
					Message msg = new Message();
					msg.what = MESSAGE_NETWORK_OVER;
					msg.obj = netInterfaceStatusDataStruct.getMessage();
					mHandler.sendMessage(msg);
				}
			}
		}).productGroupGet();
		title.startRefreshAnimation();
	}
	
	/**
	 * Every message first stops the title refresh animation. Success clears the search text,
	 * resets the three flags to their start values and calls onRefresh. The update messages redo
	 * the search while in search mode; outside it, MESSAGE_UPDATE_ALL turns into a full
	 * MESSAGE_SUCCESS reload.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			title.endRefreshAnimation();
			switch (msg.what) {
			case MESSAGE_SUCCESS:
				search_bar.editText.setText("");
				flag = true;
				flag2 = true;
				flag3 = false;
				onRefresh();
				break;
			case MESSAGE_NETWORK_OVER:
				publicDilog(msg);
				break;
			case MESSAGE_UPDATE_SEARCH:
				if(search_in_out==1) {
					doSearch();
				}
				break;
			case MESSAGE_UPDATE_ALL:
				if(search_in_out==1) {
					doSearch();
				} else {
					mHandler.sendEmptyMessage(MESSAGE_SUCCESS);
				}
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void setKeyCodeBackAnim() {
		keyCodeBackInAnim = R.anim.w_hold;
		keyCodeBackOutAnim = R.anim.w_activity_scale_out;
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
	}

	/**
	 * Shows the level at depth which. Its rows are copied into alneed rather than handed to the
	 * adapter, so clearing alneed for the next draw never empties a list cached in mMap. With
	 * nothing cached at all, the list is hidden and product_tv shown instead.
	 */
	@Override
	public void setValues() {
		if(flag) {
			dbAdapter = (ProductCatalogDbAdapter) DatabaseMan.getInstance(this).getDbAdapter("ProductCatalogDbAdapter");
			productDirList = dbAdapter.selectProductDirectoryListtoParentnode(parentnode);
		}
		if(flag2) {
			if(productDirList!=null && productDirList.size()>0) {
				pMap.put(""+which, parentnode);
				mMap.put(""+which, productDirList);
			}
		}
		
		if(mMap!=null && mMap.size()>0) {
			if(alneed==null) {
				alneed = new ArrayList<ProductDirectoryBean>();
			} else {
				alneed.clear();
			}
			// Reads the cache rather than productDirList, so after go_back, with flag2 false, the
			// restored level is what appears.
			ArrayList<ProductDirectoryBean> list = (ArrayList<ProductDirectoryBean>) mMap.get(""+which);
			alneed.addAll(list);
			productdir_list_list.setVisibility(View.VISIBLE);
			product_tv.setVisibility(View.GONE);
			// The adapter is created on the first draw only; later draws, including the one after
			// search results, swap its list back to alneed.
			if(productDirAdapter==null) {
				productDirAdapter = new ProductDirectoryAdapter(this,alneed);
				productdir_list_list.setAdapter(productDirAdapter);
			} else {
				productDirAdapter.setmList(alneed);
				productDirAdapter.notifyDataSetChanged();
			}
		} else {
			productdir_list_list.setVisibility(View.GONE);
			product_tv.setVisibility(View.VISIBLE);
		}
	}
	
	public void clear() {
		if(mMap!=null) {
			mMap.clear();
		}
		if(pMap!=null) {
			pMap.clear();
		}
		if(productDirList!=null) {
			productDirList.clear();
		}
		if(alneed!=null) {
			alneed.clear();
		}
	}
	
	/**
	 * At depth 0 this closes the screen and drops the caches. Deeper, it steps which down one and
	 * restores that level's list and parent node from the maps, e.g. from which 2 it redraws the
	 * level cached under "1".
	 */
	private void go_back() {
		if(which==0) {
			finish();
			mMap.clear();
			pMap.clear();
		} else {
			which--;
			flag2 = false;
			productDirList = (ArrayList<ProductDirectoryBean>) mMap.get(""+which);
			parentnode = pMap.get(""+which);
			setValues();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The level list reads the row from the cached level, search mode from the search results.
		switch (search_in_out) {
		case 0:
			doItemClick(((ArrayList<ProductDirectoryBean>) mMap.get(""+which)).get(position));
			break;
		case 1:
			doItemClick(searchList.get(position));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Adapter's working copy of the shown level, refilled by setValues and emptied by clear.
	 */
	ArrayList<ProductDirectoryBean> alneed ;
	/**
	 * Queries the clicked row's children first. An empty result marks a leaf group, whose id, name
	 * and product count go to ProductActivity in the bundle. Otherwise that group becomes the new
	 * level one deeper, with flag false so setValues reuses the children just fetched and flag2
	 * true so they are cached under the new which.
	 */
	private void doItemClick(ProductDirectoryBean productBeanItem) {
		String n = productBeanItem.getProduct_selfnode();
		productDirList = dbAdapter.selectProductDirectoryListtoParentnode(n);
		if(productDirList==null || productDirList.size()<=0) {
			flag3 = true;
			flag2 = false;
			Intent intent = new Intent();
			intent.setClass(context, ProductActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("groupid", productBeanItem.getProduct_groupid());
			bundle.putString("groupname", productBeanItem.getProduct_groupname());
			bundle.putString("groupcount", productBeanItem.getProduct_productcount());
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			parentnode = productBeanItem.getProduct_selfnode();
			which++;
			// the group's level list is shown: a search is left
			search_in_out = 0;
			flag = false;
			flag2 = true;
			setValues(); 
		}
	}
	
	/**
	 * Normalizes the search bar text and queries the catalogue with it. An empty word or no match
	 * only shows a toast and leaves the list and mode as they were. Matches replace the adapter's
	 * list and switch to search mode, and searchList keeps them so row clicks map back to them.
	 */
	private void doSearch() {
		String p_search_word = search_bar.editText.getText().toString();
		p_search_word = StringUtils.normalize(p_search_word);
		if(!StringUtils.isEmpty(p_search_word)) {
			
			dbAdapter = (ProductCatalogDbAdapter) DatabaseMan.getInstance(this).getDbAdapter("ProductCatalogDbAdapter");
			ArrayList<ProductDirectoryBean> xx = new ArrayList<ProductDirectoryBean>();
			xx = dbAdapter.search(p_search_word);
			
			if(xx == null || xx.size()<=0) {
				toastToMessage(R.string.no_search_data);
			} else {
				
				searchList = xx;
				productDirAdapter.setmList(xx);
				productDirAdapter.notifyDataSetChanged();
				search_in_out = 1;
			}
		} else {
			toastToMessage(R.string.no_search_word);
		}
		
	}
	
	/**
	 * Leaves search mode and reloads through MESSAGE_SUCCESS, which also clears the search text.
	 */
	private void clearSearch() {
		search_in_out = 0;
		mHandler.sendEmptyMessage(MESSAGE_SUCCESS);
	}

	/**
	 * In level mode, back climbs up the catalogue levels and reports the key consumed. In search
	 * mode, back leaves the search and returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (search_in_out) {
		case 0:
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				go_back();
				return true;
			}
			break;
		case 1:
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				clearSearch();
			}
			break;
		default:
			break;
		}
		return false;
	}
	
}
