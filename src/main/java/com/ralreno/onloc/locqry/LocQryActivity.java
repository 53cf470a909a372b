/*
 * Shows the latest reported positions of a chosen set of contacts on a map and lists, in a popup,
 * those with no usable position. initViews loads the cached contact mobiles and organization from
 * SerializableFileStore, keyed by the bound phone number plus a suffix. When the map reports
 * ready, onMapReady builds the cluster manager and, if any mobiles are selected, runs
 * positionInfoQuery. That query runs a worker thread that fills positionInfo and posts messages to
 * UIHandler, which builds markers, the bottom menu and the no-location list. Returning from the
 * contact picker (request 10000) or the trace screen (request 30000) reloads the selection and
 * queries again.
 */
package com.ralreno.onloc.locqry;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.map.CustomMapView;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.onloc.activity.BaseActivity;
import com.ralreno.onloc.locqry.data.MemberData;
import com.ralreno.onloc.locqry.data.Orgnization;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.AppConfig2;
import unnamed.SerializableFileStore;
import unnamed.DensityUtil;
import unnamed.Logger;
import unnamed.SelectionManager;
import unnamed.MapLocation;
import unnamed.Cluster;
import unnamed.ClusterManager;
import unnamed.Overlay;
import unnamed.TourGuide;
import unnamed.TourSequence;
import unnamed.TourText;

public class LocQryActivity extends BaseActivity implements CustomMapView.OnMapReadyListener {
	/**
	 * Message codes the worker thread posts to UIHandler; the handler handles them in the order
	 * they were posted.
	 */
	private static final int MESSAGE_END_LOADING_ANIM = 1;
	private static final int MESSAGE_QRY_FAIL = 2;
	private static final int MESSAGE_QRY_NO_DATA = 3;
	private static final int MESSAGE_QRY_INFO = 4;
	
	//选中的被查询人
	public static ArrayList<String> toMobiles = new ArrayList<>();
	/**
	 * Static and shared with the contact picker: loaded by readContactsCache and saved back to the
	 * store after a contact edit returns.
	 */
	public static Orgnization org;
	//被查询人的缓存
	public static String cacheKey = "locqry_selected_contacts_2";
	//被查询的人的部门缓存
	public static String contactsCacheKey = "locqry_contacts_2";
	public static Date contactsQryDate;
	public static ArrayList<String> toDepts = new ArrayList<>();
	//选中被查询的人员
	public static String cacheKey2 = "locqry_selected_contact_2";
	
	
	CustomMapView mMapView;

    //定位信息菜单
    LocInfoMenu locMenu;
    //没有位置的人员
    LinearLayout noLocLL;
    /**
     * Horizontal list of selected mobiles that have no location, shown inside noLocLL.
     */
    RecyclerView noLocV;
    NoLocListAdapter noLocListAdapter;
    //关闭未定位弹框
    View closeV;

	/**
	 * Null until onMapReady calls initMap, so code that can run earlier checks for null first.
	 */
	private ClusterManager<LocInfo> mClusterManager;

	TitleView titleView;
	LinearLayout timeLL;
	private AnimationDrawable animationDrawable;
	/**
	 * Created with the activity so the worker thread always has a handler bound to the UI thread's
	 * looper.
	 */
	UIHandler mUIHandler = new UIHandler(this);

	@Override
	public void initContentView() {
		setContentView(R.layout.w_locqry_activity);
	}

	@Override
	public void initViews() {
		// Clears the static date, then loads org from the cache or builds a fresh one with the
		// enter code.
		contactsQryDate = null;
		readContactsCache();

		mMapView = (CustomMapView) findViewById(R.id.bmapView);
		locMenu = (LocInfoMenu) findViewById(R.id.loc_menu);
		locMenu.setType(0);
		titleView = (TitleView) findViewById(R.id.title);
		initNoLocLL();
		timeLL = (LinearLayout) findViewById(R.id.time_ll);

        //读取缓存的locqry_selected_contacts
        readCacheKey();

		// Registered after every view is found, because onMapReady uses locMenu and may start a
		// query that touches noLocLL.
		mMapView.setOnMapReadyListener(this);

        initGuide();
	}

    @Override
    public void onMapReady() {

        //地图加载完毕时调用
        initMap();//初始化图层
        // Set only after initMap, so positionInfoQuery never runs without a cluster manager.
        isMapReady = true;
        if (toMobiles.size() > 0) {
            positionInfoQuery();
        }else{
            // With nothing selected, the menu is shown empty with the new cluster manager's index.
            locMenu.setLocInfo(null, mClusterManager.getSelectedIndex());//设置选中
        }
    }
    
	@Override
	public void initAbility() {
		
	}

	@Override
	public void setListeners() {
		locMenu.editPerson.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // The picker is blocked while a query runs, because the worker thread reads
                // toMobiles.
                if (isLoading) {
                    toastToMessage(R.string.loading_wait);
                    return;
                }
				Intent intent = new Intent(LocQryActivity.this, ContactListActivity.class);
                //-------当前操作之前，刷新集合,即最后变动的保留
                readContactsCache();//org
                SelectionManager.getInstance().reset();
				startActivityForResult(intent, 10000);
			}
		});
		
		//下方平移定位
		locMenu.setLocInfosItemClickListener(new LocInfosAdapter.LocInfosItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
                // Taps past the located list are ignored, since the menu index must map into
                // positionInfoHaveLoc.
                if (position >= positionInfoHaveLoc.size()) {
                    return;
                }
                // The old item is deselected before the index changes, so only one marker is
                // highlighted.
                mClusterManager.deselect(toLocInfo);
                mClusterManager.setSelectedIndex(position);
                //设置单个人选中
                setToLocInfo(positionInfoHaveLoc.get(position));

                locMenu.setLocInfo(toLocInfo, position);

                mClusterManager.select(toLocInfo);
                List<LocInfo> infoList=new ArrayList<>();
                infoList.add(toLocInfo);
                // Fits the zoom to the single tapped person and then clusters the markers again.
                includeAll(infoList);
			}
		});
	}

	private void initNoLocLL() {
		noLocLL = (LinearLayout) findViewById(R.id.no_loc_ll);
		noLocLL.setVisibility(View.GONE);
		noLocV = (RecyclerView) findViewById(R.id.no_loc);
		closeV = findViewById(R.id.close);
		closeV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                noLocLL.setVisibility(View.GONE);
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(LocQryActivity.this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        noLocV.setLayoutManager(manager);

        // The adapter is bound to the noLocMobiles instance itself, so that list is only cleared
        // and refilled, never replaced, and notifyDataSetChanged shows the new contents.
        noLocListAdapter = new NoLocListAdapter(LocQryActivity.this, noLocMobiles);
        noLocV.setAdapter(noLocListAdapter);
	}

	@Override
	public void setValues() {
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.select_ll) {
		}else if (v.getId() == R.id.last_day  ) {
		}else if (v.getId() == R.id.next_day) {
		}else if (v.getId() == R.id.common_title_TV_left  ) {
            finish();
		}else if (v.getId() == R.id.common_title_TV_right  ) {
            // The trace screen needs at least one selected mobile; its result comes back as
            // request 30000.
            if (toMobiles.isEmpty()) {
                toastToMessage(R.string.no_mobile_selected);
                return;
            }
            Intent intent = new Intent(LocQryActivity.this, TraceQryActivity.class);
            startActivityForResult(intent, 30000);
        }
	}
	
	@Override  
    protected void onPause() {
        mMapView.pause();  
        super.onPause();  
    }  
  
    @Override  
    protected void onResume() {  
        mMapView.resume(); 
        super.onResume();  
    }  
    
    @Override
    public void onDestroy() {  
    	// Any error from the map is only printed, so super.onDestroy still runs.
    	try {
	    	mMapView.destroy();
    	} catch (Throwable e) {
			e.printStackTrace();
		}
        super.onDestroy();  
    }

    private boolean isMapReady = false;

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		// Only the picker's RES result with data is handled; a cancel leaves the current selection
		// and map alone.
		if (requestCode == 10000 && resultCode == ContactListActivity.RES) {
			if (data != null) {
                if (mClusterManager != null) {
                    // Selection goes back to the first located person, since the list of people
                    // may have changed.
                    mClusterManager.setSelectedIndex(0);
                }
                //重新设置人员
                toMobiles.clear();
                noLocLL.setVisibility(View.GONE);
				// The static list is refilled in place, because the no-location list and the query
				// read the same instance.
				List<String> mobiles= (List<String>) data.getSerializableExtra("contacts");
				if (mobiles != null && mobiles.size() > 0) {
					toMobiles.addAll(mobiles);
				}
				// Saves the mobiles and org under keys prefixed with the bound phone number, where
				// readCacheKey and readContactsCache read them later.
				SerializableFileStore.saveObject((Serializable) mobiles,
                        AccountData.getInstance().getBindphonenumber() + cacheKey, MyApplication.getInstance());
				SerializableFileStore.saveObject(org,
                        AccountData.getInstance().getBindphonenumber() + contactsCacheKey, MyApplication.getInstance());
                //调用接口,从MESSAGE_QRY_INFO开始地图操作
				if (toMobiles.size() > 0)
                    positionInfoQuery();
                else {
                    //清除人员
                    positionInfoHaveLoc.clear();
                    // With an empty selection no query runs; the menu, selection and route are
                    // cleared here instead.
                    locMenu.setLocInfos(positionInfoHaveLoc);//init设置到下方menu
                    // The cluster manager can still be null if the map is not ready, so index 0 is
                    // used.
                    locMenu.setLocInfo(null, mClusterManager == null ? 0 : mClusterManager.getSelectedIndex());//设置选中

                    mMapView.clearRoute();
                    toastToMessage(R.string.no_mobile_selected);
                }
			}
		} else if (requestCode == 30000 && resultCode == TraceQryActivity.RES) {
            if (mClusterManager != null) {
                mClusterManager.setSelectedIndex(0);
            }
            // Reloads toMobiles from the cache that the trace flow reads and writes, instead of
            // using the picker's extras.
            readCacheKey();
			noLocLL.setVisibility(View.GONE);
			//调用接口,从MESSAGE_QRY_INFO开始地图操作
			if (toMobiles.size() > 0) {
                // Tells the handler to center on the stored selected person, not fit all markers;
                // it is reset after one use.
                keepZoom = true;
                positionInfoQuery();
            } else {
                //清除人员
                positionInfoHaveLoc.clear();
                locMenu.setLocInfos(positionInfoHaveLoc);//init设置到下方menu
                locMenu.setLocInfo(null, mClusterManager == null ? 0 : mClusterManager.getSelectedIndex());//设置选中

                mMapView.clearRoute();
                toastToMessage(R.string.no_mobile_selected);
            }
		}
	}
	
	public void startLoadingAnim() {
        // Takes the drawable from the title's loading image each time and casts it to
        // AnimationDrawable.
        animationDrawable = (AnimationDrawable)titleView.loadingImage.getDrawable();
        animationDrawable.start();
        titleView.loadingImage.setVisibility(View.VISIBLE);
    }
    
    public void endLoadingAnim() {
    	//结束动画
        titleView.loadingImage.setVisibility(View.INVISIBLE);
        animationDrawable = (AnimationDrawable)titleView.loadingImage.getDrawable();
        animationDrawable.stop();
    }
    
    /**
     * Set true on the UI thread and cleared in the worker's finally block; it blocks a second
     * query and the contact picker while one runs.
     */
    private boolean isLoading = false;

    private void positionInfoQuery() {
    	//地图还没准备好时
    	if (!isMapReady) {
    		// A query asked for before the map is ready is dropped with a toast; onMapReady starts
    		// it later.
    		toastToMessage(R.string.loading_wait);
    		return;
    	}
        if (isLoading) {
            toastToMessage(R.string.loading_wait);
            return;
        }
        // Set before the thread starts, so a second tap in the same frame is already rejected.
        isLoading = true;
        startLoadingAnim();

        //清空之前的marker
        resetMap();
        // The popup and both result lists are cleared before the thread starts, so the handler
        // rebuilds them from scratch.
        noLocLL.setVisibility(View.GONE);
        noLocMobiles.clear();
        positionInfoHaveLoc.clear();

        // The network call runs off the UI thread; results reach the UI only through mUIHandler
        // messages.
        new Thread() {
            @Override
            public void run() {

                String[] tos = null;
                try {
                    if (toMobiles.size() > 0) {
                        // Copies toMobiles into an array; tos stays null when the list is empty.
                        tos=new String[toMobiles.size()];
                        int i=0;
                        for(String string: toMobiles){
                            tos[i++]=string;
                        }
                    }
                    //网络请求
                    NetInterfaceStatusDataStruct dataStruct = new NetInterface(LocQryActivity.this).positionInfoQuery(
                            AccountData.getInstance().getBindphonenumber(),
                            MyApplication.getInstance().appPreferences.getEnterCode(),
                            tos);
                    // Status "1" is treated as success; any other status posts MESSAGE_QRY_FAIL,
                    // which changes nothing on screen.
                    if ("1".equals(dataStruct.getStatus())) {
                        //解析数据
                        positionInfo.clear();
                        // positionInfo is filled here on the worker thread before MESSAGE_QRY_INFO
                        // is posted.
                        List<LocInfo> list = (List<LocInfo>) dataStruct.getObj();
                        if (list != null && list.size() > 0) {
                            for (LocInfo locInfo : list) {
                                positionInfo.add(locInfo);
                            }
                            mUIHandler.sendEmptyMessage(MESSAGE_QRY_INFO);
                        } else {
                            //删除marker等，下方menu
                            mUIHandler.sendEmptyMessage(MESSAGE_QRY_INFO);
                            // Posted after QRY_INFO on purpose: with positionInfo empty, QRY_INFO
                            // sends every selected mobile to the no-location list, then NO_DATA
                            // clears the menu's selected person.
                            mUIHandler.sendEmptyMessage(MESSAGE_QRY_NO_DATA);
                        }
                    } else {
                        keepZoom = false;
                        mUIHandler.sendEmptyMessage(MESSAGE_QRY_FAIL);
                    }
                } catch (Throwable e) {
                    // An exception is only logged; no result message is posted, so the map keeps
                    // the cleared state from resetMap.
                    keepZoom = false;
                    Logger.error(AppConfig2.logTag, e.getMessage(), e);
                } finally {
                    // Runs on success, failure and exception alike, so loading is always unlocked
                    // and the animation stopped.
                    isLoading = false;
                    mUIHandler.sendEmptyMessage(MESSAGE_END_LOADING_ANIM);
                }
            }
        }.start();
    }

    /**
     * Static, holding the activity only weakly, so a queued message does not keep a finished
     * activity in memory.
     */
    static class UIHandler extends Handler {

        WeakReference<LocQryActivity> mActivity;

        UIHandler(LocQryActivity activity) {
            mActivity = new WeakReference<LocQryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LocQryActivity activity = mActivity.get();
            // Messages that arrive after the activity is collected are dropped.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_END_LOADING_ANIM:
                    activity.endLoadingAnim();
                    break;
                case MESSAGE_QRY_FAIL:
                    break;
                case MESSAGE_QRY_NO_DATA:
                    //picture null bcs of no data
                    activity.locMenu.setLocInfo(null, activity.mClusterManager.getSelectedIndex());
                    break;
                case MESSAGE_QRY_INFO: {
                    //size can show all
                    if (activity.positionInfo.size() > 0) {
                        activity.mClusterManager.setShowAll(true);
                    }
                    //当有选中的，默认选中，若选中离线，设置第0个,若没有，默认第0个
                    String selected = (String) SerializableFileStore.loadObject(
                            AccountData.getInstance().getBindphonenumber() + cacheKey2, MyApplication.getInstance());
                    // selectedIdx counts only people with coordinates, so it matches both the
                    // positionInfoHaveLoc index and the order items are added to the cluster
                    // manager.
                    boolean isSelected = false;
                    int selectedIdx = 0;

                    //依次添加
                    for (int i = 0; i < activity.toMobiles.size(); i++) {
                        String mobile = activity.toMobiles.get(i);
                        boolean hadNo = false;
                        for (int i1 = 0; i1 < activity.positionInfo.size(); i1++) {
                            LocInfo locInfo = activity.positionInfo.get(i1);
                            if (mobile.equals(locInfo.empMobileNo)) {
                                hadNo = true;
                                // A zero latitude or longitude counts as no location. Example:
                                // toMobiles [A, B, C] with results A(30, 120) and C(0, 0) gives A
                                // at index 0 with a marker, and puts B (no result) and C in the
                                // no-location list.
                                if (locInfo.latitude == 0 || locInfo.longitude == 0) {
                                    activity.noLocMobiles.add(mobile);
                                } else {
                                    activity.positionInfoHaveLoc.add(locInfo);
                                    //有位置添加marker
                                    activity.mClusterManager.addItem(locInfo);
                                    if (selected != null && !TextUtils.isEmpty(selected)) {
                                        if (selected.equals(locInfo.empMobileNo)) {
                                            isSelected = true;
                                            // Must come after addItem, because the index points at
                                            // an item that has to exist already.
                                            activity.mClusterManager.setSelectedIndex(selectedIdx);//在add之后
                                        }
                                    }
                                    selectedIdx++;
                                }
                                // Only the first result for a mobile is used; later duplicates are
                                // skipped.
                                break;
                            }
                        }
                        if (!hadNo) {
                            activity.noLocMobiles.add(mobile);
                        }
                    }

                    if (activity.positionInfoHaveLoc.size() > 0) {
                        // If the stored mobile was not found, this is whatever item the current
                        // selected index points at.
                        LocInfo selectLoc = activity.mClusterManager.getSelectedItem();
                        // Centers on the stored person only when they were found and keepZoom was
                        // requested; otherwise the zoom fits all located markers.
                        if (isSelected && activity.keepZoom) {
                            activity.setTarget(selectLoc.latitude, selectLoc.longitude);//参照选中的中心点
                            activity.mClusterManager.cluster();
                        } else {
                            activity.includeAll(activity.positionInfoHaveLoc);
                        }
                        // Saves the chosen person's mobile so the next query selects them again.
                        activity.setToLocInfo(selectLoc);//有定位里面选一个
                    } else {
                        activity.setToLocInfo(null);
                    }

                    //显示或关闭未定位弹窗
                    if (activity.noLocMobiles.size() > 0) {
                        activity.noLocLL.setVisibility(View.VISIBLE);
                        activity.noLocListAdapter.notifyDataSetChanged();
                    } else {
                        activity.noLocLL.setVisibility(View.GONE);
                    }
                    activity.locMenu.setLocInfos(activity.positionInfoHaveLoc);//init设置到下方menu
                    activity.locMenu.setLocInfo(activity.toLocInfo, activity.mClusterManager.getSelectedIndex());//设置选中
                    // keepZoom only affects one query.
                    activity.keepZoom = false;
                    break;

                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
    
    //置定位中心
    private void setTarget(double latitude, double longitude) {
		MapLocation mapStatus = new MapLocation();
		mapStatus.setLongitude(longitude);
		mapStatus.setLatitude(latitude);
		mMapView.setTarget(mapStatus);
	}

    /**
     * Raw query results, including entries with zero coordinates; written by the worker thread and
     * read by the handler.
     */
    private List<LocInfo> positionInfo = new ArrayList<LocInfo>();

    private List<String> noLocMobiles = new ArrayList<String>();
    private List<LocInfo> positionInfoHaveLoc = new ArrayList<LocInfo>();
    /**
     * One-shot flag set for the trace screen's return and cleared on failure, on exception or
     * after the results are handled.
     */
    private boolean keepZoom = false;
    //缩放到合适等级
    private void includeAll(List<LocInfo> infos) {
        // Zooms to fit the given items first and then clusters, so the grouping matches the new
        // zoom level.
        MapUtil.fitZoom(mMapView, infos);
        mClusterManager.cluster();
    }

    /**
     * Linear search over positionInfo that returns the first entry with a matching mobile, or
     * null.
     */
    private LocInfo getLocInfoByMobile(String mobile) {
        for (int i = 0; i < positionInfo.size(); i++) {
            LocInfo locInfo = positionInfo.get(i);
            if (mobile.equals(locInfo.empMobileNo)) {
                return locInfo;
            }
        }
        return null;
    }

    /**
     * The person shown as selected in the menu; every change goes through setToLocInfo so it is
     * saved.
     */
    private LocInfo toLocInfo;
    private void initMap() {
        //别人loc marker图层
        mClusterManager = new ClusterManager<LocInfo>(this, mMapView);
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<LocInfo>() {
            @Override
            public boolean onClusterClick(final Cluster<LocInfo> cluster) {

                // Uses the cluster manager's own selected item, not an item from the tapped
                // cluster, then zooms to fit that cluster's members.
                setToLocInfo(mClusterManager.getSelectedItem());

                locMenu.setLocInfo(toLocInfo, mClusterManager.getSelectedIndex());//设置选中
                List<LocInfo> infos = new ArrayList<LocInfo>();
                for (LocInfo info : cluster.getItems()) {
                    infos.add(info);
                }
                includeAll(infos);
                return false;
            }
        });
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<LocInfo>() {
            @Override
            public boolean onClusterItemClick(LocInfo info) {
                //设置点击到的人员,保存定位人
                setToLocInfo(info);

                // Returning false lets the cluster manager go on with its own click handling as
                // well.
                locMenu.setLocInfo(info, mClusterManager.getSelectedIndex());//设置选中
                return false;
            }
        });
    }

    private void resetMap() {
        // Null before the map is ready, and in that case there are no markers to clear.
        if (mClusterManager != null) {
            mClusterManager.clearItems();
        }
    }
    
    private void setToLocInfo(LocInfo info) {
    	this.toLocInfo = info;
        // A null info leaves the member's fields at their defaults, and that mobile value is
        // written to cacheKey2 all the same.
        MemberData member = new MemberData();
        if (this.toLocInfo != null) {
            member.empid = this.toLocInfo.empId;
            member.mobile = this.toLocInfo.empMobileNo;
            member.name = toLocInfo.empName;
        }
        SerializableFileStore.saveObject(member.mobile, AccountData.getInstance().getBindphonenumber() + cacheKey2, MyApplication.getInstance());
    }

	public TourGuide mTourGuideHandler;
	private void initGuide() {
		// The tour is shown only while the preference says it has not been seen.
		boolean loc_guide = MyApplication.getInstance().appPreferences.isLocGuideShown();
		if (loc_guide) {
		}else{
			runOverlayListener_ContinueMethod();
		}
	}

	private void runOverlayListener_ContinueMethod() {
		Drawable toUp = getResources().getDrawable(R.drawable.w_bg_locqry_guide);
		Drawable toDown = DensityUtil.mirrorDrawable(toUp);
		Drawable toLeft = DensityUtil.rotateDrawable(toUp,-180);
		int width = getResources().getDimensionPixelSize(R.dimen.dp200);

		Overlay overlay1 = new Overlay()
				.setBackgroundColor(Color.parseColor("#44000000"))
				.setShape(Overlay.Shape.ROUNDED_RECTANGLE)
				.setCornerRadius(8)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mTourGuideHandler.dismiss();
					}
				});
		Overlay overlay2 = new Overlay()
				.setBackgroundColor(Color.parseColor("#44000000"))
				.setShape(Overlay.Shape.ROUNDED_RECTANGLE)
				.setCornerRadius(8)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mTourGuideHandler.dismiss();
						// Only this overlay, on the fifth step, records the tour as shown; closing
						// it at an earlier step leaves the flag unset, so it plays again next
						// time.
						MyApplication.getInstance().appPreferences.setLocGuideShown(true);
					}
				});

		// Five steps point at parts of the bottom menu and the title's right view, and all of them
		// use the same text style and width.
		TourGuide tourGuide = TourGuide.with(this)
				.setTourText(new TourText().setText(getString(R.string.loc_qry_guide_1))
						.setGravity(Gravity.TOP).setTextColor(Color.BLACK).setTextBold(false).setMaxWidth(width).setIcon(toLeft))
				.highlight(locMenu);

		TourGuide tourGuide2 = TourGuide.with(this)
				.setTourText(new TourText().setText(getString(R.string.loc_qry_guide_2))
						.setGravity(Gravity.TOP).setTextColor(Color.BLACK).setTextBold(false).setMaxWidth(width).setIcon(toLeft))
				.highlight(locMenu.headLL);

		TourGuide tourGuide3 = TourGuide.with(this)
				.setTourText(new TourText().setText(getString(R.string.loc_qry_guide_3))
						.setGravity(Gravity.TOP).setTextColor(Color.BLACK).setTextBold(false).setMaxWidth(width).setIcon(toLeft))
				.setOverlay(overlay1).highlight(locMenu.loctype_q);


		TourGuide tourGuide4 = TourGuide.with(this)
				.setTourText(new TourText().setText(getString(R.string.loc_qry_guide_4))
						.setGravity(Gravity.TOP).setTextColor(Color.BLACK).setTextBold(false).setMaxWidth(width).setIcon(toDown))
				.setOverlay(overlay1).highlight(locMenu.editPerson);

		TourGuide tourGuide5 = TourGuide.with(this)
				.setTourText(new TourText().setText(getString(R.string.loc_qry_guide_5))
						.setGravity(Gravity.BOTTOM).setTextColor(Color.BLACK).setTextBold(false).setMaxWidth(width).setIcon(toUp))
				.setOverlay(overlay2).highlight(titleView.getRightView());

		// Overlay for the whole sequence: a failing dismiss is logged instead of crashing.
		Overlay overlay = new Overlay()
				.setShape(Overlay.Shape.RECTANGLE)
				.setPadding(0)
				.setBackgroundColor(Color.parseColor("#44000000"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							mTourGuideHandler.dismiss();
						}catch (Throwable e){
							Logger.error(AppConfig2.logTag, e.getMessage(), e);
						}
					}
				});
		// then state order and type of sequence
		TourSequence sequence = new TourSequence.Builder()
				.setGuides(tourGuide,tourGuide2,tourGuide3,tourGuide4,tourGuide5)
				.setOverlay(overlay)
				.setListener(null)
				.setType(TourSequence.Type.OVERLAY_LISTENER)
				.build();

		// finally play the sequence
		mTourGuideHandler = TourGuide.with(this).play(sequence);
	}

	/**
	 * Replaces the contents of the static toMobiles in place, leaving it empty when nothing is
	 * cached.
	 */
	private void readCacheKey() {
		List<String> mobiles = (List<String>) SerializableFileStore
                .loadObject(
                        AccountData.getInstance().getBindphonenumber() + cacheKey
                        , MyApplication.getInstance());
        toMobiles.clear();
        if (mobiles != null && mobiles.size()>0) {
            toMobiles.addAll(mobiles);
        }
	}
	/**
	 * When nothing is cached, a new organization is built with only the stored enter code.
	 */
	private void readContactsCache() {
		org = (Orgnization) SerializableFileStore
                .loadObject(AccountData.getInstance().getBindphonenumber() + contactsCacheKey, MyApplication.getInstance());
		if (org == null) {
			org = new Orgnization();
            org.enter_code = MyApplication.getInstance().appPreferences.getEnterCode();
		}
	}

	@Override
	public void setKeyCodeBackAnim() {
		
	}
	
}
