/*
 * Face (emoticon) picker panel. It inflates a layout holding a strip of face types, a ViewPager of
 * face grids and a row of page pointers. The type list comes from FaceHelper, with a special entry
 * added at the end. Tapping the special entry loads more types asynchronously for the bound phone
 * number and inserts them before that entry; tapping any other type rebuilds the pages. bindChat
 * must be called before pages are built, because building reads the chat type, id, messages and
 * input box it stores. refresh only reaches the adapter of the last page built.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.GifFaceData;
import com.ralreno.oncon.data.db.FaceHelper;
import com.ralreno.oncon.widget.HorizontialListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AsyncRequester;
import unnamed.AsyncRequester.FinishCallback;
import unnamed.ChatSession.ChatType;
import unnamed.FaceGridAdapter;
import unnamed.FaceGridAdapter.FaceSendCallback;
import unnamed.FaceStripAdapter;
import unnamed.ImManager;
import unnamed.PageAdapter;
import unnamed.ServiceResult;
import unnamed.StringUtils;

public class IMMessageFaceBar extends LinearLayout {

	ViewPager facePager;
	LinearLayout pointerLayout;
	HorizontialListView typeBar;

	ArrayList<View> pages = new ArrayList<View>();

	List<SIXmppMessage> messages;

	/**
	 * Face types shown in the strip. The last element is a marker with isSpec set; tapping it
	 * loads more types.
	 */
	ArrayList<GifFaceData> faceList;

	ChatType threadType;
	String chatId;

	FaceStripAdapter faceTypeAdapter;
	/**
	 * Overwritten for each page in buildFacePages, so after a build it refers to the last page's
	 * adapter only.
	 */
	FaceGridAdapter faceGridAdapter;

	/**
	 * Number of pages from the last build; onPageSelected uses it as the pointer count.
	 */
	int pageCount;

	EditText inputEdit;

	FaceHelper faceHelper;

	private FaceSendCallback faceGroupListener;

	public IMMessageFaceBar(Context context) {
		super(context);
		init();
	}

	public IMMessageFaceBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public IMMessageFaceBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.app_im_message_facebar, this);
		faceHelper = FaceHelper.getInstance(AccountData.getInstance()
				.getUsername());
		faceList = faceHelper.findClassCountByType("1");
		// When the lookup returns null, no special entry is added and the strip adapter receives
		// null.
		if (faceList != null) {
			GifFaceData face = new GifFaceData();
			face.isSpec = true;
			faceList.add(face);
		}

		facePager = (ViewPager) findViewById(R.id.vPager);
		pointerLayout = (LinearLayout) findViewById(R.id.vPager_pointer);
		typeBar = (HorizontialListView) findViewById(R.id.typeSearchBar_typeBar);

		if (faceTypeAdapter == null) {
			faceTypeAdapter = new FaceStripAdapter(getContext(), faceList);
		}
		// Position 0 is selected at start, but no pages exist until bindChat calls buildFacePages.
		faceTypeAdapter.setSelectedPosition(0);
		typeBar.setAdapter(faceTypeAdapter);
		typeBar.setOnItemClickListener(typeClickListener);
	}

	public void setFaceGroupLister(FaceSendCallback callback) {
		faceGroupListener = callback;
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			for (int i = 0; i < pageCount; i++) {
				if (arg0 == i) {
					((ImageView) pointerLayout.getChildAt(i))
							.setImageResource(R.drawable.ic_view_page_pointer_s);
				} else {
					((ImageView) pointerLayout.getChildAt(i))
							.setImageResource(R.drawable.ic_view_page_pointer_n);
				}
			}
		}
	};

	private AdapterView.OnItemClickListener typeClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			faceTypeAdapter.setSelectedPosition(position);
			// The special entry fetches more types only if a bound phone number is set. In that
			// branch the pages are not rebuilt, only the strip changes.
			if (faceTypeAdapter.getFaces().get(position).isSpec) {
				if (!StringUtils.isEmpty(AccountData.getInstance()
						.getBindphonenumber())) {
					AsyncRequester requester = new AsyncRequester(
							getContext(), new FinishCallback() {
								@SuppressWarnings("unchecked")
								@Override
								public void finish(ServiceResult result) {
									if (result != null) {
										ArrayList<GifFaceData> spec = (ArrayList<GifFaceData>) result
												.getData();
										// The new types are spliced in before the special entry.
										// For example, [A, B, spec] plus [C, D] becomes [A, B, C,
										// D, spec]. If the list was empty, the new types are
										// appended with no special entry after them.
										int count = faceList.size();
										if (count > 0 && spec != null) {
											faceList.remove(count - 1);
										}
										if (spec != null) {
											for (GifFaceData face : spec) {
												faceList.add(face);
											}
										}
										if (count > 0 && spec != null) {
											GifFaceData face = new GifFaceData();
											face.isSpec = true;
											faceList.add(face);
										}
										// The strip refresh is posted through the handler, so the
										// adapter is notified on the thread that created this view
										// rather than in the callback.
										handler.post(refreshTask);
									}
								}

							});

					requester.loadFaceList(AccountData.getInstance()
							.getBindphonenumber());

				}
			} else {
				// Rebuilds the pages for the newly selected type, then notifies the strip so it
				// shows the new selection.
				buildFacePages();
				faceTypeAdapter.notifyDataSetChanged();
			}
		}
	};

	private void buildFacePages() {
		String selectClass = ((GifFaceData) faceTypeAdapter
				.getItem(faceTypeAdapter.getSelectedPosition())).class_name;
		ArrayList<GifFaceData> gifFaces = faceHelper
				.findByClassNameAndNoClass(selectClass);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A raw pixel value, not dip, used for each pointer's left margin.
		params.leftMargin = 13;
		int selectPosition = faceTypeAdapter.getSelectedPosition();
		// Type 0 uses pages of 20 faces; other types get a trailing special entry and pages of 8.
		// For example, 45 faces at position 0 give 45/20 = 2 plus 1 for the remainder, so 3 pages.
		// Ten faces of another type become 11 with the marker, so 2 pages.
		if (selectPosition == 0) {
			pageCount = gifFaces.size() / 20
					+ ((gifFaces.size() % 20 > 0) ? 1 : 0);
		} else {
			GifFaceData face = new GifFaceData();
			face.isSpec = true;
			gifFaces.add(face);
			pageCount = gifFaces.size() / 8
					+ ((gifFaces.size() % 8 > 0) ? 1 : 0);
		}
		// Old pages and pointers are discarded so a rebuild starts from scratch.
		pages.clear();
		pointerLayout.removeAllViews();

		// 切片
		for (int i = 0; i < pageCount; i++) {
			int row = 20;
			ArrayList<GifFaceData> pageFaces = new ArrayList<GifFaceData>();
			if (faceTypeAdapter.getSelectedPosition() == 0) {
				// The last page holds whatever is left. With 45 faces, page 2 takes 45 - 40 = 5
				// faces.
				row = (i + 1) * 20 > gifFaces.size() ? gifFaces.size() - i * 20
						: 20;
				for (int index = 0; index < row; index++) {
					GifFaceData _gifFace = gifFaces.get(i * 20 + index);
					pageFaces.add(_gifFace);
				}
			} else {
				row = (i + 1) * 8 > gifFaces.size() ? gifFaces.size() - i * 8
						: 8;
				for (int index = 0; index < row; index++) {
					GifFaceData _gifFace = gifFaces.get(i * 8 + index);
					pageFaces.add(_gifFace);
				}
			}
			// 生成GridView
			GridView grid = new GridView(getContext());
			// ChatType and SIXmppThreadInfo.Type are matched by ordinal, so both enums must
			// declare their constants in the same order. Group chats take a group chat from the
			// group chat manager, while P2P and batch chats take a session from the chat manager.
			// All three set the batch id to chatId.
			if (SIXmppThreadInfo.Type.GROUP.ordinal() == threadType.ordinal()) {
				faceGridAdapter = new FaceGridAdapter(getContext(),
						selectClass, pageFaces, messages, AccountData
								.getInstance().getBindphonenumber(),
						SIXmppThreadInfo.Type.GROUP,
						faceTypeAdapter.getSelectedPosition(), inputEdit,
						faceGroupListener);
				faceGridAdapter.setGroupChat(ImManager
						.getInstance().getGroupChatManager()
						.createChat(chatId));
				faceGridAdapter.setBatchId(chatId);
			} else if (SIXmppThreadInfo.Type.P2P.ordinal() == threadType
					.ordinal()) {
				faceGridAdapter = new FaceGridAdapter(getContext(),
						selectClass, pageFaces, messages, AccountData
								.getInstance().getBindphonenumber(),
						SIXmppThreadInfo.Type.P2P,
						faceTypeAdapter.getSelectedPosition(), inputEdit,
						faceGroupListener);
				faceGridAdapter.setChatSession(ImManager
						.getInstance().getChatManager().createChat(chatId));
				faceGridAdapter.setBatchId(chatId);
			} else if (SIXmppThreadInfo.Type.BATCH.ordinal() == threadType
					.ordinal()) {
				faceGridAdapter = new FaceGridAdapter(getContext(),
						selectClass, pageFaces, messages, AccountData
								.getInstance().getBindphonenumber(),
						SIXmppThreadInfo.Type.BATCH,
						faceTypeAdapter.getSelectedPosition(), inputEdit,
						faceGroupListener);
				faceGridAdapter.setChatSession(ImManager
						.getInstance().getChatManager().createChat(chatId));
				faceGridAdapter.setBatchId(chatId);
			}
			grid.setAdapter(faceGridAdapter);
			grid.setCacheColorHint(0);
			grid.setSelector(new ColorDrawable(0));
			if (faceTypeAdapter.getSelectedPosition() == 0) {
				// Seven columns fit the 20-face pages of type 0; four columns fit the 8-face pages
				// of the other types.
				grid.setNumColumns(7);
			} else {
				grid.setNumColumns(4);
			}
			grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			grid.setVerticalSpacing(8);
			grid.setVerticalFadingEdgeEnabled(false);
			grid.setScrollBarStyle(GridView.SCROLLBARS_INSIDE_OVERLAY);
			grid.setGravity(Gravity.CENTER);
			grid.setVerticalScrollBarEnabled(false);
			pages.add(grid);
			// 显示指针
			ImageView iv = new ImageView(getContext());
			iv.setLayoutParams(new LinearLayout.LayoutParams(4, 4));
			// The first pointer starts selected, matching setCurrentItem(0) below.
			if (i == 0) {
				iv.setLayoutParams(params);
				iv.setImageResource(R.drawable.ic_view_page_pointer_s);
			} else {
				iv.setLayoutParams(params);
				iv.setImageResource(R.drawable.ic_view_page_pointer_n);
			}
			pointerLayout.addView(iv);
		}

		// A new PageAdapter is created on each build, so the pager shows the current page list.
		facePager.setAdapter(new PageAdapter(pages));
		facePager.setCurrentItem(0);
		facePager.setOnPageChangeListener(pageChangeListener);
	}

	public void bindChat(ChatType threadType, String chatId,
			List<SIXmppMessage> messages, EditText inputEdit) {
		this.threadType = threadType;
		this.chatId = chatId;
		this.messages = messages;
		this.inputEdit = inputEdit;
		buildFacePages();
	}
	
	public void refresh() {
		faceGridAdapter.notifyDataSetChanged();
	}

	final Handler handler = new Handler();
	final Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			if (faceTypeAdapter != null)
				faceTypeAdapter.notifyDataSetChanged();
		}
	};

}
