/*
 * Shows one user's friend-circle space: a paged list of blog groups, a cover picture and a follow
 * button. initData first shows page 1 from the serialized cache. loadFirstPage and loadNextPage
 * then call fetchDomainPage on worker threads and post the groups to handler, which builds or
 * extends the adapter and attaches a footer view that gates further paging. Changing the cover
 * goes through onActivityResult (pick, crop, save to COVER_PATH), then an upload, then
 * uploadAvatar; following goes through the attention icon. Worker threads and the UI thread share
 * pageIndex, requestTime, items and bitmap, and every UI update is routed through handler message
 * codes.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ralreno.core.util.corpimage.CropImage;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.TitleView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.ImageCropHelper;
import unnamed.AppConfig2;
import unnamed.SerializableFileStore;
import unnamed.BitmapLoader;
import unnamed.DensityUtil;
import unnamed.Logger;
import unnamed.StringUtils;
import unnamed.FileTransfer;
import unnamed.FeedDetail;
import unnamed.DomainListAdapter;
import unnamed.SourceTimeComparator;
import unnamed.CoverInfo;
import unnamed.BlogGroup;
import unnamed.BlogPage;
import unnamed.CameraPathHelper;
import unnamed.AppUtil;
import unnamed.AppCenterManager;
import unnamed.LogTags;
import unnamed.ApiCallbackHolder;
import unnamed.FriendCircleApi;
import unnamed.BlogApi;
import unnamed.ServiceResult;
import unnamed.NetworkInfoHelper;
import unnamed.ButtonPopupWindow;
import unnamed.PhotoPicker;

public class UI_MyDomainActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	public LayoutInflater inflater = null;
	public View footerView = null;
	private DomianListView listView = null;
	private TitleView titleView = null;
	/**
	 * 1-based page number sent to the server and used in the cache name; reset to 1 on resume and
	 * refresh, moved to 2 by a full fresh first page and incremented after each full later page.
	 */
	private int pageIndex = 1; // 加载第几页，用于加载数据、文件缓存
	/**
	 * A page whose blog count (summed over all its groups) equals this value is taken to mean more
	 * pages may follow.
	 */
	private int pageSize = 30; // 每页加载消息条数
	/**
	 * Sent as arg1 only with the cached first page, so handler case 1 shows it without advancing
	 * pageIndex; network loads leave arg1 at 0.
	 */
	private int loadFlag = 1; // 加载flag，1为加载本地缓存

	/**
	 * Reassigned by the loader threads with the groups of the page just fetched; the adapter
	 * created in initData wraps the initial empty list.
	 */
	private ArrayList<BlogGroup> items = new ArrayList<BlogGroup>();

	private NetworkInfoHelper networkChecker; // 网络检测器
	private DomainListAdapter adapter;
	/**
	 * List the adapter shows after case 1; later pages are appended to it, so its total blog count
	 * decides whether loadNextPage fetches anything.
	 */
	private ArrayList<BlogGroup> firstPageItems = new ArrayList<BlogGroup>();
	private ArrayList<BlogGroup> moreItems = new ArrayList<BlogGroup>();
	/**
	 * Millisecond timestamp taken by each first-page load and sent unchanged with every following
	 * page request until the next first-page load.
	 */
	private String requestTime;
	/**
	 * True only while footerView is attached; scrolling to the end loads more only when it is set.
	 */
	private boolean hasFooter = false;
	/**
	 * Set on the UI thread and cleared either by the handler or directly by the loader thread, so
	 * it is volatile; it stops a second next-page load from starting while one runs.
	 */
	private volatile boolean loadingMore = false;

	private ButtonPopupWindow popupWindow;

	/**
	 * Filled from intent extras, staying empty when a key is absent; comparing domainMobile with
	 * the account's bound number decides whether this is the user's own space.
	 */
	private String domainMobile = "";
	private String domainName = "";
	private String avatarUrl = "";
	private String largeAvatarUrl = "";

	/**
	 * The one decoded picture passed through camera, gallery and crop steps; it is recycled before
	 * each replacement and on destroy.
	 */
	private Bitmap bitmap;
	/**
	 * Server path returned by the cover upload, read later by the uploadAvatar thread.
	 */
	private String uploadedUrl;

	/**
	 * Receives the uploaded cover path; downloadImage invokes it only when the upload reports
	 * success with a non-empty path.
	 */
	public interface CoverUploadCallback {
		void onResult(String result);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initLayout();
		this.initNetworkChecker();
		this.initViews();
		this.initData();
		this.initListeners();
	}

	public void initLayout() {
		setContentView(R.layout.fc_activity_friendcircle_domain);
	}

	@Override
	protected void onResume() {
		super.onResume();
		pageIndex = 1;
		loadFirstPage();
	}

	public void initNetworkChecker() {
		networkChecker = new NetworkInfoHelper(this);// 网络检测器
	}

	public void initViews() {
		listView = (DomianListView) findViewById(R.id.domian_listview);
		titleView = (TitleView) findViewById(R.id.title);
		initFooterView();

		// A missing extra leaves the field as "", so the equals checks below still have a
		// receiver.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			domainMobile = bundle.containsKey("domain_mobile") ? bundle
					.getString("domain_mobile") : "";
			domainName = bundle.containsKey("domain_name") ? bundle
					.getString("domain_name") : "";
			avatarUrl = bundle.containsKey("avatar_url") ? bundle
					.getString("avatar_url") : "";
			largeAvatarUrl = bundle.containsKey("large_avatar_url") ? bundle
					.getString("large_avatar_url") : "";
		}
		/** 设置用户信息 */
		listView.setup(this, domainMobile, domainName, avatarUrl);
		listView.largeAvatarUrl = largeAvatarUrl;
		// Only the owner's space gets the right-hand icon; the popup menu is opened from it.
		if (domainMobile.equals(AccountData.getInstance()
				.getBindphonenumber())) {
			titleView.setRightImg(R.drawable.ic_scan);
		}

		/** 右上角弹出菜单信息 */
		popupWindow = new ButtonPopupWindow(this);
		// Fetches the message list off the UI thread and opens FriendCircleMessageActivity with
		// its comments; the progress dialog is hidden in finally on the UI thread, whether or not
		// the fetch throws.
		popupWindow.addButton(R.string.msg_list, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog(R.string.wait, true);
				new Thread() {
					public void run() {
						try {
							AppCenterManager appManager = new AppCenterManager(
									UI_MyDomainActivity.this);
							FeedDetail moments = SourceTimeComparator.refreshSourceList(appManager);

							Intent it = new Intent(UI_MyDomainActivity.this,
									FriendCircleMessageActivity.class);
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							it.putExtra("showFoot", false);
							it.putExtra("list", moments.comments);
							startActivity(it);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									hideProgressDialog();
								}
							});
						}
					}
				}.start();

				// Dismissed at once, while the fetch thread is still running.
				popupWindow.dismiss();
			}
		}, false);

	}

	public void initData() {
		// The title for another user's space is read from the name view that listView.setup
		// filled, so initViews must have run first.
		if (domainMobile
				.equals(AccountData.getInstance().getBindphonenumber())) {
			titleView.setTitle(getString(R.string.fc_myowndomain));
		} else {
			titleView.setTitle(listView.nameText.getText().toString());
		}
		adapter = new DomainListAdapter(this, items);
		listView.setAdapter(adapter);

		// Cached page shown before the network answers, e.g. domainMobile "abc" reads
		// "abc_1_domain"; arg1 = loadFlag keeps case 1 from moving pageIndex.
		if (!StringUtils.isEmpty(domainMobile)) {
			String fileName = domainMobile + "_" + pageIndex + "_domain";
			BlogPage blogPage = (BlogPage) SerializableFileStore.loadObject(
					fileName, MyApplication.getInstance());
			if (blogPage != null) {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = loadFlag;
				msg.obj = blogPage.getGroups();
				handler.sendMessage(msg);
			}
		}

		// Fresh page 1 plus cover and follow state, each loaded on its own thread.
		loadFirstPage();
		loadDomainAvatar();
	}

	public void initListeners() {
		listView.setOnScrollListener(this);
		// Tapping the cover opens the picker only in the user's own space.
		listView.setBackgroundListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (domainMobile.equals(AccountData.getInstance()
						.getBindphonenumber())) {
					new PhotoPicker(UI_MyDomainActivity.this).showCoverDialog();
				}
			}
		});
		listView.setOnRefreshListener(new DomianListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh always restarts from page 1; later pages are fetched again by
				// scrolling.
				pageIndex = 1;
				loadFirstPage();
			}
		});
		titleView.setLeftImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView.setRightImageOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.showAtLocation(
							(View) findViewById(R.id.topLayout),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});

		/** 添加关注 点击事件 */
		listView.attentionIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isAttention picks unfollow or follow. The worker reports through handler codes:
				// unfollow success 16, server result code 18, no response 17; follow success 14,
				// "14001" 19, other codes 20, no response 15. An exception is only printed and
				// posts no message.
				if (listView.isAttention) {
					showProgressDialog(R.string.attention_canceling, true);
				} else {
					showProgressDialog(R.string.attention_adding, true);
				}
				new Thread(new Runnable() {
					public void run() {
						try {
							JSONObject jsonObject;
							if (listView.isAttention) {
								FriendCircleApi api = new FriendCircleApi(
										UI_MyDomainActivity.this,
										new ApiCallbackHolder.ApiConfigListener() {
										});
								jsonObject = api.cancelFollow(AccountData
										.getInstance().getBindphonenumber(),
										domainMobile);
								if (jsonObject != null) {
									// The reply is expected as {"response":{"result":...}}, where
									// "0" means success; a successful change is announced by a
									// local broadcast.
									String result = jsonObject.getJSONObject(
											"response").getString("result");
									if ("0".equals(result)) {
										Intent it = new Intent(
												"ONCON_MYATTENTION_CHANGEED");
										AppUtil.sendLocalBroadcastWithContext(
												MyApplication.getInstance(), it);
										handler.sendEmptyMessage(16);
									} else {
										Message message = new Message();
										message.what = 18;
										message.obj = result;
										handler.sendMessage(message);
									}
								} else {
									handler.sendEmptyMessage(17);
								}
							} else {
								FriendCircleApi api = new FriendCircleApi(
										UI_MyDomainActivity.this,
										new ApiCallbackHolder.ApiConfigListener() {
										});
								jsonObject = api.followUser(AccountData
										.getInstance().getBindphonenumber(),
										domainMobile);
								if (jsonObject != null) {
									String result = jsonObject.getJSONObject(
											"response").getString("result");
									if ("0".equals(result)) {
										Intent it = new Intent(
												"ONCON_MYATTENTION_CHANGEED");
										AppUtil.sendLocalBroadcastWithContext(
												MyApplication.getInstance(), it);
										handler.sendEmptyMessage(14);
									} else if ("14001".equals(result)) { // 已经关注
										handler.sendEmptyMessage(19);
									} else {
										Message message = new Message();
										message.what = 20;
										message.obj = result;
										handler.sendMessage(message);
									}
								} else {
									handler.sendEmptyMessage(15);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (data != null) {
				switch (requestCode) {
				case 1001:
					try {
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
						bitmap = BitmapFactory.decodeFile(PhotoPicker.getPhotoPath());
						CameraPathHelper.startCropWithSize(this, bitmap, 5, 3, 500,
								300);
						// Only the camera branch clears the stored photo path once the crop has
						// started.
						CameraPathHelper.clearPhotoPath();
					} catch (Exception e) {
						Logger.error(LogTags.TAG, e.getMessage(), e);
					}
					break;
				case 1002:
					try {
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
						bitmap = BitmapFactory.decodeFile(ImageCropHelper
								.getInstance(this).getImagePath(data));
						CameraPathHelper.startCropWithSize(this, bitmap, 5, 3, 500,
								300);
					} catch (Exception e) {
						Logger.error(LogTags.TAG, e.getMessage(), e);
					}
					break;
				case 2002:
					try {
						loadBitmapFromIntent(data);
						BitmapLoader.getInstance().saveBitmap(LogTags.COVER_PATH,
								bitmap);
						// The picture is shown and recycled only if the save produced a file, but
						// the upload below starts either way and reads whatever is at COVER_PATH.
						if (new File(LogTags.COVER_PATH).exists()) {
							listView.setBackgroud(LogTags.COVER_PATH);
							if (bitmap != null && !bitmap.isRecycled()) {
								bitmap.recycle();
							}
						}
						// Chains two network steps: the upload supplies the path, and uploadAvatar
						// then registers it as the cover.
						downloadImage(new CoverUploadCallback() {

							@Override
							public void onResult(String uploadPath) {
								if (!TextUtils.isEmpty(uploadPath)) {
									uploadedUrl = uploadPath;
									uploadAvatar();
								}
							}

						});
					} catch (Exception e) {
						Logger.error(LogTags.TAG, e.getMessage(), e);
					}
					break;
				default:
					break;
				}
			} else {
				// A camera result can arrive without an Intent. CropImage.fromCrop is a static
				// flag that tells such a return apart from one coming back from the crop screen;
				// in that case it is only reset, so the next data-less result is treated as a
				// camera photo.
				if (!CropImage.fromCrop && resultCode == RESULT_OK) {
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					bitmap = BitmapFactory.decodeFile(PhotoPicker.getPhotoPath());
					CameraPathHelper.startCropWithSize(this, bitmap, 5, 3, 500,
							300);
				} else {
					CropImage.fromCrop = false;
				}
			}
		} catch (Exception e) {
			Logger.error(LogTags.TAG, e.getMessage(), e);
		}
	}

	/**
	 * With no URI the result carries a small Bitmap under the "data" extra; with a URI the full
	 * image is decoded through the content resolver. Any failure is logged and a toast is shown.
	 */
	public void loadBitmapFromIntent(Intent data) {
		try {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			Uri uri = data.getData();
			if (uri == null) {
				bitmap = (Bitmap) data.getExtras().get("data");
			} else {
				ContentResolver cr = this.getContentResolver();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeStream(
						cr.openInputStream(data.getData()), null, options);
			}
		} catch (Exception e) {
			Logger.error(LogTags.TAG, e.getMessage(), e);
			toastToMessage(R.string.read_photo_fail);
		}

	}

	/**
	 * Uploads the file at COVER_PATH on a new thread. On failure or an empty path the callback is
	 * not called, and nothing is shown.
	 */
	public void downloadImage(final CoverUploadCallback callback) {
		Thread imgUploadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				FileTransfer fileTransfer = new FileTransfer();
				fileTransfer.uploadImage(LogTags.COVER_PATH, true, new FileTransfer.UploadCallback() {

					@Override
					public void onUploadResult(boolean state, String path) {
						if (state && !TextUtils.isEmpty(path)) {
							callback.onResult(path);
						}
					}

				}, "");
			}
		});
		imgUploadThread.start();
	}

	/**
	 * Sends uploadedUrl as the account's new cover. Handler codes: 3 when offline (restores the
	 * list state), 9 for no result or code, 7 with COVER_PATH on "0", and 8 otherwise.
	 */
	public void uploadAvatar() {
		Thread avatarTransferThread = new Thread(new Runnable() {
			public void run() {
				if (networkChecker.isAnyNetworkConnected()) {
					FriendCircleApi api = new FriendCircleApi(
							UI_MyDomainActivity.this,
							new ApiCallbackHolder.ApiConfigListener() {
							});
					ServiceResult serviceResult = api.updateCover(AccountData
							.getInstance().getBindphonenumber(), uploadedUrl);
					if (serviceResult == null
							|| serviceResult.getCode() == null) {
						handler.sendEmptyMessage(9);
					} else if ("0".equals(serviceResult.getCode())) {
						handler.obtainMessage(7, LogTags.COVER_PATH).sendToTarget();
					} else {
						handler.sendEmptyMessage(8);
					}
				} else {
					handler.sendEmptyMessage(3);
				}
			}
		});
		avatarTransferThread.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the last held picture's pixels.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Cache name is "<domainMobile>_<page>_domain", e.g. "abc_2_domain", built from domainMobile
	 * rather than userId. When connected and the cache is missing, or refresh is true (both
	 * callers pass true), the server is asked and a returned page is cached. A null page or an
	 * exception falls back to the cache. Fallback and offline results get code "0" when a cached
	 * page exists and "1" otherwise.
	 */
	public ServiceResult fetchDomainPage(String userId, String page,
			String requestTime, boolean refresh) {
		String fileName = domainMobile + "_" + page + "_domain";
		ServiceResult serviceResult = new ServiceResult();
		if (networkChecker.isAnyNetworkConnected()
				&& (!SerializableFileStore.hasObject(fileName,
						MyApplication.getInstance()) || refresh)) {
			try {
				BlogApi blogApi = new BlogApi(this);
				serviceResult = blogApi.getMyBlogs(userId, page, requestTime,
						pageSize);
				BlogPage blogPage = (BlogPage) serviceResult.getData();
				if (blogPage != null) {
					blogPage.setCacheKey(fileName);
					SerializableFileStore.saveObject(blogPage, fileName,
							MyApplication.getInstance());
				} else {
					blogPage = (BlogPage) SerializableFileStore.loadObject(
							fileName, MyApplication.getInstance());
					serviceResult.setData(blogPage);
					if (blogPage != null) {
						serviceResult.setCode("0");
					} else {
						serviceResult.setCode("1");
					}
				}
			} catch (Exception e) {
				BlogPage blogPage = (BlogPage) SerializableFileStore
						.loadObject(fileName, MyApplication.getInstance());
				serviceResult.setData(blogPage);
				if (blogPage != null) {
					serviceResult.setCode("0");
				} else {
					serviceResult.setCode("1");
				}
			}
		} else {
			BlogPage blogPage = (BlogPage) SerializableFileStore.loadObject(
					fileName, MyApplication.getInstance());
			if (serviceResult == null) {
				serviceResult = new ServiceResult();
			}
			serviceResult.setData(blogPage);
			if (blogPage != null) {
				serviceResult.setCode("0");
			} else {
				serviceResult.setCode("1");
			}
		}
		return serviceResult;
	}

	/**
	 * Created without a Looper on the thread that builds the activity, so all cases below run on
	 * the UI thread; worker threads post here instead of touching views.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 0:
				showLoading();
				break;
			case 1:// 第一页加载完成
				// Builds a new adapter over the page. Blogs are counted across groups, e.g. groups
				// of 12, 10 and 8 give 30 = pageSize, so the footer is added. The footer is
				// removed first so it is never attached twice, and only a network load (arg1 0)
				// sets pageIndex to 2.
				firstPageItems = (ArrayList<BlogGroup>) msg.obj;

				if (firstPageItems != null) {
					adapter = new DomainListAdapter(UI_MyDomainActivity.this,
							firstPageItems);
					adapter.avatarUrl = avatarUrl;
					listView.setAdapter(adapter);

					int size = 0;
					for (int i = 0; i < firstPageItems.size(); i++) {// i是组
						BlogGroup group = firstPageItems.get(i);
						if (group != null && group.getBlogs() != null) {
							size += group.getBlogs().size();
						}
					}
					// key: 避免获取缓存后，追加footer  当有footer时说明还有更多  pageIndex自增
					removeFooter(listView);
					if (size == pageSize) {
						addFooter(listView);
						if (msg.arg1 != 1) {
							pageIndex = 2;
						}
					}

				} else {
					toastToMessage(R.string.fc_getdata_nothing);
				}
				hideLoading();
				break;
			case 2:
				hideLoading();
				// A first-page server error only clears the loading state.
				String errorCode = (String) msg.obj;
				break;
			case 3:
				// Sent by uploadAvatar when there is no network.
				listView.setState(DomianListView.RefreshState.LV_NORMAL);
				break;
			case 7:
				// the new cover is kept: shown from the picture just uploaded
				hideProgressDialog();
				listView.setBackgroud((String) msg.obj);
				toastToMessage(R.string.fc_change_cover_success);
				break;
			case 8:
			case 9:
				hideProgressDialog();
				toastToMessage(R.string.fc_change_cover_fail);
				break;
			// Appends to firstPageItems, the list the case-1 adapter holds, so notifying the
			// adapter shows the new rows. For example, at pageIndex 2 a page of 30 blogs re-adds
			// the footer and makes it 3, while 17 blogs end paging.
			case 4: {// 下一页加载完成
				loadingMore = false;
				moreItems = (ArrayList<BlogGroup>) msg.obj;
				removeFooter(listView);
				if (moreItems != null) {
					firstPageItems.addAll(moreItems);
					adapter.notifyDataSetChanged();

					int size = 0;
					for (int i = 0; i < moreItems.size(); i++) {// i是组
						BlogGroup group = moreItems.get(i);
						if (group != null && group.getBlogs() != null) {
							size += group.getBlogs().size();
						}
					}
					if (size == pageSize) {// 加载当前页大小记录中，是否还有更多
						addFooter(listView);
						pageIndex++;
					}
				} else {
					toastToMessage(R.string.fc_getdata_nomore);
				}
				break;
			}
			case 5:
				// The error code, when present, is appended to the failure text.
				loadingMore = false;
				String errorCode2 = (String) msg.obj;
				if (!TextUtils.isEmpty(errorCode2)) {
					String preMsg = getString(R.string.fc_getdata_fails_ec);
					toastToMessage(preMsg + errorCode2);
				} else {
					toastToMessage(R.string.fc_getdata_fails);
				}
				break;
			case 6:
				// Sent when a load returns no result or no code; loadNextPage clears loadingMore
				// itself before sending it, because this case does not.
				hideLoading();
				break;
			case 10:
				// A cover already under COVER_DIR is shown at once through case 11. Otherwise it
				// is downloaded from circleMediaUrl into DOWNLOAD_DIR, compressed into COVER_DIR
				// and then shown; a failed download leaves the background unchanged.
				final CoverInfo coverInfo = (CoverInfo) msg.obj;
				if (coverInfo != null) {
					if (!TextUtils.isEmpty(coverInfo.url)) {
						File avatarFile = new File(LogTags.COVER_DIR
								+ coverInfo.url);
						if (avatarFile.exists()) {
							handler.obtainMessage(11,
									LogTags.COVER_DIR
											+ coverInfo.url).sendToTarget();
						} else {
							FileTransfer fileTransfer = new FileTransfer();
							fileTransfer.download(AppConfig2.circleMediaUrl
									+ coverInfo.url,
									LogTags.DOWNLOAD_DIR
											+ coverInfo.url,
									new FileTransfer.DownloadListener() {

										@Override
										public void onDownloadFinish(
												boolean state, String url) {
											if (state) {
												DensityUtil
														.compressImage(
																(Activity) UI_MyDomainActivity.this,
																LogTags.DOWNLOAD_DIR
																		+ coverInfo.url,
																LogTags.COVER_DIR
																		+ coverInfo.url);
												handler.obtainMessage(11,
														LogTags.COVER_DIR
																+ coverInfo.url)
														.sendToTarget();
											}
										}
									});
						}
					}
				}
				break;
			case 11:
				String path = (String) msg.obj;
				listView.setBackgroud(path);
				break;
			case 13:
				// The relation data is read as a count string: "0" means not following and any
				// other value means following. The icon appears only on code "0", and a null
				// result or wrong type is caught and logged.
				ServiceResult result = (ServiceResult) msg.obj;
				try {
					if ("0".equals(result.getCode())) {
						listView.attentionIcon.setVisibility(View.VISIBLE);
						String count = (String) result.getData();
						if ("0".equals(count)) {
							listView.setAttention(false);
						} else {
							listView.setAttention(true);
						}
					}
				} catch (Exception e) {
					Logger.error(LogTags.TAG, e.getMessage(), e);
				}
				break;
			case 14:
				// Follow succeeded: the icon flips and the follower count is reloaded for this
				// space.
				listView.setAttention(true);
				/** 通知更改关注状态 */
				listView.followNum.loadFollowNum(domainMobile);
				hideProgressDialog();
				break;
			case 15:
				hideProgressDialog();
				toastToMessage(R.string.attention_add_fail);
				break;
			case 16:
				listView.setAttention(false);
				listView.followNum.loadFollowNum(domainMobile);
				hideProgressDialog();
				break;
			case 17:
				hideProgressDialog();
				toastToMessage(getString(R.string.cancel_attention)
						+ getString(R.string.fail));
				break;
			case 18:
				hideProgressDialog();
				String errCode = (String) msg.obj;
				if (!StringUtils.isEmpty(errCode)) {
					toastToMessage(getString(R.string.cancel_attention)
							+ getString(R.string.fail) + " 错误码：" + errCode);
				} else {
					toastToMessage(getString(R.string.cancel_attention)
							+ getString(R.string.fail));
				}
				break;
			case 19:
				listView.setAttention(true);
				/** 通知更改关注状态 */
				listView.followNum.loadFollowNum(domainMobile);
				hideProgressDialog();
				toastToMessage(R.string.attentioned_suc);
				break;
			case 20:
				String attError = (String) msg.obj;
				hideProgressDialog();
				if (!TextUtils.isEmpty(attError)) {
					toastToMessage(getString(R.string.attention_add_fail) + " 错误码："
							+ attError);
				} else {
					toastToMessage(R.string.attention_add_fail);
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 加载动画
	 */
	public void showLoading() {
		// Puts the list into its loading state.
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.loading_sync_msg);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		listView.setState(DomianListView.RefreshState.LV_LOADING);
	}

	public void hideLoading() {
		listView.setState(DomianListView.RefreshState.LV_NORMAL);
	}

	/**
	 * Posts 0 to show loading, stamps a new requestTime and always asks the server for pageIndex.
	 * A result with code "0" is posted as case 1 with arg1 left at 0, so a full page advances
	 * paging.
	 */
	private void loadFirstPage() {
		Thread loadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(0);

				requestTime = String.valueOf(System.currentTimeMillis());
				ServiceResult serviceResult = fetchDomainPage(domainMobile,
						String.valueOf(pageIndex), requestTime, true);

				Message message = null;
				if (serviceResult == null || serviceResult.getCode() == null) {
					handler.sendEmptyMessage(6);
				} else if (serviceResult.getCode().equals("0")) {
					BlogPage blogPage = (BlogPage) serviceResult.getData();
					items = blogPage.getGroups();
					if (items != null) {
						Logger.debug(LogTags.TAG, "list.size()="
								+ items.size());
					}
					message = new Message();
					message.what = 1;
					message.obj = items;
					handler.sendMessage(message);
				} else {
					message = new Message();
					message.what = 2;
					message.obj = serviceResult.getCode();
					handler.sendMessage(message);
				}
			}
		});
		loadThread.start();
	}

	private void loadNextPage() {
		// Counts blogs over every page shown so far, e.g. two full pages give 60 ≥ 30; nothing is
		// fetched while fewer than pageSize are shown. pageIndex is read when the thread runs.
		int size = 0;
		for (int i = 0; i < firstPageItems.size(); i++) {// i是组
			BlogGroup group = firstPageItems.get(i);
			if (group != null && group.getBlogs() != null) {
				size += group.getBlogs().size();
			}
		}
		if (size >= pageSize) {// 加载当前页大小记录中，是否还有更多
			// Set before the thread starts so a second idle scroll event cannot start another
			// load.
			loadingMore = true;
			Thread loadThread = new Thread(new Runnable() {
				@Override
				public void run() {
					ServiceResult serviceResult = fetchDomainPage(domainMobile,
							String.valueOf(pageIndex), requestTime, true);

					Message message = null;
					if (serviceResult == null || serviceResult.getCode() == null) {
						// Cleared here because handler case 6 leaves loadingMore untouched.
						loadingMore = false;
						handler.sendEmptyMessage(6);
					} else if (serviceResult.getCode().equals("0")) {
						BlogPage blogPage = (BlogPage) serviceResult.getData();
						items = blogPage.getGroups();
						message = new Message();
						message.what = 4;
						message.obj = items;
						handler.sendMessage(message);
					} else {
						message = new Message();
						message.what = 5;
						message.obj = serviceResult.getCode();
						handler.sendMessage(message);
					}
				}
			});
			loadThread.start();
		}
	}

	/**
	 * Runs only with a network. The cover is posted as case 10 only on code "0", and the follow
	 * relation is fetched only for someone else's non-empty space, so the attention icon stays
	 * hidden in the user's own space.
	 */
	public void loadDomainAvatar() {
		Thread avatarLoadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (networkChecker.isAnyNetworkConnected()) {
					FriendCircleApi api = new FriendCircleApi(
							UI_MyDomainActivity.this,
							new ApiCallbackHolder.ApiConfigListener() {
							});
					ServiceResult serviceResult = api
							.getCover(domainMobile);
					if (serviceResult != null && serviceResult.getCode() != null
							&& "0".equals(serviceResult.getCode())) {
						Message message = new Message();
						message.what = 10;
						message.obj = serviceResult.getData();
						handler.sendMessage(message);
					}
					// another user's space: whether I follow them, for the follow icon
					String me = AccountData.getInstance().getBindphonenumber();
					if (!TextUtils.isEmpty(domainMobile) && !domainMobile.equals(me)) {
						handler.obtainMessage(13, api.getRelation(me, domainMobile)).sendToTarget();
					}
				}
			}
		});
		avatarLoadThread.start();
	}

	/**
	 * Loads more only when the footer is attached, no load is running, the last row (the footer
	 * counts in getCount) is visible and scrolling has stopped.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 加载更多
		if (hasFooter && !loadingMore
				&& (view.getLastVisiblePosition() == view.getCount() - 1)
				&& (scrollState == SCROLL_STATE_IDLE)) {
			loadNextPage();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Keeps the list view informed of the first visible row on every scroll.
		listView.setFirstItemIndex(firstVisibleItem);
	}

	/**
	 * Inflated once; the same footer instance is attached and detached by addFooter and
	 * removeFooter.
	 */
	public void initFooterView() {
		inflater = LayoutInflater.from(UI_MyDomainActivity.this);

		footerView = inflater.inflate(R.layout.friendcircle_footerview, null);
	}

	/**
	 * hasFooter changes only through this method and removeFooter, so it follows the attached
	 * state.
	 */
	public void addFooter(ListView lv) {
		if (lv != null) {
			lv.addFooterView(footerView);
			hasFooter = true;
		}
	}

	public void removeFooter(ListView lv) {
		if (lv != null) {
			lv.removeFooterView(footerView);
			hasFooter = false;
		}
	}

}
