/*
 * Shows two counts for a domain, attention and follow, fetched from the server. The (Context,
 * String) constructor inflates the labels and starts loadFollowNum. loadFollowNum queries
 * FriendCircleApi on a new thread and posts the outcome to FollowNumHandler as a message code. The
 * handler runs on the thread that created the view and writes the StringPair's name into the
 * attention label and its value into the follow label. The XML constructors inflate the views but
 * start no load.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

import unnamed.ApiCallbackHolder;
import unnamed.FriendCircleApi;
import unnamed.LogTags;
import unnamed.NetworkInfoHelper;
import unnamed.ServiceResult;
import unnamed.StringPair;

public class DomainFollowNum extends LinearLayout {

	private Context context;
	/**
	 * Labels of this instance, updated through its own handler.
	 */
	private TextView attentionCountText;
	private TextView followCountText;
	private String attentionCount;
	private String followCount;
	private String domainId;
	private LinearLayout container;
	private ApiCallbackHolder.ApiConfigListener callback = new ApiCallbackHolder.ApiConfigListener() {

	};

	private FriendCircleApi loader;
	private NetworkInfoHelper network;
	/**
	 * The handler's constructor ignores its argument. The implicit Handler() super call binds it
	 * to the Looper of the thread constructing this view, which is where handleMessage touches the
	 * TextViews.
	 */
	private FollowNumHandler handler=new FollowNumHandler(context);
	public DomainFollowNum(Context context,String domainID) {
		super(context);
		this.domainId=domainID;
		this.context = context;
		initViews();
		loadFollowNum(domainID);
	}

	public DomainFollowNum(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	@SuppressLint("NewApi")
	public DomainFollowNum(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	//初始化控件
	public void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.fc_domain_follow_num, this);
		container = (LinearLayout) findViewById(R.id.meaasge_domain_follownum);
		attentionCountText = (TextView) findViewById(R.id.fc_mydomain_attrntion);
		followCountText = (TextView) findViewById(R.id.fc_mydomain_follow);
		if (!TextUtils.isEmpty(attentionCount)) {
			attentionCountText.setText(attentionCount);
		}
		if (!TextUtils.isEmpty(followCount)) {
			followCountText.setText(followCount);
		}
		// loader and network are created here, so loadFollowNum must run after initViews, as it
		// does in the two-argument constructor.
		loader = new FriendCircleApi(getContext(), callback);
		network = new NetworkInfoHelper(getContext());
	}
	
	public void loadFollowNum(final String domainId)
	{
		new Thread(new Runnable() {
			public void run() {
				ServiceResult serviceResult=new ServiceResult();
				// Message codes: 0 carries the StringPair when the result code is "0"; 1 is sent
				// for a null result or code "1"; 2 is sent when no network is connected. Any other
				// result code sends nothing.
				if (network.isAnyNetworkConnected()) {
					serviceResult = loader.getFollowCount(domainId);
					if (serviceResult != null) {
						
						if ("0".equals(serviceResult.getCode())) {
							Message mesage=Message.obtain();
							mesage.obj=(StringPair)serviceResult.getData();
							mesage.what=0;
							handler.sendMessage(mesage);
						}else if ("1".equals(serviceResult.getCode())) {
							handler.sendEmptyMessage(1);
						}
						
					}else
					{
						handler.sendEmptyMessage(1);
					}
				}else
				{
					handler.sendEmptyMessage(2);
				}
				
			}
		}).start();
	}
	
	
	class FollowNumHandler extends Handler
	{

		
		FollowNumHandler(Context context)
		{
			
		}
		
		@Override
		public void handleMessage(Message msg) {
			try {
				// Only code 0 updates the labels; codes 1 and 2 fall to default and leave the
				// previous text. An empty name or value also leaves its label unchanged.
				switch (msg.what) {
				case 0:
					StringPair entity=(StringPair)msg.obj;
					if (entity!=null&&!TextUtils.isEmpty(entity.name)) {
						attentionCountText.setText(entity.name);
					}
					if (entity!=null&&!TextUtils.isEmpty(entity.value)) {
						followCountText.setText(entity.value);
					}
				break;

				default:
					break;
				}
			} catch (Exception e) {
				Log.e(LogTags.tag,e.getMessage(),e);
			}
		}
	}
}
