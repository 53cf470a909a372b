/*
 * Pull-to-refresh ListView with a profile header. setup inflates the header, fills in name,
 * avatar, follow count and background, and registers the view as its own scroll listener so
 * onScroll keeps firstItemIndex current. Touches go from onTouchEvent to the pull handlers, which
 * start only when item 0 is the first visible one. These move the header's top padding by half the
 * finger distance and step through RefreshState. On release a worker thread animates the padding
 * back through handler; a release past pullThreshold also moves to LV_LOADING and calls the
 * OnRefreshListener. handler also takes the primary-enterprise lookup result and shows the sex
 * icon and enterprise name.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.PersonInfoData;
import com.ralreno.oncon.data.db.FaceHelper;
import com.ralreno.oncon.widget.HeadImageView;

import org.json.JSONObject;

import unnamed.ContactDetailLauncher;
import unnamed.ContactNameResolver;
import unnamed.DensityUtil;
import unnamed.EnterpriseQueryApi;
import unnamed.ServiceResult;

public class DomianListView extends ListView implements AbsListView.OnScrollListener {
    /** 头布局对象 */
    private View headerView;
    private LayoutInflater inflater;
    /** 第一个Item的索引 */
    private int firstItemIndex = -1;
    /** 是否在在滑动 */
    private boolean isPulling = false;
    /** 按下时的Y坐标 */
    private int downY, moveY;
    /**
     * Current pull distance in pixels, used as the header's top padding. It is written by
     * onPullMove on the UI thread and counted down by ScrollBackTask on a worker thread.
     */
    public int pullOffset;
    /** 下拉刷新的高度 */
    private int pullThreshold;
    
    /** 刷新事件监听 */
    private OnRefreshListener refreshListener;
    
    /**
     * Only setState changes this. Nothing in this class leaves LV_LOADING, so the listener's owner
     * must call setState(LV_NORMAL) once the refresh ends, or onPullMove ignores every later pull.
     */
    private RefreshState state = RefreshState.LV_NORMAL;

    private HeadImageView avatarView;
    public TextView nameText;
    private TextView enterNameText;
    private TextView myCircleText;
    private ImageView backgroundView;
    public ImageView attentionIcon;
    private ImageView sexIcon, enterIcon;
    public DomainFollowNum followNum ;
    /**
     * These hold the profile shown in the header. The avatar click listener reads them when the
     * click happens, not when it is set.
     */
    public String mobile, name, avatarUrl, largeAvatarUrl;

    /** 下拉刷新的状态 */
    public enum RefreshState {
        /** 正常状态 */
        LV_NORMAL,
        /** 下拉刷新状态 */
        LV_PULL_REFRESH,
        /** 松开刷新状态 */
        LV_RELEASE_REFRESH,
        /** 正在刷新状态 */
        LV_LOADING
    }
    
    /** ListView是否可以滑动 */
    private boolean isScrollable = true;

    public DomianListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pull distance that separates "pull to refresh" from "release to refresh" is
        // DensityUtil.dip2px of 45, computed once per instance.
        pullThreshold = DensityUtil.dip2px(context, 45.0F);

    }

    public DomianListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pullThreshold = DensityUtil.dip2px(context, 45.0F);

    }

    public DomianListView(Context context, String mobile) {
        super(context, null);

        pullThreshold = DensityUtil.dip2px(context, 45.0F);
    }

    /**
     * 刷新数据接口
     */
    public interface OnRefreshListener {
        public void onRefresh();
    }
    
    /**
     * 设置刷新事件监听
     */
    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }
    
    /**
     * Must run before any touch reaches the view, since the pull handlers pad headerView. Until
     * onScroll first reports, firstItemIndex stays at -1 and no pull can start.
     */
    public void setup(Context context, String mobile, String name, String avatarUrl) {
        initHeaderView(context, mobile, name, avatarUrl);
        setOnScrollListener(this);
    }

    /**
     * Each call inflates and adds another header, so it is meant to run once per list.
     */
    public void initHeaderView(Context context, String mobile, String name, String avatarUrl) {
        inflater = LayoutInflater.from(context);
        headerView = inflater.inflate(R.layout.friendcircle_headerview, null);
        
        backgroundView = (ImageView)headerView.findViewById(R.id.headerview_background);
        avatarView = (HeadImageView)headerView.findViewById(R.id.headerview_avatar);
        nameText = (TextView)headerView.findViewById(R.id.headerview_username);
        myCircleText = (TextView)headerView.findViewById(R.id.headerview_mycircle);
        attentionIcon = (ImageView)headerView.findViewById(R.id.headerview_attention);
        followNum = (DomainFollowNum)headerView.findViewById(R.id.headerview_follownum);
        sexIcon= (ImageView)headerView.findViewById(R.id.headerview_sex);
        enterIcon= (ImageView)headerView.findViewById(R.id.headerview_entername_ic);
        enterNameText= (TextView)headerView.findViewById(R.id.headerview_entername);

        backgroundView.setImageResource(R.drawable.yixin_default_bk);
        // The header goes in with no data object and isSelectable false, so it scrolls with the
        // list but cannot be picked as an item.
        addHeaderView(headerView, null, false);
        // A missing name, or one that is just the number, is replaced by ContactNameResolver's
        // lookup of the mobile.
        if (TextUtils.isEmpty(name) || name.equals(mobile)) {
            ContactNameResolver nameResolver = new ContactNameResolver(context);
            name = nameResolver.resolveName(mobile, true, false);
        }
        nameText.setText(name);
        if (TextUtils.isEmpty(avatarUrl)) {
            avatarView.setMobile(mobile);
        } else {
            FaceHelper.loadPicByGlide(getContext(),avatarUrl,
                    "", R.drawable.qmen,avatarView);
        }
        followNum.loadFollowNum(mobile);
        // These are stored after name resolution, so the avatar click and later callers see the
        // resolved name.
        this.mobile = mobile;
        this.name = name;
        this.avatarUrl = avatarUrl;
        // The click listener is attached here; after it returns, get_primaryenterinfo starts a
        // background lookup whose result handler applies later.
        setAvatarClickListener();
        //加载主企业信息
        get_primaryenterinfo();

    }

    public void setAvatar(String mobile) {
        avatarView.setMobile(mobile);
    }

    public void setBackgroud(String backgroundUrl ){
        FaceHelper.loadPicByGlide(MyApplication.getInstance(),
                "", backgroundUrl, R.drawable.yixin_default_bk, backgroundView);
    }
    public void setAvatarClickListener() {
        // Copies the stored profile fields into a PersonInfoData, but opens the contact detail
        // screen by the mobile alone.
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonInfoData personData = new PersonInfoData();
                personData.mobile = mobile;
                personData.name = name;
                personData.avatarUrl = avatarUrl;
                personData.largeAvatarUrl = largeAvatarUrl;
                ContactDetailLauncher.openDetailByMobile(getContext(),personData.mobile);
            }
        });
    }

    public void setBackgroundListener(OnClickListener l) {
        backgroundView.setOnClickListener(l);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every DOWN, MOVE and UP event goes through the pull handlers first, whatever the scroll
        // state.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            onPullDown(ev);
            break;
        case MotionEvent.ACTION_MOVE:
            onPullMove(ev);
            break;
        case MotionEvent.ACTION_UP:
            onPullRelease(ev);
            break;
        }
        // While isScrollable is false the event is consumed without reaching ListView, so the list
        // cannot scroll under a pull the user is backing out of.
        if (isScrollable) {
            return super.onTouchEvent(ev);
        } else {
            return true;
        }
    }
    
    /**
     * 按下时处理事件
     */
    void onPullDown(MotionEvent ev) {
        // A pull can start only when item 0 is the first visible one. downY is the origin that
        // pullOffset is measured from.
        if (!isPulling && firstItemIndex == 0) {
            downY = (int) ev.getY();
            isPulling = true;
        }
    }
    
    /**
     * 移动时处理事件
     */
    void onPullMove(MotionEvent ev) {
        moveY = (int) ev.getY();
        
        // Starts the pull during a move when the list reached the top after the finger went down;
        // the origin is then the current point, so the offset restarts at 0.
        if (!isPulling && firstItemIndex == 0) {
            downY = (int) ev.getY();
            isPulling = true;
        }

        // No pull tracking happens while a refresh is loading.
        if (isPulling && state != RefreshState.LV_LOADING) {
            // Halving makes the header follow at half the finger's speed. For example, a 240 px
            // drag gives pullOffset 120; with a 90 px threshold that is past it and selects
            // LV_RELEASE_REFRESH.
            pullOffset = (moveY - downY)/2;
            switch (state) {
            case LV_NORMAL:
                if (pullOffset > 0 && pullOffset <= pullThreshold) {
                    headerView.setPadding(0, pullOffset, 0, 0);
                    setState(RefreshState.LV_PULL_REFRESH);
                } else if (pullOffset > pullThreshold) {
                    headerView.setPadding(0, pullOffset, 0, 0);
                    setState(RefreshState.LV_RELEASE_REFRESH);
                } else {
                    headerView.setPadding(0, 0, 0, 0);
                    setState(RefreshState.LV_NORMAL);
                }
                break;
            case LV_PULL_REFRESH:
                // Keeps item 0 selected so the list stays at the top while the header stretches.
                this.setSelection(0);
                headerView.setPadding(0, pullOffset, 0, 0);
                // Dragging back above the origin locks ListView scrolling until release and
                // returns to LV_NORMAL. The padding was already set to the negative offset on the
                // line above.
                if (pullOffset < 0) {
                    isScrollable = false; /* 禁止ListView滑动 */
                    setState(RefreshState.LV_NORMAL); 
                    Log.e("jj","isScroller="+isScrollable);
                } else if (pullOffset > 0 && pullOffset <= pullThreshold) {
                    setState(RefreshState.LV_PULL_REFRESH);
                } else if (pullOffset > pullThreshold) {
                    setState(RefreshState.LV_RELEASE_REFRESH);
                }

                break;
            case LV_RELEASE_REFRESH:
                this.setSelection(0);
                headerView.setPadding(0, pullOffset, 0, 0);

                /* 更改下拉刷新的状态 */
                if (pullOffset < 0) {
                    setState(RefreshState.LV_NORMAL);
                } else if (pullOffset <= pullThreshold) {
                    setState(RefreshState.LV_PULL_REFRESH);
                } else if (pullOffset > pullThreshold) {
                    setState(RefreshState.LV_RELEASE_REFRESH);
                }

                break;
            }
        }
    }
    
    /**
     * 松开时处理事件
     */
    public void onPullRelease(MotionEvent ev) {
        // Release always ends the pull and unlocks scrolling, whichever state was reached.
        isPulling = false;
        /* ListView可以滑动 */
        isScrollable = true;

        // LV_NORMAL and LV_LOADING need nothing on release; the header is already at rest or
        // refreshing.
        switch (state) {
        case LV_PULL_REFRESH:
            animateBack(pullOffset);
            setState(RefreshState.LV_NORMAL);
            break;
        // The header animates back even on a refresh. The state becomes LV_LOADING before the
        // listener is called, so a pull made during the refresh is ignored.
        case LV_RELEASE_REFRESH:
            animateBack(pullOffset);
            setState(RefreshState.LV_LOADING);
            notifyRefresh();
            break;
        }
    }
    
    /**
     * 设置当前状态
     */
    public void setState(RefreshState state) {
        // Each listed state falls through to the assignment below; the switch changes nothing on
        // the way.
        switch (state) {
        case LV_NORMAL:
            break;
        case LV_PULL_REFRESH:
            break;
        case LV_RELEASE_REFRESH:
            break;
        case LV_LOADING:
            break;
        default:
            return;
        }
        
        this.state = state;
    }
    
    /**
     * 通知刷新
     */
    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Sets the value the pull checks use; onScroll overwrites it on the next scroll callback.
     */
    public void setFirstItemIndex(int firstItemIndex) {
        this.firstItemIndex = firstItemIndex;
    }
    
    public void animateBack(int distance) {
        // A new thread is started per release. The animation steps pullOffset itself down to 0,
        // not a copy of distance.
        new Thread(new ScrollBackTask(distance)).start();
    }
    
    /**
     * 滑动返回翻译处理
     */
    class ScrollBackTask implements Runnable {
        int stepSize;
        
        private ScrollBackTask(int distance) {
            // Integer division: a distance under 30 px gives stepSize 0, so the padding holds
            // still until the last step snaps it to 0.
            stepSize = distance / 30;
        }

        @Override
        public void run() {
            // There are 29 timed steps of 10 ms and a final step that forces 0. With distance 95,
            // stepSize is 3: after 29 steps pullOffset is 8, and step 30 sets it to 0. Each value
            // is posted as a what=0 message so the padding changes on handler's thread.
            for (int i = 0; i < 30; i++) {
                if (i == 29) {
                    pullOffset = 0;
                } else {
                    pullOffset -= stepSize;
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = pullOffset;
                handler.sendMessage(msg);
            }
        }
        
    }
    
    /**
     * Created with the no-argument constructor when the view is built, so it runs on that thread's
     * looper. What 0 applies an animation padding step; what 1 applies the enterprise lookup
     * result.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    int i = (Integer) msg.obj;
                    headerView.setPadding(0, i, 0, 0);

                    if (i == 0) {
                        headerView.setPadding(0, 0, 0, 0);
                    }
                    break;
                case 1:
                    ServiceResult result = (ServiceResult) msg.obj;
                    // Only result code "0" is applied. Any exception while reading the JSON leaves
                    // the header as it was.
                    if ("0".equals(result.getCode())) {
                        try {
                            JSONObject jObj = (JSONObject) result.getData();
                            // Sex "0" shows the female icon and "1" the male icon. Any other value
                            // leaves the icon hidden or unchanged.
                            if(jObj.has("sex")) {
                                if ("0".equals(jObj.getString("sex"))) {
                                    sexIcon.setVisibility(View.VISIBLE);
                                    sexIcon.setImageResource(R.drawable.ic_female);
                                } else if ("1".equals(jObj.getString("sex"))) {
                                    sexIcon.setVisibility(View.VISIBLE);
                                    sexIcon.setImageResource(R.drawable.ic_male);
                                }
                            }
                            // The enterprise icon and name are shown only when the key is present.
                            if (jObj.has("enter_name")  ) {
                                    enterIcon.setVisibility(View.VISIBLE);
                                    enterNameText.setVisibility(View.VISIBLE);
                                    enterNameText.setText(jObj.getString("enter_name"));
                            }
                        } catch (Exception e) {
                        }

                    }
                    break;
            }
        }

    };
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Keeps firstItemIndex current for the pull handlers.
        this.firstItemIndex = firstVisibleItem;
    }

    /**
     * Shows the attention icon in either case and records the flag in the public isAttention
     * field.
     */
    public void setAttention(boolean isAttention) {
        attentionIcon.setVisibility(View.VISIBLE);
        this.isAttention = isAttention;
        if (isAttention) {
            attentionIcon.setImageResource(R.drawable.attention_on);
        } else {
            attentionIcon.setImageResource(R.drawable.attention_off);
        }
    }

    public boolean isAttention = false;

    private void get_primaryenterinfo() {
        new Thread() {
            @Override
            public void run() {
                // Runs on a worker thread because the lookup blocks. The result goes back as a
                // what=1 message so handler can update the views.
                EnterpriseQueryApi api = new EnterpriseQueryApi(getContext());
                ServiceResult result = api.getPrimaryEnterInfo(mobile, "1");
                handler.obtainMessage(1, result).sendToTarget();
            }
        }.start();


    }
}
