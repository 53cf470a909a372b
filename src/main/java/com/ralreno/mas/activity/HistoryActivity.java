/*
 * Shows a paged list of history records returned by SmsApiClient.querySendStatus for a chosen date
 * range. The dates default to the first of the current month through today, and picking either
 * date clears the results and resets paging. The search button calls loadHistory, and scrolling to
 * the bottom calls loadMoreHistory. Each runs the request on a worker thread and posts numbered
 * messages to handler, which updates the views on the UI thread. Vertical drags on the list slide
 * the date chooser in or out.
 */
package com.ralreno.mas.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.HistoryRecord;
import unnamed.NetworkInfoHelper;
import unnamed.QueryResult;
import unnamed.RecordPage;
import unnamed.SmsApiClient;
import unnamed.SmsHistoryItemView;

/**
 * Acts as its own touch and scroll listener for the list; initListeners registers it.
 */
public class HistoryActivity extends BaseActivity implements View.OnTouchListener, AbsListView.OnScrollListener {

	private TitleView titleView;

	private ListView listView;

	private LinearLayout chooseDateLayout;

	LayoutInflater inflater;

	View headerView;

	private TextView startDateView;
	private TextView endDateView;

	private ImageView searchButton;
	private ImageView progressView;

	// 请求结果
	private HistoryRecordAdapter adapter = null;
	/**
	 * Null means no search has run since the last reset; the search button and both date pickers
	 * rely on this.
	 */
	private ArrayList<HistoryRecord> historyItems = null;

	private Calendar calendar = Calendar.getInstance();
	private int year;
	private int month;
	private int day;
	private String startDate;
	private String endDate;
	/**
	 * Sent as the page number with each request, and advanced by handler only while records remain
	 * beyond the pages already loaded.
	 */
	private int pageIndex = 0;// 页码，默认从0开始
	/**
	 * Set from the server's pageNum on the first page of a search.
	 */
	private int pageSize = 0;
	private int totalCount = 0;
	private SmsApiClient httpRequester;
	// Start Lifecycle Methods

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: initDateAndList reads year, month and day, and the loaders need util and
		// httpRequester.
		initServices();
		initLayout();
		initViews();
		initDateAndList();
		initListeners();
		initAnimations();
	}
	// End Lifecycle Methods

	// Start Initialization Methods
	public void initServices() {
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		util = new NetworkInfoHelper(this);
		httpRequester = new SmsApiClient(this);
	}

	public void initLayout() {
		setContentView(R.layout.activity_mas_sms_history);
	}

	public void initViews() {
		titleView = (TitleView) findViewById(R.id.sms_history_title);
		listView = (ListView) findViewById(R.id.sms_history_listview);
		chooseDateLayout = (LinearLayout) findViewById(R.id.sms_history_choose_date);
		startDateView = (TextView) findViewById(R.id.sms_history_time_start);
		endDateView = (TextView) findViewById(R.id.sms_history_time_end);
		searchButton = (ImageView) findViewById(R.id.sms_history_go_search);
		progressView = (ImageView) findViewById(R.id.sms_history_date_pb);
		inflater = LayoutInflater.from(this);
		headerView = inflater.inflate(R.layout.sms_history_header, null);
		// Consumes every touch on the header, so presses there are not handled by the list as a
		// row press.
		headerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * For example, a total of 25 formats 25 into sms_history_total, while 0 shows the plain
	 * sms_history_title.
	 */
	public void updateTitle(int total) {
		if (total > 0) {
			titleView.setTitle(String.format(getString(R.string.sms_history_total), total));
		} else {
			titleView.setTitle(getString(R.string.sms_history_title));
		}
	}

	public void initDateAndList() {
		// Calendar months are zero-based, so 1 is added and single digits are zero-padded. For
		// example, month 2 and day 5 give start "YYYY-03-01" and end "YYYY-03-05".
		String monthStr = (month + 1) + "";
		String dayStr = day + "";
		if (month + 1 < 10) {
			monthStr = "0" + (month + 1);
		}
		if (day < 10) {
			dayStr = "0" + day;
		}
		startDateView.setText(year + "-" + monthStr + "-" + "01");
		endDateView.setText(year + "-" + monthStr + "-" + dayStr);
		// The header counts in the list's getCount, which is why record comparisons elsewhere
		// subtract one.
		listView.addHeaderView(headerView);
		// historyItems is still null here, so the adapter reports zero rows until a search
		// succeeds.
		adapter = new HistoryRecordAdapter(this, historyItems);
		listView.setAdapter(adapter);
	}

	public void initListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SmsHistoryItemView parentView = (SmsHistoryItemView) view;
				// Binds the row's click listener on the first tap and runs the row's action at once;
				// later clicks go to the row directly.
				view.setOnClickListener(parentView.getListener());
				parentView.getListener().onClick(view);
			}
		});
		listView.setOnScrollListener(this);
		listView.setOnTouchListener(this);

		startDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new DatePickerDialog(HistoryActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker arg0, int startYear, int startMonth, int startDay) {
						String monthStr = (startMonth + 1) + "";
						String dayStr = startDay + "";
						if (startMonth + 1 < 10) {
							monthStr = "0" + (startMonth + 1);
						}
						if (startDay < 10) {
							dayStr = "0" + startDay;
						}
						startDateView.setText(startYear + "-" + monthStr + "-" + dayStr);
						// Dropping the results makes the next search-button press run a fresh
						// query from page 0 instead of only showing a toast.
						if (historyItems != null) {
							historyItems.clear();
							adapter.notifyDataSetChanged();
							historyItems = null;
						}
						pageSize = 0;
						pageIndex = 0;
						totalCount = 0;
						updateTitle(totalCount);
					}
				}, year, month, day).show();
			}
		});
		endDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new DatePickerDialog(HistoryActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker arg0, int endYear, int endMonth, int endDay) {
						String monthStr = (endMonth + 1) + "";
						String dayStr = endDay + "";
						if (endMonth + 1 < 10) {
							monthStr = "0" + (endMonth + 1);
						}
						if (endDay < 10) {
							dayStr = "0" + endDay;
						}
						endDateView.setText(endYear + "-" + monthStr + "-" + dayStr);
						if (historyItems != null) {
							historyItems.clear();
							adapter.notifyDataSetChanged();
							historyItems = null;
						}
						pageSize = 0;
						pageIndex = 0;
						totalCount = 0;
						updateTitle(totalCount);
					}
				}, year, month, day).show();
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When results exist, the button does not query again. It compares the loaded rows
				// (minus the header) with totalCount. For example, 11 list items and a total of 25
				// give the auto-load hint.
				if (historyItems == null) {
					searchHistory();
				} else {
					if (listView.getCount() - 1 < totalCount) {
						toastToMessage(R.string.sms_history_auto_load);
					} else {
						toastToMessage(R.string.sms_history_over);
					}
				}
			}
		});
	}

	Animation slideInAnim;
	Animation slideOutAnim;

	public void initAnimations(){
		slideInAnim = AnimationUtils.loadAnimation(this, R.anim.sms_history_in);
		slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.sms_history_out);
		slideInAnim.setStartOffset(-1);
		slideOutAnim.setStartOffset(0);

		slideInAnim.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				chooseDateLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});
		slideOutAnim.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				chooseDateLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}

	// Start Helper Methods
	/**
	 * 显示查询进度
	 */
	public void showLoading() {
		searchButton.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
	}

	/**
	 * 关闭查询进度
	 */
	public void hideLoading() {
		searchButton.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
	}

	/**
	 * 根据输入条件请求历史
	 */
	public void searchHistory() {
		// The searched range is taken from the displayed text, in the zero-padded "YYYY-MM-DD"
		// form written by the pickers.
		String start = startDateView.getText().toString();
		String end = endDateView.getText().toString();
		if ("".equals(start)) {
			toastToMessage(getString(R.string.sms_history_tip_time_start));
			return;
		}
		if ("".equals(end)) {
			toastToMessage(getString(R.string.sms_history_tip_time_end));
			return;
		}
		if (isValidDateRange(start, end)) {
			// Saved so that scroll-triggered loadMoreHistory calls query the same range.
			startDate = start;
			endDate = end;
			loadHistory(startDate, endDate);
		} else {
			toastToMessage(getString(R.string.sms_history_tip_time_error));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly, and every key, back included, is reported as not
		// handled.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		}
	}

	private NetworkInfoHelper util;
	
	/**
	 * 根据查询条件请求加载历史短信
	 */
	public void loadHistory(final String start, final String end) {
		// The request runs off the UI thread. Results reach the UI through handler: 1 shows
		// progress, 2 delivers the first page after 1000 ms, and 10 (status "1", with the server
		// message) or 99 (any other status) follows after 500 ms.
		if (util.isAnyNetworkConnected()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(1);
					QueryResult result = new QueryResult();
					// pageIndex is read on the worker thread at request time; a first search runs
					// with 0 because every date change resets it.
					result = httpRequester.querySendStatus(start, end, pageIndex + "");
					Message message = new Message();
					if ("0".equals(result.getStatus())) {
						RecordPage resultPage = (RecordPage) result.getData();
						message.what = 2;
						message.obj = resultPage;
						handler.sendMessageDelayed(message, 1000);
					} else if ("1".equals(result.getStatus())) {
						message.what = 10;
						message.obj = result.getErrorMsg();
						handler.sendMessageDelayed(message, 500);
					} else {
						handler.sendEmptyMessageDelayed(99, 500);
					}
				}
			}).start();
		} else {
			handler.sendEmptyMessage(11);
		}
	}

	public void loadMoreHistory(final String start, final String end) {
		if (util.isAnyNetworkConnected()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Blocks further scroll-triggered loads until handler case 3, 10 or 99 sets
					// the flag back to true.
					canLoadMore = false;
					handler.sendEmptyMessage(1);
					QueryResult result = new QueryResult();
					result = httpRequester.querySendStatus(start, end, pageIndex + "");
					Message message = new Message();
					if ("0".equals(result.getStatus())) {
						RecordPage resultPage = (RecordPage) result.getData();
						message.what = 3;
						message.obj = resultPage;
						handler.sendMessageDelayed(message, 1000);
					} else if ("1".equals(result.getStatus())) {
						message.what = 10;
						message.obj = result.getErrorMsg();
						// Unlike loadHistory, the error message is posted without delay.
						handler.sendMessage(message);
					} else {
						handler.sendEmptyMessageDelayed(99, 500);
					}
				}
			}).start();
		} else {
			handler.sendEmptyMessage(11);
		}
	}

	/**
	 * 验证查询起始时间
	 */
	private boolean isValidDateRange(String start, String end) {
		if (!"".equals(start) && !"".equals(end)) {
			// Both dates are fixed-width and zero-padded, so after removing hyphens their numeric
			// order matches date order. For example, "YYYY-03-05" ends with 0305, which is greater
			// than 0301.
			String startStr = start.replace("-", "");
			String endStr = end.replace("-", "");
			Integer startNumber = Integer.valueOf(startStr);
			Integer endNumber = Integer.valueOf(endStr);
			return endNumber >= startNumber;
		}
		return false;
	}

	// End Helper Methods

	// Start Listeners
	boolean canLoadMore = true;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when scrolling stops with the last item visible, fewer rows
		// than totalCount are shown, and no load is running.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// getCount includes the header view, so one is subtracted to compare total records
				// against rows.
				if (totalCount > listView.getCount() - 1) {
					if (canLoadMore) {
						loadMoreHistory(startDate, endDate);
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// While the header is on screen, the date chooser is forced visible whatever the last
		// slide animation did.
		if (headerView.isShown()) {
			chooseDateLayout.setVisibility(View.VISIBLE);
		}
	}
	// End Listeners

	// Start Adapter
	public class HistoryRecordAdapter extends BaseAdapter {

		public Context context;

		public ArrayList<HistoryRecord> items;

		public HistoryRecordAdapter(Context cxt, ArrayList<HistoryRecord> list) {
			context = cxt;
			this.items = list;
		}

		@Override
		public int getCount() {
			// Guards against the null list the adapter holds before the first successful search.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items == null ? null : items.get(position);
		}

		/**
		 * 根据输入的historyRecord对象显示成对象
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new row view on every call without reusing convertView.
			SmsHistoryItemView view = new SmsHistoryItemView(context);
			HistoryRecord history = items.get(position);
			view.setHistoryData(history);
			return view;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	// End Adapter

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes queued 99 messages, then resets the HTTP client and empties the loaded records.
		handler.removeMessages(99);
		if (httpRequester != null) {
			httpRequester.reset();
		}
		if (historyItems != null && historyItems.size() > 0) {
			historyItems.clear();
			historyItems = null;
		}
	}

	/**
	 * Created during activity construction on the main thread, so every message runs on the UI
	 * thread where views may be changed.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 99:
				toastToMessage(getString(R.string.sms_history_tip_fails));
				canLoadMore = true;
				hideLoading();
				break;
			case 1:
				showLoading();
				break;
			case 2:// 更新界面，初始化搜索
				RecordPage resultPage = (RecordPage) msg.obj;
				pageSize = Integer.valueOf(resultPage.pageNum); // 每页条目
				totalCount = Integer.valueOf(resultPage.total);// 总记录数
				updateTitle(totalCount);
				// The adapter is rebuilt on the returned list, so case 3 can append to
				// historyItems and only notify.
				historyItems = resultPage.records;
				if (historyItems != null) {
					adapter = new HistoryRecordAdapter(HistoryActivity.this, historyItems);
					listView.setAdapter(adapter);
					// For example, with a total of 25 and pages of 10, pageIndex moves 0→1
					// (25-10>0) and then 1→2 (25-20>0). It stays at 2 after the third page because
					// 25-30 is not positive.
					if (totalCount - (pageIndex + 1) * pageSize > 0) {
						pageIndex++;
					}
				} else {
					toastToMessage(getString(R.string.sms_history_tip_no_data));
				}
				hideLoading();
				break;
			case 3:// 列表加载更多
				RecordPage resultPage2 = (RecordPage) msg.obj;
				ArrayList<HistoryRecord> newHistoryItems = resultPage2.records;
				if (historyItems != null && newHistoryItems != null) {
					historyItems.addAll(newHistoryItems);
					adapter.notifyDataSetChanged();
					// After loading more, the title shows the number of loaded records rather than
					// the server total.
					updateTitle(historyItems.size());
					if (totalCount - (pageIndex + 1) * pageSize > 0) {
						pageIndex++;
					}
				}
				canLoadMore = true;
				hideLoading();
				break;
			case 10:
				String errorMessage = (String) msg.obj;
				if (!TextUtils.isEmpty(errorMessage)) {
					toastToMessage((String) msg.obj);
				} else {
					toastToMessage(getString(R.string.sms_history_tip_fails));
				}
				canLoadMore = true;
				hideLoading();
				break;
			// Progress was never shown in this case, because the worker thread was not started.
			case 11:
				toastToMessage(getString(R.string.sms_history_tip_no_network));
				break;
			}
		}
	};

	/**
	 * These flags allow at most one show and one hide animation per drag; both are cleared on
	 * ACTION_UP.
	 */
	boolean hideAnimStarted = false;
	boolean showAnimStarted = false;
	float touchY;
	float touchDownY;
	float touchMoveY;

	@Override
	public boolean onTouch(View view, MotionEvent motion) {
		touchY = motion.getY();
		switch (motion.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownY = touchY;
				break;
			case MotionEvent.ACTION_MOVE:
				touchMoveY = touchY;
				// A positive movement means the finger moved down from where it pressed, which
				// slides the chooser in. Upward movement hides it only while the header is off
				// screen. getChildCount() > 1 requires more than one child view to be on screen.
				float yMovement = touchMoveY - touchDownY;
				if (yMovement > 0) {
					if(!showAnimStarted && chooseDateLayout.getVisibility() == View.GONE && listView.getChildCount() > 1){
						chooseDateLayout.startAnimation(slideInAnim);
						showAnimStarted = true;
					}
				} else if (yMovement < 0) {
					if(!hideAnimStarted && chooseDateLayout.getVisibility()==View.VISIBLE && listView.getChildCount() > 1 && !headerView.isShown()){
						chooseDateLayout.startAnimation(slideOutAnim);
						hideAnimStarted = true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				hideAnimStarted = false;
				showAnimStarted = false;
				break;
		}
		// Returns false so the list still scrolls and delivers item clicks normally.
		return false;
	}
}
