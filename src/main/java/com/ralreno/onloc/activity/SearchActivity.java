/*
 * Search screen that hands a chosen keyword back to its caller as the "name" extra with result
 * code 0, then finishes. The keyword comes from the text box, a tapped history entry or a tapped
 * category tile. Typed keywords join a history kept in the "config" preferences as a count plus
 * one string per index. A ViewPager holds two pages, the first with the history list; swiping or
 * tapping a header switches them, and a cursor image slides under the headers to the selected one.
 * onCreate must set up the cursor before the pager, because the page listener reads the cursor's
 * offset and width when it is built.
 */
package com.ralreno.onloc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.onloc.adapter.HistoryAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity {

	private Button BT_search;
	private EditText ET_search;
	private GridView gv_search_item;
	private ListView historyLV;
	private ArrayList<String> hisList;
	private SharedPreferences sp;
	private Button gobackBT, clearHisBT;
	private TextView history, inspoi;
	private LayoutInflater inflater;
	private ViewPager viewPager;
	private List<View> views;
	private View view1, view2;           //各个页卡
	private int offset = 0;//动画图片偏移量
	private int currIndex = 0;//当前页卡编号
	private int bmpW;//动画图片宽度
	private ImageView imageView;//动画图片
	/**
	 * Parallel to names: tile i shows icons[i] with names[i], and SearchItemAdapter counts by
	 * names, so both arrays need the same length.
	 */
	private int[] icons = new int[]{R.drawable.w_icon_class_meishi, R.drawable.w_icon_class_bus_station,
			R.drawable.w_icon_class_hospital};
	private int[] names = new int[]{R.string.food, R.string.travel, R.string.health};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.w_activity_search);
		inflater = LayoutInflater.from(this);
		ET_search = (EditText) findViewById(R.id.ET_search);
		gv_search_item = (GridView) findViewById(R.id.gv_search_item);
		historyLV = (ListView) findViewById(R.id.historyLV);
		gobackBT = (Button) findViewById(R.id.gobackBT);
		clearHisBT = (Button) findViewById(R.id.clearHisBT);
		BT_search = (Button) findViewById(R.id.BT_search);
		// History survives restarts here; loadArray fills hisList from it before any page shows
		// it.
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		getIntent();
		hisList = new ArrayList<String>();
		loadArray();
		gobackBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The list is emptied, and the history page given a fresh adapter, only when the removal
		// commits.
		clearHisBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(clearArray()) {
					hisList = new ArrayList<String>();
					historyLV.setAdapter(new HistoryAdapter(getApplicationContext(),hisList));
				}
			}
		});      
		//初始化图片
		InitImageView();
		//初始化Textview
		InitTextView();
		//初始化ViewPager
		InitViewPager();
	}
	  
	/**
	 * Writes the count, then each entry under "Status_" plus its index, e.g. three entries as
	 * Status_0 to Status_2 with Status_size 3. It commits synchronously and returns whether the
	 * write succeeded. Keys past the count are not removed, but loadArray never reads past
	 * Status_size.
	 */
	public boolean saveArray() {  
		SharedPreferences.Editor mEdit1 = sp.edit();   
		mEdit1.putInt("Status_size", hisList.size());   
		for (int i = 0; i < hisList.size(); i++){   
			mEdit1.remove("Status_" + i);   
			mEdit1.putString("Status_" + i, hisList.get(i));   
		}   
		return mEdit1.commit();   
	}   
	
	/**
	 * Rebuilds hisList in saved order by reading Status_size entries; an absent key yields a null
	 * entry.
	 */
	public void loadArray() {
		hisList.clear();
		int size = sp.getInt("Status_size", 0);            
		for(int i = 0; i < size; i++){
			hisList.add(sp.getString("Status_" + i, null));
		}
	}
	
	/**
	 * Sets the count to 0 and removes the keys of the entries now in hisList; resetting hisList
	 * itself is left to the caller.
	 */
	public boolean clearArray() {   
		SharedPreferences.Editor mEdit1 = sp.edit();   
		mEdit1.putInt("Status_size", 0);   
		for (int i = 0; i < hisList.size(); i++){   
			mEdit1.remove("Status_" + i);   
		}   
		return mEdit1.commit();   
	}   

	
	
	/**
	 * Takes the trimmed text, and blank input only shows a toast. Otherwise the keyword joins the
	 * history unless already present, the history is saved and the keyword is returned.
	 */
	public void BTsearchOnClick(View v) {
		String test = ET_search.getText().toString().trim();
		if(test != null && "".equals(test)) {
			Toast.makeText(this, getResources().getString(R.string.inspoinull), Toast.LENGTH_SHORT).show();
		} else {
			if(!hisList.contains(test.trim())) {
				hisList.add(test.trim());
			}
			saveArray();
			Intent intent = new Intent();
			intent.putExtra("name", test);
			setResult(0, intent);
			finish();
		}
		
	}
	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		view1 = inflater.inflate(R.layout.w_history, null);
		view2 = inflater.inflate(R.layout.w_inspoi, null);
		views.add(view1);
		views.add(view2);
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * 初始化头标
	 */
	private void InitTextView() {
		history = (TextView) findViewById(R.id.history);
		inspoi = (TextView) findViewById(R.id.inspoi);
		
		history.setOnClickListener(new MyOnClickListener(0));
		inspoi.setOnClickListener(new MyOnClickListener(1));
	}
	
	/**
	 * 初始化动画
	 */
	private void InitImageView() {
	    imageView = (ImageView) findViewById(R.id.cursor);
	    // Width of the cursor bitmap in pixels, used for both the start offset and the step per
	    // page.
	    bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.hoverb).getWidth();// 获取图片宽度
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int screenW = dm.widthPixels;// 获取分辨率宽度
	    // With a 720-pixel screen and a 100-pixel cursor, (360 - 100 + 17) / 2 gives 138 after
	    // integer division.
	    offset = ( (screenW/2-bmpW+17) / 2 );
	    Matrix matrix = new Matrix();
	    matrix.postTranslate(offset, 0);
	    imageView.setImageMatrix(matrix);// 设置动画初始位置
	}
	
	
	
	
	/**
	 * Caches a tile's views in its tag so that recycled tiles skip findViewById.
	 */
	class ViewHolder {
		private ImageView iv_icon;
		private TextView tv_name;
	}

	
	/**
	 * Serves one tile per entry of names; the item and id are just the position, which the grid's
	 * click handler maps back to names.
	 */
	class SearchItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.w_gv_item, null);
				holder = new ViewHolder();
				holder.iv_icon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.iv_icon.setImageResource(icons[position]);
			holder.tv_name.setText(names[position]);

			return convertView;
		}

	}
	
	
	/**
	 * pageWidth is fixed when the listener is built: offset on each side plus the cursor width,
	 * e.g. 138 * 2 + 100 = 376, the distance the cursor moves per page.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		int pageWidth = offset *2 + bmpW;
		@Override
	    public void onPageSelected(int arg0) {
			// Slides from the old page's slot to the new one, e.g. from 0 to 376 going from page 0
			// to 1; currIndex is updated after this because the start point needs the old value.
			Animation animation = new TranslateAnimation(pageWidth * currIndex, pageWidth * arg0, 0, 0);
	        currIndex = arg0;
	        animation.setFillAfter(true);// True:图片停在动画结束位置
	        animation.setDuration(300);
	        imageView.startAnimation(animation);
	        
			// The grid gets its adapter and click handler only here, and again on each page
			// selection.
			gv_search_item = (GridView) findViewById(R.id.gv_search_item);
			gv_search_item.setAdapter(new SearchItemAdapter());
			
			gv_search_item
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent, View v,
								int position, long id) {
							// Each tile returns its own name string just as a typed keyword is
							// returned, but without adding it to the history.
							switch (position) {
							case 0:
								String greet = getString(names[0]);
								ET_search.setText(greet);
								Intent intent = new Intent();
								intent.putExtra("name", greet);
								setResult(0, intent);
								finish();
								break;
							case 1:
								String fm = getString(names[1]);
								ET_search.setText(fm);
								Intent intent1 = new Intent();
								intent1.putExtra("name", fm);
								setResult(0, intent1);
								finish();
								break;
							case 2:
								String health = getString(names[2]);
								ET_search.setText(health);
								Intent intent2 = new Intent();
								intent2.putExtra("name", health);
								setResult(0, intent2);
								finish();
								break;
							}
						}
					});
	    } 
	    
	    @Override
	    public void onPageScrolled(int arg0, float arg1, int arg2) {
	            
	    }
	    
	    @Override
	    public void onPageScrollStateChanged(int arg0) {
	          
	    }
	}

	/**
	 * Pages are the two inflated views themselves, so each view is its own key and
	 * isViewFromObject compares by identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter{
	                private List<View> mListViews;
	  
	                public MyViewPagerAdapter(List<View> mListViews) {
	                        this.mListViews = mListViews;
	                }
	  
	                @Override
	                public void destroyItem(View container, int position, Object object) { 
	                        ((ViewPager)container).removeView(mListViews.get(position));
	                }
	  
	                @Override
	                public Object instantiateItem(View container, int position){
	                	// Building the first page points historyLV at the list inside that page,
	                	// so the clear-history button then updates the visible list; a tapped
	                	// entry is returned like a typed keyword.
	                	if (position == 0) {
							historyLV = (ListView) mListViews.get(position).findViewById(R.id.historyLV);
							historyLV.setAdapter(new HistoryAdapter(getApplicationContext(),hisList));
							historyLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
									String selectedHis = hisList.get(position);
									ET_search.setText(selectedHis);
									Intent intent = new Intent();
									intent.putExtra("name", selectedHis);
									setResult(0, intent);
									finish();
								}   
							});
						}
	                	
	                        ((ViewPager)container).addView(mListViews.get(position), 0);         
	                        return mListViews.get(position);
	                }
	  
	                @Override
	                public int getCount() {
	                        return mListViews.size();
	                }
	  
	                @Override
	                public boolean isViewFromObject(View arg0, Object arg1) {
	                        return arg0 == arg1;
	                }

					@Override
					public void restoreState(Parcelable state, ClassLoader loader) {
						
					}

					@Override
					public Parcelable saveState() {
						return null;
					}

					@Override
					public void startUpdate(View container) {
						
					}

					@Override
					public void finishUpdate(View container) {
						
					}
	}


	/**
	 * 头标点击监听
	 */
	class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page this header selects: 0 for history, 1 for the other page; changing the page runs
		 * onPageSelected, which moves the cursor.
		 */
		private int index = 0;
		
		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}
	
	
}
