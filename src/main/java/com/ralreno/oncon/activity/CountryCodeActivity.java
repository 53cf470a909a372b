/*
 * Shows a searchable list of country entries read from a string-array resource, with a letter
 * strip that jumps the list and shows the touched letter in a floating overlay. onCreate adds the
 * overlay window, builds the views and then wires the listeners. The resource is read one second
 * later through the handler, which then swaps the adapter's data and closes the loading dialog.
 * Searches and clears fill filteredNames and post COUNTRY_SEARCH_FINISH_SUCESS, so every adapter
 * update happens in handleMessage. onDestroy removes the overlay window and any pending messages.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.MyLetterListView;
import com.ralreno.oncon.widget.SearchBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.CountryCodeAdapter;
import unnamed.LoadingDialog;

public class CountryCodeActivity extends Activity implements View.OnClickListener,
		com.ralreno.oncon.widget.MyLetterListView.LetterTouchListener {

	ListView countryList;
	MyLetterListView letterList;
	CountryCodeAdapter adapter;
	TextView overlayText;
	OverlayHideTask hideOverlayTask;
	/**
	 * Message code sent once the resource list has been copied into countryNames;
	 * COUNTRY_SEARCH_FINISH_SUCESS below marks a finished search or clear.
	 */
	private static final int COUNTRY_LOAD_DATA_FINISH_SUCESS=3021;
	/**
	 * Full list, filled by the delayed load; the adapter is built with this same list object.
	 */
	ArrayList<String> countryNames = new ArrayList<String>();
	ArrayList<String> filteredNames = new ArrayList<String>();
	String searchKeyword = "";
	/**
	 * Created during construction on the main thread, so its messages and posted runnables run on
	 * that thread.
	 */
	CountryCodeHandler handler = new CountryCodeHandler(this);
	static class CountryCodeHandler extends Handler {
		/**
		 * Held weakly so queued messages do not keep a finished activity alive.
		 */
		WeakReference<CountryCodeActivity> activityRef;
		CountryCodeHandler(CountryCodeActivity activity) {
			activityRef = new WeakReference<CountryCodeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CountryCodeActivity activity = activityRef.get();
			super.handleMessage(msg);
			switch (msg.what) {
				case COUNTRY_LOAD_DATA_FINISH_SUCESS:
					activity.adapter.setCountryCodes(activity.countryNames);
					activity.adapter.notifyDataSetChanged();
					// The dialog is dismissed only when it is showing.
					if (activity.loadingDialog.isShowing())
						activity.loadingDialog.dismiss();
					break;
				case COUNTRY_SEARCH_FINISH_SUCESS:
					activity.adapter.setCountryCodes(activity.filteredNames);
					activity.adapter.notifyDataSetChanged();
					break;
				default:
					break;
			}

		}
	}
	/**
	 * Raw resource array; it stays null until the delayed load runs, and filterCountries checks
	 * for that.
	 */
	String[] countryArray;
	private static final int COUNTRY_SEARCH_FINISH_SUCESS=3022;

	SearchBar searchBar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.country_code);
		initOverlay();
		initViews();
		setListeners();
	}

	
	private LoadingDialog loadingDialog;

	public void initViews() {
		countryList = (ListView) findViewById(R.id.countryLV);
		letterList = (MyLetterListView) findViewById(R.id.countryMLLV);
		searchBar = (SearchBar)findViewById(R.id.search_bar);
		searchBar.searchEdit.setHint(R.string.search);
		adapter = new CountryCodeAdapter(this,
				countryNames);
		countryList.setAdapter(adapter);

		loadingDialog = new LoadingDialog(this,
				R.style.NormalProgressDialog);
		loadingDialog.setMessage(getString(R.string.loading));
		loadingDialog.show();
		// The read is delayed 1000 ms so the loading dialog is on screen first; it still runs on
		// the main thread through the handler.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				countryArray = getResources().getStringArray(R.array.country_code);
				for (String s : countryArray) {
					countryNames.add(s);
				}
				handler.sendEmptyMessage(COUNTRY_LOAD_DATA_FINISH_SUCESS);
				
			}
		}, 1000);
	}

	public void setListeners() {
		letterList.setOnTouchingLetterChangedListener(this);
		searchBar.searchCallback = new SearchBar.SearchCallback() {
			@Override
			public void search() {
				filterCountries();
			}
			@Override
			public void clear() {
				resetFilter();
			}
		};
	}

	/**
	 * Rebuilds filteredNames from countryArray, not from countryNames, and lets the handler hand
	 * the result to the adapter.
	 */
	private void filterCountries() {
		String keyword = searchBar.searchEdit.getText().toString();
		if(keyword != null){
			String lowerKeyword = keyword.toLowerCase();
			//filteredNames是过滤后的国家集合
			filteredNames.clear();
			// Before the delayed load has run, the result is an empty list.
			if(countryArray != null && countryArray.length > 0){
				for (String name: countryArray) {
					// Case-insensitive substring match: typing "AN" becomes "an" and keeps every
					// entry whose lowercased text contains "an".
					if(name.toLowerCase().contains(lowerKeyword))
						filteredNames.add(name);
				}
			}
			handler.sendEmptyMessage(COUNTRY_SEARCH_FINISH_SUCESS);
		}
	}
	/**
	 * Clearing the search restores the full list by copying countryNames into filteredNames.
	 */
	private void resetFilter(){
		filteredNames.clear();
		filteredNames.addAll(countryNames);
		handler.sendEmptyMessage(COUNTRY_SEARCH_FINISH_SUCESS);
		
	}

	public void initOverlay() {
		hideOverlayTask = new OverlayHideTask();
		overlayText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		overlayText.setVisibility(View.INVISIBLE);
		// The overlay is not focusable and not touchable, so touches pass through to the list and
		// letter strip beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// Added straight to the window manager rather than to the layout, so onDestroy has to
		// remove it.
		windowManager.addView(overlayText, lp);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(overlayText);
		// Drops a pending delayed load and any queued overlay-hide task.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {
			finish();
		} 
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// Letters missing from the adapter's index map only show the overlay without moving the
		// list.
		if (adapter.getIndexMap().get(s) != null) {
			int position = adapter.getIndexMap().get(s);
			countryList.setSelection(position);
		}
		overlayText.setText(s);
		overlayText.setVisibility(View.VISIBLE);
		// Removing the task before posting it again means the overlay hides 1500 ms after the last
		// letter touch.
		handler.removeCallbacks(hideOverlayTask);
		handler.postDelayed(hideOverlayTask, 1500);
	}

	class OverlayHideTask implements Runnable {
		@Override
		public void run() {
			overlayText.setVisibility(View.GONE);
		}
	}
}
