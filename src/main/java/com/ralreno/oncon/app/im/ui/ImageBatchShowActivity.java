/*
 * Shows every image message of one chat (from the "onconId" extra) as full-screen pages, opening
 * on the message whose id equals the "msgId" extra. loadImages builds one NetImageView per message
 * but loads only the current page's image. onPageSelected loads each other page when it is first
 * selected and updates the "n/total" title. onDestroy releases the bitmap of every page.
 */
package com.ralreno.oncon.app.im.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.widget.NetImageView;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.oncon.widget.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChatSessionManager;
import unnamed.PageAdapter;
import unnamed.StringUtils;

/**
 *	图片批量预览界面 
 */
public class ImageBatchShowActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private TitleView titleView;
	private ViewPagerFixed viewPager;
	private List<View> views;
	private PageAdapter pagerAdapter;
	private String msgId;
	private String onconId;
	private ArrayList<SIXmppMessage> messages;
	private String localImgId;
	private int currentIndex;
	private int total;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isHideStatusBar is a BaseActivity flag; it is set before setContentView.
		this.isHideStatusBar = true;
		setContentView(R.layout.activity_image_batch_show);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.titleView = (TitleView) this.findViewById(R.id.title);
		this.viewPager = (ViewPagerFixed) this.findViewById(R.id.content);
		this.loadImages();
		// The page listener is attached after the first page is positioned, so the initial
		// setCurrentItem goes through loadImages instead.
		this.viewPager.setOnPageChangeListener(this);
	}

	private void loadImages(){
		Bundle b = getIntent().getExtras();
		this.onconId = b.getString("onconId");
		this.msgId = b.getString("msgId");
		this.localImgId = b.getString("localImgId");
		// Any Throwable during loading, including an empty image list, ends in the load-failed
		// toast.
		try{
			this.titleView.setBG(R.color.transparent);
			this.titleView.setTitleShadow(1.0f, 0, 3.0f, R.color.title_center_text_color);
			this.messages = new ArrayList<SIXmppMessage>();
			this.messages.addAll(ChatSessionManager.getInstance().getImageMessages(this.onconId));
			this.total = this.messages.size();
	        this.views = new ArrayList<View>();
	        for(int i=0;i<total;i++){
	        	SIXmppMessage message = this.messages.get(i);
	        	// If no message id matches, currentIndex stays 0 and the pager opens on the first
	        	// image.
	        	if(this.msgId.equals(message.id)) {
	        		this.currentIndex = i;
	        	}
	        	View v = new NetImageView(ImageBatchShowActivity.this);
	        	// A local imagePath is used when present; otherwise the image is expected in the
	        	// temp directory under its file id.
	        	if (!StringUtils.isEmpty(message.imagePath)) {
	        		((NetImageView)v).setImage(message.imagePath, message.imageFileId);
				} else {
				    ((NetImageView)v).setImage(SIXmppMessage.FILE_TEMP_DIC+message.imageFileId, message.imageFileId);
				}
	        	this.views.add(v);
	        }
	        // For example, index 2 of 5 images gives the title "3/5".
	        this.titleView.setTitle((this.currentIndex+1)+"/"+total);
	        this.pagerAdapter = new PageAdapter(views);
	        this.viewPager.setAdapter(pagerAdapter);
	        // Only the opening page loads its image here; the other pages load when they are
	        // selected.
	        this.viewPager.setCurrentItem(this.currentIndex);
	        ((NetImageView)this.views.get(this.currentIndex)).loadImage();
		}catch (Throwable e) {
			toastToMessage(R.string.pic_load_failed);
		}

		
	}

	@Override
	public void onClick(View v) {
		// Clicks are received but do nothing on this screen.
		v.getId();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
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
		// Out-of-range positions and reselecting the current page are ignored, so a page's image
		// is not reloaded.
		if(position<0||position>this.total-1 || this.currentIndex==position) {
			return;
		}
		((NetImageView)views.get(position)).loadImage();
		this.currentIndex = position;
		this.titleView.setTitle((this.currentIndex+1)+"/"+total);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each page is cast back to NetImageView so its bitmap is released; any failure is
		// swallowed because the activity is already being destroyed.
		try{
			if(this.views!=null){
				for(View v:this.views){
					((NetImageView)v).releaseBitmap();
				}
			}
		}catch (Exception e) {
		}
		
	}

}
