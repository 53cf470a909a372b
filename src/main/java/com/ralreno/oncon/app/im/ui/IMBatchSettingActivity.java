/*
 * Shows the recipients of a batch chat in a grid inside a scroll view; they arrive as one
 * comma-separated "onconid" extra. The screen also lets the user clear that chat's messages. The
 * grid's height is set by hand from the number of recipients. Its touch listener keeps the scroll
 * view from taking over its gestures, and a tapped member opens a contact detail screen.
 */
package com.ralreno.oncon.app.im.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.util.ArrayList;

import unnamed.ChatSessionManager;
import unnamed.ImUtils;
import unnamed.ContactDetailLauncher;
import unnamed.DensityUtil;
import unnamed.GroupSettingMemberAdapter;

public class IMBatchSettingActivity extends BaseActivity implements
		View.OnTouchListener, AdapterView.OnItemClickListener {

	private GridView gridView;
	private ScrollView scrollView;
	private GroupSettingMemberAdapter adapter;

	/**
	 * Height of one grid row in px, converted from 87 dp.
	 */
	private int itemHeight;
	private ArrayList<String> onconIds;
	private LinearLayout.LayoutParams gridParams;

	private String onconId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_im_batch_setting);
		this.onconIds = new ArrayList<String>();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			this.onconId = bundle.getString("onconid");
			// Each comma-separated part becomes one grid entry, in order, while the whole string
			// is kept as the key for clearing messages.
			String[] ns = this.onconId.split(",");
			if (ns != null && ns.length > 0) {
				for (String n : ns) {
					this.onconIds.add(n);
				}
			}
		} else {
			this.onconId = null;
		}
		
		gridParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int margin = DensityUtil.dip2px(this, 10);
		// Margins
		gridParams.topMargin = margin;
		gridParams.leftMargin = margin;
		gridParams.rightMargin = margin;
		// For GridView height
		itemHeight = DensityUtil.dip2px(this, 87);

		initViews();
		bindListeners();
	}

	private void initViews() {
		this.gridView = (GridView) this
				.findViewById(R.id.im_group_setting_GridView_list);
		this.scrollView = (ScrollView) this
				.findViewById(R.id.im_group_setting_SV);
		refreshGrid();
	}

	private void bindListeners() {
		this.gridView.setOnItemClickListener(this);
		this.gridView.setOnTouchListener(this);
	}

	// 数据刷新
	private void refreshGrid() {
		int onconIdCount = this.onconIds.size();
		int gridRow = 0;
		
		if (onconIdCount % 4 == 0) {
			gridRow = onconIdCount / 4;
		} else {
			gridRow = onconIdCount / 4 + 1;
		}
		
		// Rows are the recipient count divided by four, rounded up, and at most four rows are
		// shown: 9 ids give 3 rows and 3 * itemHeight, while 20 ids give 5 rows but only 4 *
		// itemHeight.
		gridParams.height = gridRow > 4 ? itemHeight * 4 : gridRow * itemHeight;
		gridView.setLayoutParams(gridParams);
		
		// The adapter is built on the first call; later calls refresh it with the current lists.
		if (this.adapter == null) {
			this.adapter = new GroupSettingMemberAdapter(this,
					this.onconIds, new ArrayList<String>(), false);
			gridView.setAdapter(adapter);
		} else {
			this.adapter.refresh(this.onconIds,
					new ArrayList<String>());
		}
		
		scrollView.smoothScrollTo(0, 0);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {
			this.finish();
		} else if (id == R.id.im_group_setting_RL_clearAllMsgs) {// 清空会话消息记录
			// Clears messages for the whole comma-joined id, the same key the batch chat screen
			// uses for its session.
			ChatSessionManager.getInstance().clearMessages(this.onconId);
			super.toastToMessage(R.string.clear_end);
		}

		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Only NORMAL mode opens a contact; the position indexes onconIds directly, so the grid's
		// order must match that list.
		switch (adapter.getMode()) {
		case NORMAL:
			// 打开联系人详情
			ContactDetailLauncher.openDetailByMobile(this,
					ImUtils.normalizePhoneNumber(this.onconIds.get(arg2)));
			break;

		default:
			break;
		}
	}
	
	// 控制事件传递，GridView的事件回传给ScrollView
	int lastClickIndex = 0;

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		// Down and move stop the scroll view from intercepting, so the grid can scroll itself; up
		// and cancel hand control back. Returning false leaves the event to the grid's own
		// handling, so taps still reach onItemClick.
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// 告诉父控件不拦截
			scrollView.requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 允许父控件拦截
			scrollView.requestDisallowInterceptTouchEvent(false);
			break;
			default: break;
		}
		return false;
	}
}
