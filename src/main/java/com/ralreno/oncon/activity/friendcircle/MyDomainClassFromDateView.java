/*
 * Shows one BlogItem as a list row, either as text only or as thumbnails with a caption. The
 * constructors inflate the layout and look up the children. bindData then picks a layout by image
 * count and sets the visibility of every group, so one view can be rebound to different items.
 * Tapping the row opens UI_MyDomainTextDetailActivity with the item. loadImage builds the remote
 * URL and the local cache path from one file name and hands both to FaceHelper.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.db.FaceHelper;

import unnamed.AppConfig;
import unnamed.StringUtils;
import unnamed.BlogItem;
import unnamed.AdvertiseImage;
import unnamed.LogTags;

public class MyDomainClassFromDateView extends LinearLayout{
	
	/**
	 * Kept so the click listener can start the detail activity.
	 */
	private Context context;
	
	//Pictures
	private LinearLayout root;
	private RelativeLayout imageTextRoot;
	
	private LinearLayout headLayout;
	
	private FrameLayout firstImageLayout;
	private ImageView playIcon;
	private ImageView firstImage;
	
	private LinearLayout twoImageLayout;
	private ImageView twoImage1;
	private ImageView twoImage2;
	
	
	private LinearLayout threeImageLayout;
	private ImageView threeImage1;
	private ImageView threeImage2;
	private ImageView threeImage3;
	
	private LinearLayout fourImageLayout;
	private ImageView fourImage1;
	private ImageView fourImage2;
	private ImageView fourImage3;
	private ImageView fourImage4;
	
	private TextView imageContent;
	private TextView imageNum;
	
	
	//Txt
	private RelativeLayout textRoot;
	private TextView textContent;
	
	/**
	 * Item from the most recent bindData call.
	 */
	private BlogItem dynamic;
	
	public MyDomainClassFromDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context =context;
		initViews();
	}
	
	public MyDomainClassFromDateView(Context context) {
		super(context);
		this.context =context;
		initViews();
	}

	public void initViews(){
		// Inflating with this as the parent places the layout's children inside this view, so the
		// findViewById calls below can reach them.
		LayoutInflater.from(getContext()).inflate(R.layout.fc_activity_domain_classfromdate_item, this);
		root = (LinearLayout) findViewById(R.id.domain_classfromdate_item_root);
		imageTextRoot = (RelativeLayout) findViewById(R.id.domain_image_txt_rl);
		headLayout = (LinearLayout) findViewById(R.id.head_ll_image_text);
		firstImageLayout = (FrameLayout) findViewById(R.id.first_image_ll);
		playIcon = (ImageView) findViewById(R.id.play);
		firstImage = (ImageView) findViewById(R.id.first_image1);
		twoImageLayout = (LinearLayout) findViewById(R.id.two_image_ll);
		twoImage1 = (ImageView) findViewById(R.id.two_image1);
		twoImage2 = (ImageView) findViewById(R.id.two_image2);
		threeImageLayout = (LinearLayout) findViewById(R.id.three_image_ll);
		threeImage1 = (ImageView) findViewById(R.id.three_image1);
		threeImage2 = (ImageView) findViewById(R.id.three_image2);
		threeImage3 = (ImageView) findViewById(R.id.three_image3);
		fourImageLayout = (LinearLayout) findViewById(R.id.four_image_ll);
		fourImage1 = (ImageView) findViewById(R.id.four_image1);
		fourImage2 = (ImageView) findViewById(R.id.four_image2);
		fourImage3 = (ImageView) findViewById(R.id.four_image3);
		fourImage4 = (ImageView) findViewById(R.id.four_image4);
		imageContent = (TextView) findViewById(R.id.domain_image_tv_content);
		imageNum = (TextView) findViewById(R.id.domain_image_num);
		textRoot = (RelativeLayout) findViewById(R.id.domain_txt_rl);
		textContent = (TextView) findViewById(R.id.domain_tv_content);
	}
	
	public void bindData(final BlogItem dynamic){
		this.dynamic = dynamic;
		// A new listener is attached on each bind, so a tap always opens the item currently shown.
		root.setOnClickListener(new DetailClickListener(context,dynamic));
		
		//不是图文
		if (dynamic.images == null || (dynamic.images != null && dynamic.images.size() ==0)) {
			imageTextRoot.setVisibility(View.GONE);
			textRoot.setVisibility(View.VISIBLE);
			if (!StringUtils.isEmpty(dynamic.content)) {
				textContent.setVisibility(View.VISIBLE);
				textContent.setText(dynamic.content);
			}else{
				textContent.setVisibility(View.GONE);
			}
			
		}else {
			imageTextRoot.setVisibility(View.VISIBLE);
			textRoot.setVisibility(View.GONE);
			
			// For one image only the single-image frame is shown, with the play icon only when
			// videoUrl is non-empty.
			if (dynamic.images != null && dynamic.images.size() ==1) {
				headLayout.setVisibility(View.VISIBLE);
				firstImageLayout.setVisibility(View.VISIBLE);
				if (StringUtils.isEmpty(dynamic.videoUrl)) {//图片
					playIcon.setVisibility(View.GONE);
				}else {//视频
					playIcon.setVisibility(View.VISIBLE);
					
				}
				twoImageLayout.setVisibility(View.GONE);
				threeImageLayout.setVisibility(View.GONE);
				fourImageLayout.setVisibility(View.GONE);
				
				loadImage(dynamic.images.get(0), firstImage);
				
			}else if (dynamic.images != null && dynamic.images.size() == 2) {
				headLayout.setVisibility(View.VISIBLE);
				firstImageLayout.setVisibility(View.GONE);
				twoImageLayout.setVisibility(View.VISIBLE);
				threeImageLayout.setVisibility(View.GONE);
				fourImageLayout.setVisibility(View.GONE);
				
				loadImage(dynamic.images.get(0), twoImage1);
				loadImage(dynamic.images.get(1), twoImage2);
				
			}else if (dynamic.images != null && dynamic.images.size() == 3) {
				headLayout.setVisibility(View.VISIBLE);
				firstImageLayout.setVisibility(View.GONE);
				twoImageLayout.setVisibility(View.GONE);
				threeImageLayout.setVisibility(View.VISIBLE);
				fourImageLayout.setVisibility(View.GONE);
				
				loadImage(dynamic.images.get(0), threeImage1);
				loadImage(dynamic.images.get(1), threeImage2);
				loadImage(dynamic.images.get(2), threeImage3);
				
			}else if (dynamic.images != null && dynamic.images.size() >= 4) {
				headLayout.setVisibility(View.VISIBLE);
				firstImageLayout.setVisibility(View.GONE);
				twoImageLayout.setVisibility(View.GONE);
				threeImageLayout.setVisibility(View.GONE);
				fourImageLayout.setVisibility(View.VISIBLE);
				
				loadImage(dynamic.images.get(0), fourImage1);
				loadImage(dynamic.images.get(1), fourImage2);
				loadImage(dynamic.images.get(2), fourImage3);
				loadImage(dynamic.images.get(3), fourImage4);
			}
			
			//多张图片加文字
			if (dynamic.images != null && dynamic.images.size() >1) {
				// The next block sets the caption's visibility again, so whether the caption shows
				// depends only on the content.
				imageContent.setVisibility(View.GONE);
				imageNum.setVisibility(View.VISIBLE);
				String numStr = MyApplication.getInstance().getString(R.string.domain_photo_ngm,dynamic.images.size());
				imageNum.setText(numStr);
			}else {
				imageNum.setVisibility(View.GONE);
			}
			
			//图片加文字
			if (!StringUtils.isEmpty(dynamic.content)) {
				imageContent.setVisibility(View.VISIBLE);
				imageContent.setText(dynamic.content);
			}else {
				imageContent.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * The remote URL and the local cache path both use the same file name, so an image once
	 * fetched can be found again in the cache.
	 */
	private void loadImage(AdvertiseImage advertiseImage, final ImageView imageView) {
		// the small picture the server keeps for the post
		String fileName = advertiseImage.fileName != null ? advertiseImage.fileName : advertiseImage.small;
		// Both paths use the same name: with fileName "a.jpg" the URL is circleMediaUrl + "a.jpg"
		// and the local path is localDir + "a.jpg". defaultpic is passed as the placeholder.
		String url = AppConfig.circleMediaUrl + fileName;
		String localName = LogTags.localDir + fileName;
		FaceHelper.loadPicByGlide(
				getContext(), 
				url, 
				localName,
				R.drawable.defaultpic, 
				imageView);
	}

	/**
	 * Both branches start UI_MyDomainTextDetailActivity with the item under "dynamic", so the
	 * image check does not change where a tap leads.
	 */
	public class DetailClickListener implements OnClickListener {

		private Context context;
		private BlogItem dynamic;

		public DetailClickListener(Context context, BlogItem dynamic) {
			this.context = context;
			this.dynamic = dynamic;
		}

		@Override
		public void onClick(View v) {
			
			if (dynamic != null && dynamic.images != null && dynamic.images.size()>0) {//图文
				Intent intent = new Intent(context, UI_MyDomainTextDetailActivity.class);
				intent.putExtra("dynamic", dynamic);
				context.startActivity(intent);
			}else{//文字
				Intent intent = new Intent(context, UI_MyDomainTextDetailActivity.class);
				intent.putExtra("dynamic", dynamic);
				context.startActivity(intent);
			}
		}

	}
	
	
	
}
