/*
 * Grid of users who liked a feed. bindUsers sizes the grid's height from the user count, sorts the
 * users and hands the same list to both the adapter and the click listener, so grid positions
 * match list indexes. Tapping a cell opens that user's contact detail by phone number.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.PersonInfoData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.BlogLike;
import unnamed.ContactDetailLauncher;
import unnamed.ContactNameResolver;
import unnamed.DensityUtil;
import unnamed.FeedLinkGridAdapter;

// 点赞用户详细gridview控件
public class FeedLikeUserDetailLayout extends LinearLayout{

	private GridView gridView;
	private Context context;
	@SuppressLint("NewApi")
	public FeedLikeUserDetailLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}
	
	public FeedLikeUserDetailLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	public FeedLikeUserDetailLayout(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.fc_feedlike_detailitem, this);
		gridView = (GridView)findViewById(R.id.fc_feedlike_item_gridview);
	}
	
	/**
	 * A null list leaves the grid exactly as it was.
	 */
	public void bindUsers(ArrayList<BlogLike> users, ContactNameResolver contactNameResolver) {
		if (users != null) {
			int height = LayoutParams.WRAP_CONTENT;
			// Heights grow by 48 for each further band of six users: 7 to 12 gives 96, 13 to 18
			// gives 144, up to 240 for 30. For example, 14 users fall in the ≤18 band, giving
			// dip2px of 144. Six or fewer, and more than 30, use WRAP_CONTENT.
			if (users.size() > 6) {
				if (users.size() <= 12){
					height = DensityUtil.dip2px(context,96);
				} else if (users.size() <= 18){
					height = DensityUtil.dip2px(context,144);
				} else if (users.size() <= 24){
					height = DensityUtil.dip2px(context,192);
				} else if (users.size() <= 30){
					height = DensityUtil.dip2px(context,240);
				}else{
					height = LayoutParams.WRAP_CONTENT;
				}
			} else{
				height = LayoutParams.WRAP_CONTENT;
			}

			// Sorts the caller's own list in place, so the caller sees the new order too.
			Collections.sort(users, new ByNameComparator());
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,height);

			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setLayoutParams(params);
			gridView.setAdapter(new FeedLinkGridAdapter(context, users));
			gridView.setOnItemClickListener(new UserItemClickListener(context,users,contactNameResolver));


		}
	}

	/**
	 * Raw Comparator that orders BlogLike items by createTime, ascending. A null createTime on the
	 * left-hand item throws.
	 */
	class ByNameComparator implements Comparator{

		@Override
		public int compare(Object obj1, Object obj2) {
			BlogLike user1 = (BlogLike)obj1;
			BlogLike user2 = (BlogLike)obj2;

			return user1.createTime.compareTo(user2.createTime);

		}
	}

	class UserItemClickListener implements AdapterView.OnItemClickListener{

		private Context context;
		private ArrayList<BlogLike> users;
		private ContactNameResolver contactNameResolver;
		public UserItemClickListener(Context context, ArrayList<BlogLike> users, ContactNameResolver contactNameResolver){
			this.context = context;
			this.users = users;
			this.contactNameResolver = contactNameResolver;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (users != null){
				// position indexes the same sorted list the adapter shows.
				BlogLike user = users.get(position);
				if (user!= null){
					// The resolved name goes into PersonInfoData, but the detail screen is opened
					// by phone number alone.
					String name = contactNameResolver.resolveName(user.phone, true, false);

					PersonInfoData personInfoData = new PersonInfoData();
					personInfoData.mobile = user.phone;
					personInfoData.name = name;
					ContactDetailLauncher.openDetailByMobile(context,personInfoData.mobile);

				}
			}

		}
		
	}


	
	
}
