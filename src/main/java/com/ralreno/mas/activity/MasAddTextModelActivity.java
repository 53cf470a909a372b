/*
 * Lets the user pick a ready-made SMS template from six tabbed categories and returns the chosen
 * text to the activity that started it. loadModels reads a JSON asset whose "response" array
 * supplies one "content" string per category, in array order. For each category it then adds a tab
 * to contentLayout and a ListView page to scrollLayout, so tab i and page i stay aligned. A
 * category's text is split on the "@@@@@" separator into list rows. Tapping a row or a tab finds
 * the category by comparing its title with the resource strings. A tapped template comes back as
 * the "model" extra with RESULT_OK, while the title's left button or the back key returns an empty
 * "model".
 */
package com.ralreno.mas.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.ScrollLayout;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**输入短信模板*/
public class MasAddTextModelActivity extends BaseActivity implements  ScrollLayout.OnPageChangeListener  {
	
	/**
	 * Its first child holds the tab views, which onPageChanged measures to work out how far to
	 * scroll the tab strip.
	 */
	private HorizontalScrollView tabScrollView;
	private ScrollLayout scrollLayout;
	private LinearLayout contentLayout;
	
	private AssetManager assetManager;
	
	/**
	 * Raw template text per category; slot i is filled from the i-th entry of the asset's
	 * "response" array, and the tabs below read slots 0 to 5 in that order.
	 */
	private String[] mList = new String[6];
	private ModelAdapter adapter;
	
	/**
	 * Cache of measured tab widths by index, where 0 means not yet measured, so each width is read
	 * from the view the first time it is needed.
	 */
	private int[] mListData = new int[6];
	
	/**
	 * Tab titles in page order; a tab click maps its title back to a page index through this
	 * array.
	 */
	private String[] titles = new String[6];
	
	//模板分隔符
	private String separator = "@@@@@";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();	
		initViews();
		loadModels();
		initPager();
	}
	
	public void initLayout() {
		setContentView(R.layout.activity_mas_sms_add_model);
	}
	
	public void initViews() {
		tabScrollView = (HorizontalScrollView) findViewById(R.id.mas_sms_add_model_HSV);
		scrollLayout = (ScrollLayout) findViewById(R.id.mas_sms_add_model_scrolllayout);
		contentLayout = (LinearLayout) findViewById(R.id.content);
	}

	public void loadModels() {
		assetManager = getAssets();
		try {
			InputStream inputStream = assetManager.open("massmsmodel.txt");
			// The asset is read with a single read call into a 20480-byte buffer, and only the
			// bytes that call returned are decoded, using the platform default charset.
			byte[] b = new byte[20480];// 初始大小 是20k
			int offset = 0;
			offset = inputStream.read(b);
			String string = new String(b, 0, offset);
			// The expected shape is a top-level object holding a "response" array of objects, each
			// with a "content" string.
			JSONArray jsons = new JSONObject(string).getJSONArray("response");
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject json = (JSONObject) jsons.get(i);
				// json格式转数组
				mList[i] = json.getString("content");
			}
			inputStream.close();
		} catch (IOException e) {
			// On an IO or JSON error the exception is only printed, and the tab building below
			// still runs with whatever mList holds.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		// 1
		titles[0] = getString(R.string.sms_model_hot);
		// Each tab is added to contentLayout right before its list is added to scrollLayout, which
		// keeps tab indexes and page indexes equal.
		View itemTab = createTabView(titles[0]);
		contentLayout.addView(itemTab);
		createModelList(getString(R.string.sms_model_hot));
		// 2
		titles[1] = getString(R.string.sms_model_daily);
		itemTab = createTabView(titles[1]);
		contentLayout.addView(itemTab);
		createModelList(getString(R.string.sms_model_daily));
		// 3
		titles[2] = getString(R.string.sms_model_congratulate);
		itemTab = createTabView(titles[2]);
		contentLayout.addView(itemTab);
		createModelList(getString(R.string.sms_model_congratulate));
		// 4
		titles[3] = getString(R.string.sms_model_festival);
		itemTab = createTabView(titles[3]);
		contentLayout.addView(itemTab);
		createModelList(getString(R.string.sms_model_festival));
		// 5
		titles[4] = getString(R.string.sms_model_weather);
		itemTab = createTabView(titles[4]);
		contentLayout.addView(itemTab);
		createModelList(getString(R.string.sms_model_weather));
		// 6
		titles[5] = getString(R.string.sms_model_happy);
		itemTab = createTabView(titles[5]);
		contentLayout.addView(itemTab);
		createModelList(getString(R.string.sms_model_happy));
		initPager();
	}
	
	public void initPager() {
		scrollLayout.setPageListener(this);
	}
	
	private View createTabView(final String title) {
		View view = LayoutInflater.from(this).inflate(R.layout.activity_mas_sms_add_model_indicator, null);
		TextView tabTextView = (TextView) view.findViewById(R.id.tab_tv);
		tabTextView.setText(title);
		tabTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mList.length is 6, the same as titles.length; the first title equal to the
				// tapped one gives the page to snap to, so the tab titles need to be distinct.
				for (int i = 0; i < mList.length; i++) {
					if (title.equals(titles[i])) {
						scrollLayout.snapToScreen(i);
						break;
					}
				}
			}
		});
		return view;
	}

	/**
	 * 初始化ListView 
	 * */
	private void createModelList(final String title) {
		ListView listView = new ListView(this);
		// A cache color hint of 0 makes the list's scrolling cache transparent.
		listView.setCacheColorHint(0);
		listView.setPadding(5, 5, 5, 5);
		listView.setDivider(getResources().getDrawable(R.drawable.line));
		// The adapter field is shared and reassigned for each page, and the page keeps the adapter
		// it was given at this point.
		if (title.equals(getString(R.string.sms_model_hot))) {
			adapter = new ModelAdapter(getApplicationContext(), mList[0].split(separator));
		} else if (title.equals(getString(R.string.sms_model_daily))) {
			adapter = new ModelAdapter(getApplicationContext(), mList[1].split(separator));
		} else if (title.equals(getString(R.string.sms_model_congratulate))) {
			adapter = new ModelAdapter(getApplicationContext(), mList[2].split(separator));
		} else if (title.equals(getString(R.string.sms_model_festival))) {
			adapter = new ModelAdapter(getApplicationContext(), mList[3].split(separator));
		} else if (title.equals(getString(R.string.sms_model_weather))) {
			adapter = new ModelAdapter(getApplicationContext(), mList[4].split(separator));
		} else if (title.equals(getString(R.string.sms_model_happy))) {
			adapter = new ModelAdapter(getApplicationContext(), mList[5].split(separator));
		}
		listView.setAdapter(adapter);
		scrollLayout.addView(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				  // The tapped text is found by splitting the same category string again, so
				  // position indexes the same array the adapter shows; "A@@@@@B" splits to [A, B],
				  // and position 1 yields B.
				  String modelStr="";
					if (title.equals(getString(R.string.sms_model_hot))) {
						modelStr =  mList[0].split(separator)[position];
					} else if (title.equals(getString(R.string.sms_model_daily))) {
						modelStr =  mList[1].split(separator)[position];
					} else if (title.equals(getString(R.string.sms_model_congratulate))) {
						modelStr =  mList[2].split(separator)[position];
					} else if (title.equals(getString(R.string.sms_model_festival))) {
						modelStr =  mList[3].split(separator)[position];
					} else if (title.equals(getString(R.string.sms_model_weather))) {
						modelStr =  mList[4].split(separator)[position];
					} else if (title.equals(getString(R.string.sms_model_happy))) {
						modelStr =  mList[5].split(separator)[position];
					} 
					
					Intent intent = new Intent(MasAddTextModelActivity.this,SMSActivity.class);
					intent.putExtra("model", modelStr);
					// The result reaches the caller through setResult; the SMSActivity class named
					// in the Intent plays no part in delivering it.
					setResult(RESULT_OK, intent);
					
					finish();
					
			}
		});
	}
	/**页面切换时滚动标签栏*/
	@Override
	public void onPageChanged(View v, int whichScreen) {
		// Sums the widths of all tabs before the new page and scrolls the strip to that offset,
		// which puts the selected tab at the left edge; with tab widths 120 and 90, page 2 scrolls
		// to 210.
		int w = 0;
		for (int i = 0; i < whichScreen; i++) {
			if (mListData[i] == 0) {
				mListData[i] = ((ViewGroup) tabScrollView.getChildAt(0))
						.getChildAt(i).getMeasuredWidth();
			}
			w += mListData[i];
		}
		tabScrollView.smoothScrollTo(w, 0);
	}

	/**
	 * Holds a row's TextView and is stored as the row view's tag, so a recycled row skips
	 * findViewById.
	 */
	static class ViewHolder {
		TextView textView;
	}

	/**
	 * Shows one template string per row; positions and item ids are plain indexes into models.
	 */
	class ModelAdapter extends BaseAdapter {
		Context context;
		String[] models;

		public ModelAdapter(Context c, String[] models) {
			context = c;
			this.models = models;
		}

		@Override
		public int getCount() {
			return models.length;
		}

		@Override
		public Object getItem(int position) {
			return models[position];
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled convertView already carries its ViewHolder tag, so only new rows are
			// inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.mas_sms_add_model_item, null);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.mas_sms_add_model_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.textView.setText(models[position]);
			return convertView;
		}
	}
    
    /**
     * 标题栏左侧按钮监听
     */
    @Override
    public void onClick(View v) {
    	// The base class handles the click first, and the left title button then closes the screen
    	// with an empty "model" and RESULT_OK.
    	super.onClick(v);
		// title左键监听
		if(v.getId() == R.id.common_title_TV_left){
			Intent intent = new Intent(this,SMSActivity.class);
			intent.putExtra("model", "");
			setResult(RESULT_OK, intent);
			finish();
		}
	}
    /**
     * 返回键处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	  // Back also finishes with RESULT_OK and an empty "model", so the caller always gets a
    	  // result even when no template was picked; the key event still goes on to the
    	  // superclass.
    	  if (keyCode == KeyEvent.KEYCODE_BACK) { 
    		  Intent intent = new Intent(this,SMSActivity.class);
  			intent.putExtra("model", "");
  			setResult(RESULT_OK, intent);
  			finish();
    	  } 
    	  return super.onKeyDown(keyCode, event); 
    	 }
    
}
