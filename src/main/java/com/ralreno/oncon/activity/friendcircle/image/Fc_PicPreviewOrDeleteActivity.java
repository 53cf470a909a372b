/*
 * Shows the images and videos passed in the intent in a swipeable pager with a position counter,
 * and in the "preview" channel lets the user delete the item on screen. onCreate reads the extras
 * in initData, which queues a count message and then loadImagesTask on messageHandler, so the
 * pages are built on a later pass of the main loop. The task turns each item with an image path
 * into a lazily loaded image page and each video into a looping player page. A delete removes the
 * item from the local list and from ImageSelection.allImages, then reposts the task and message 2
 * to rebuild the pager. How the page closes, and what result it returns, depends on channel and
 * fromSchool.
 */
package com.ralreno.oncon.activity.friendcircle.image;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvoria.video.view.VideoPlayerContainer;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCircleNewSendImgTxtActivity;
import com.ralreno.oncon.application.MyApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.StringUtils;
import unnamed.ImageSelection;
import unnamed.ImageItem;
import unnamed.PageAdapter;

/**
 * 多图选择图片预览页面
 * 
 */
public class Fc_PicPreviewOrDeleteActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	/**
	 * Read from the intent; every rebuild makes its pages from it, deletions shrink it, and the
	 * school flow returns it as "dataList".
	 */
	private List<ImageItem> imageList; // 全部图片
	private String channel = "";
	private TextView doneButton; // 完成按钮
	private TextView imageNumText; // 当前张数
	private ViewPager viewPager; // 图片显示
	/**
	 * Size of imageList, not of pageViews; an item with no image path that is not a video gets no
	 * page, so the two sizes can differ.
	 */
	private int pageCount; // 张数
	private List<View> pageViews; // 加载图片的view集合
	/**
	 * Starts as the intent position, reduced by one if a camera item leads the list;
	 * onPageSelected and deletion then keep it as a page index.
	 */
	private int currentIndex; // 当前索引
	private int maxSelectCount; // 最大选择图片数量
	private PageAdapter adapter;
	private boolean fromSchool; // 是否来自学校
	/**
	 * Set once the camera shift is applied, so reposting loadImagesTask after a delete does not
	 * subtract again.
	 */
	private boolean cameraIndexShifted; // 索引已减去拍照项

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fc_image_preview_or_select);
		// With an immersive status bar, a spacer is shown and the title bar takes the taller
		// height that includes the status bar.
		if (AppConfig.immersiveStatusBar) {
			findViewById(R.id.fake_status_bar).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.title_layout)).getLayoutParams().height = getResources()
					.getDimensionPixelSize(R.dimen.title_bar_height_has_statusbar);
		}
		doneButton = (TextView) findViewById(R.id.done);
		imageNumText = (TextView) findViewById(R.id.preview_image_num_tv);
		viewPager = (ViewPager) findViewById(R.id.content);
		// The select-toggle area is hidden because this page only previews or deletes.
		findViewById(R.id.select_image_rl).setVisibility(View.GONE);
		initData();
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * 得到大图数据
	 */
	private void initData() {
		imageList = (List<ImageItem>) getIntent().getSerializableExtra(
				"imagelist"); // 全部图片
		currentIndex = getIntent().getExtras().getInt("position"); // 当前索引
		maxSelectCount = getIntent().getExtras().getInt("need_select"); // 最大选择图片数量
		channel = getIntent().getExtras().getString("channel");
		fromSchool = getIntent().getExtras().getBoolean("isSchool");
		// Only the "preview" channel gets the remove style; every other channel, null included,
		// shows a finish button.
		if (!"preview".equals(channel)) {
			doneButton.setBackgroundResource(R.drawable.fc_but_finish_bg);
			doneButton.setText(getResources().getString(
					R.string.fc_message_finish));
		} else if ("preview".equals(channel)) {
			doneButton.setBackgroundResource(R.drawable.fc_select_image_remove);
		}
		// This message is queued before loadImagesTask, so the task's "position/total" text is set
		// after the count and stays until a page reports a new count.
		messageHandler.obtainMessage(1,
				String.valueOf(ImageSelection.getSelectedCount()))
				.sendToTarget();
		messageHandler.post(loadImagesTask);
	}

	/**
	 * Runs through messageHandler, so the pages are built on the main thread; it is posted again
	 * after each delete.
	 */
	public Runnable loadImagesTask = new Runnable() {

		@Override
		public void run() {
			if (imageList != null && imageList.size() > 0) {
				pageCount = imageList.size();
				
				// A leading camera item shifts the incoming position down by one, e.g. position 3
				// becomes index 2.
				if (!cameraIndexShifted && imageList.get(0) != null && imageList.get(0).isCamera){	// 有拍照
					currentIndex = currentIndex -1 ;
					cameraIndexShifted = true;
				}
				
				// A new list and, further down, a new adapter are made on every run, so a rebuild
				// after a delete replaces all pages.
				pageViews = new ArrayList<View>();
				for (int i = 0; i < pageCount; i++) {
					ImageItem imageItem = imageList.get(i);
					if(imageItem != null && ! StringUtils.isEmpty(imageItem.imagePath)){
						Fc_LocalImageView localImageView = new Fc_LocalImageView(
								Fc_PicPreviewOrDeleteActivity.this);
						localImageView.setup(imageList, i, maxSelectCount,
								channel);
						localImageView
						.setImageLimitListener(new Fc_LocalImageView.ImageLimitListener() {
							});
						localImageView
						.setTextcallback(new Fc_PicPreviewOrSelectActivity.TextCallback() {
							// Count changes go to message 1 and limit hits to message 0, so the
							// text and the toast are updated by messageHandler.
							@Override
							public void onListen(int count) {
								messageHandler.obtainMessage(1, String.valueOf(count))
								.sendToTarget();
							}
							@Override
							public void onLimited() {
								messageHandler.obtainMessage(0).sendToTarget();
							}
						});
						// 添加图片页面
						pageViews.add(localImageView);
						// 加载图片，不需要多线程
						if (currentIndex >= 0 && currentIndex < pageViews.size()
								&& pageViews.get(currentIndex) instanceof Fc_LocalImageView) {
							((Fc_LocalImageView) pageViews.get(currentIndex))
									.loadImage();
						}
					}else {
						// An item without an image path becomes a page only when it is a video;
						// anything else is only logged, so page positions can fall behind
						// imageList positions.
						if(imageItem.isVideo()){
							VideoPlayerContainer container = new VideoPlayerContainer(Fc_PicPreviewOrDeleteActivity.this);
							playVideo(container, imageItem.videoPath);
							pageViews.add(container);
						}else{
							System.out.println("未加入VIEW："  + i + "   " + imageItem.toString());
						}
					}
				}
				// Adding 1 turns the zero-based index into a one-based count, e.g. index 0 of 4
				// pages reads "1/4".
				imageNumText.setText(currentIndex + 1 + "/" + pageViews.size());
				adapter = new PageAdapter(pageViews);
				viewPager.setAdapter(adapter);
				viewPager.setCurrentItem(currentIndex);
			}
		}
	};

	Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 最大选择数量
				String format = getResources().getString(
						R.string.fc_message_limit_num);
				// The limit shown is FriendCicleSelectImageActivity.maxImageNum, not
				// maxSelectCount from the intent.
				String message = String.format(format, FriendCicleSelectImageActivity.maxImageNum);
				toastToMessage(message);
				break;

			case 1:
				String message_ = (String) msg.obj;
				int selectCount = 0;
				if (imageList != null) {
					int totalImageSize = imageList.size();
				}
				// An empty or null count string leaves the count at zero; any other text must
				// parse as an int.
				if (!StringUtils.isEmpty(message_)) {
					selectCount = Integer.parseInt(message_);
				}
				// In the "preview" channel the count is not shown, so the position text stays.
				if (!"preview".equals(channel)) {
					String numString = String.format(
							getResources().getString(
									R.string.fc_message_select_imagenum),
							selectCount, maxSelectCount);
					imageNumText.setText(numString);
				}
				break;
			case 2:
				// Sent just after loadImagesTask is posted, so it runs after the rebuild and reads
				// the new pageViews.
				imageNumText.setText(currentIndex + 1 + "/" + pageViews.size());
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 返回按钮与完成按钮
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.back: // 回到上个页面
			// The school flow returns the possibly shortened list to the caller; the target class
			// is loaded by the name in MyApplication.schoolClassName, and if that fails the page
			// stays open with a toast.
			if(fromSchool){
				try {
					Intent it = new Intent(Fc_PicPreviewOrDeleteActivity.this,
							Class.forName(MyApplication.schoolClassName));
					it.putExtra("dataList", (Serializable) imageList);
					setResult(RESULT_OK, it);
					finish();
				} catch (Exception e) {
					toastToMessage("类不存在!");
				}
			}else{
				finish();
			}
			
			break;

		case R.id.done: // 完成按钮
			// btn_im_image just closes with RESULT_OK; any channel other than these two opens the
			// send page and then closes.
			if ("preview".equals(channel) || "btn_im_image".equals(channel)) {
				if("preview".equals(channel)){
					AlertDialog.Builder ab = new AlertDialog.Builder(this);
					// The positive button is labelled cancel and only dismisses; deletion sits on
					// the negative, confirm-labelled button.
					ab.setTitle(getString(R.string.memo))
							.setPositiveButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									})
							.setNegativeButton(getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface, int i) {
											dialogInterface.dismiss();
											// With no pages there is nothing to delete, so the
											// page closes.
											if(pageViews.size() == 0){
												finish();
												return ;
											}
											// currentIndex indexes imageList, but pages are built
											// only for items with an image path or a video, so the
											// item is looked up by counting the items that
											// produced a page.
											ImageItem ii = itemForPage(currentIndex);
											if (ii != null) {
												// Only the first match in the shared selection is
												// removed: a video matches on videoPath, any other
												// item on imagePath.
												for (int j = 0; j < ImageSelection.allImages.size(); j++) {
													ImageItem curImageItem = ImageSelection.allImages
															.get(j);
													if (curImageItem != null) {
														if (ii.isVideo()) {
															if (ii.videoPath.equals(curImageItem.videoPath)) {
																ImageSelection.allImages.remove(j);
																break;
															}
														}else if (ImageSelection.allImages
																.get(j).imagePath
																.equals(ii.imagePath)) {
															ImageSelection.allImages
																	.remove(j);
															break;
														}
													}
												}
												imageList.remove(ii);
												// The old pages are cleared before the rebuild
												// attaches a new adapter; the index step below still
												// sees the old page count, e.g. with 3 pages,
												// deleting page 2 gives index 1, while deleting page
												// 1 keeps 1, which then shows the item that
												// followed.
												viewPager.removeAllViews();
											}
											// When the last page was removed, the index steps back
											// one so the pager points at the page before it.
											currentIndex = (currentIndex == pageViews
													.size() - 1 ? currentIndex - 1
													: currentIndex);
											// An empty imageList closes the page the same way the
											// back button does, returning the list in the school
											// flow.
											if ((imageList != null && imageList
													.size() <= 0)) {
												if(fromSchool){
													try {
														Intent it = new Intent(Fc_PicPreviewOrDeleteActivity.this,
																Class.forName(MyApplication.schoolClassName));
														it.putExtra("dataList", (Serializable) imageList);
														setResult(RESULT_OK, it);
														finish();
													} catch (Exception e) {
														toastToMessage("类不存在!");
													}
												}else{
													finish();
												}
												return;
											}
											// Posting the task before message 2 makes the rebuild
											// finish before the counter and adapter refresh.
											messageHandler
													.post(loadImagesTask);
											messageHandler
													.sendEmptyMessage(2);
										}
									}).setMessage(getString(R.string.fc_detele_select_image)).show();
				}else{
					setResult(RESULT_OK);
					finish();
				}
			} else {
				Intent it=new Intent(Fc_PicPreviewOrDeleteActivity.this,FriendCircleNewSendImgTxtActivity.class);
				startActivity(it);
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}
	
	/* 
	 * 返回键
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key closes the page without returning a result, unlike the
		// back button in the school flow.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Ignores out-of-range positions and reselection of the current page, so the image is not
		// loaded again.
		if (position < 0 || position > pageViews.size() - 1 || currentIndex == position) {
			return;
		}

		// An image page decodes its picture only when first shown, while a video page starts
		// playing as soon as it is built.
		if (pageViews.get(position) instanceof Fc_LocalImageView) {
			((Fc_LocalImageView) pageViews.get(position)).loadImage();
		}
		currentIndex = position;
		imageNumText.setText(currentIndex + 1 + "/" + pageViews.size());
	}


	/**
	 * Maps a page number back to its imageList item with the same test loadImagesTask uses to make
	 * a page: a non-empty image path or a video. E.g. for [A, X with no path and not a video,
	 * video V, B], page 2 is B. Returns null when page is past the last page.
	 */
	private ImageItem itemForPage(int page) {
		int n = 0;
		for (ImageItem item : imageList) {
			if (item != null && (!StringUtils.isEmpty(item.imagePath) || item.isVideo())) {
				if (n == page) {
					return item;
				}
				n++;
			}
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 回收bitmap空间
		try {
			// Frees the bitmaps of image pages when the activity ends; any error while doing so is
			// dropped.
			if (pageViews != null) {
				for (View imageView : pageViews) {
					if (imageView instanceof Fc_LocalImageView) {
						((Fc_LocalImageView) imageView).release();
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Plays the video and, from onFinish, starts it again on the same container, so it loops until
	 * the page ends; a failure to start is only printed.
	 */
	public void playVideo(final VideoPlayerContainer container, final String path) {
		try {
			container.play(path, new VideoPlayerContainer.PlayListener() {
				@Override
				public void onFinish() {
					playVideo(container, path);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
