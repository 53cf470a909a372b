/*
 * Turns typing and taps in an inflated search bar into SearchListener calls. Every search trigger
 * (IME action, tip row, search button) calls onSearch and hides the tip; no text is passed, so the
 * listener reads searchInput itself. The text watcher keeps the tip row and the clear button in
 * step with the input and calls onClear when the text becomes empty. The clear button also empties
 * the field, drops focus, hides the keyboard and calls onClear.
 */
package com.ralreno.oncon.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

import unnamed.StringUtils;

public class PublicAccSearchBar  extends LinearLayout {
	public ImageView searchButton;
	public ImageView cancelButton;
	public EditText searchInput;
	public TextView searchTip;
	public LinearLayout searchTipLayout;
	private Context context;
	private SearchHandler searchHandler = new SearchHandler();
 	/**
 	 * May be null; every callback checks it, and searching and hiding the tip are skipped when it
 	 * is absent.
 	 */
 	public SearchListener listener;


	public PublicAccSearchBar(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public PublicAccSearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	@SuppressLint("NewApi")
	public PublicAccSearchBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.public_acc_search_bar, this);
		searchButton = (ImageView)findViewById(R.id.search_button);
		cancelButton = (ImageView)findViewById(R.id.search_bar_cancel);
		searchInput = (EditText)findViewById(R.id.search_word);
		searchTip = (TextView)findViewById(R.id.search_tip);
		searchTipLayout = (LinearLayout)findViewById(R.id.search_tip_LL);
		// Turns the keyboard's action key into a search key, which onEditorAction below handles.
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The tip uses trimmed text while the clear button uses the raw text, so input of
				// only spaces shows the clear button but no tip. For " tea " the tip reads the
				// search_1 string followed by "tea" in quotes.
				String word = s.toString().trim();
				if(StringUtils.isEmpty(word)){
					searchTipLayout.setVisibility(View.GONE);
				}else{
					searchTipLayout.setVisibility(View.VISIBLE);
					searchTip.setText(context.getString(R.string.search_1)+"\""+word+"\"");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every change that leaves the field empty, including setText("").
				if( TextUtils.isEmpty(s.toString()) ){
					cancelButton.setVisibility(View.GONE);
					if(listener != null){
						listener.onClear();
					}
				}
				else{
					cancelButton.setVisibility(View.VISIBLE);
				}
			}
		});

		//ENTER键
		searchInput.setOnEditorActionListener( new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(listener != null){
					listener.onSearch();
					searchTipLayout.setVisibility(View.GONE);
				}
				// Returns true for every action id, so the editor's default handling never runs.
				return true;
			}
		});

		//搜索快捷
		searchTipLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onSearch();
					searchTipLayout.setVisibility(View.GONE);
				}

			}
		});

		//search button 
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onSearch();
					searchTipLayout.setVisibility(View.GONE);
				}

			}
		});
		//清除按钮
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchInput.setText("");
				searchInput.clearFocus();
				searchTipLayout.setVisibility(View.GONE);
				// Hides the soft keyboard for the input's window.
				InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0); //强制隐藏键盘
				if(listener != null){
					listener.onClear();
				}
			}
		});
	}

	
	

	/**
	 * Message 1000 puts msg.obj, cast to String, into the input. Clearing first runs the text
	 * watcher with empty text, so onClear fires before the new text appears.
	 */
	@SuppressLint("HandlerLeak")
	class SearchHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 将消息中的文字填入搜索框
				case 1000:{
					if(searchInput!=null){
						String tmp = (String)msg.obj;
						searchInput.setText("");
						searchInput.setText(tmp);
					}
					break;
				}
				default:
					break;
			}
		}
	}

	 /**
     * 搜索listener
     */
	 public interface SearchListener {
		 public void onSearch();
		 public void onClear();
	 }
}
