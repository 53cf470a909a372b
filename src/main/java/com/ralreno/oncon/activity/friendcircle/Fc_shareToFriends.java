/*
 * Share card inside a dynamic's detail. bindShare fills an optional comment line, an icon and a
 * content line, then makes the whole card open WebViewActivity. The constructors inflate
 * fc_share_item, so the views exist before bindShare is called.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;

import unnamed.ImageViewLoader;
import unnamed.LogTags;
import unnamed.StringUtils;

// 自定义view，动态详情中的分享view
public class Fc_shareToFriends extends LinearLayout{

	private TextView contentText;
	private TextView myContentText;
	private RelativeLayout shareRoot;
	private ImageView iconView;
	private Context context;
	private String myContent, iconUrl, content, url,shareSource;

	@SuppressLint("NewApi")
	public Fc_shareToFriends(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}

	public Fc_shareToFriends(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public Fc_shareToFriends(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	public void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.fc_share_item, this);
		shareRoot = (RelativeLayout)findViewById(R.id.share_rl);
		myContentText = (TextView)findViewById(R.id.share_mycontent);
		iconView = (ImageView)findViewById(R.id.share_icon);
		contentText = (TextView)findViewById(R.id.share_content);
	}

	public void bindShare(String myContent, String iconUrl, String content, String url,String shareSource) {
		this.myContent = myContent;
		this.iconUrl = iconUrl;
		this.content = content;
		this.url = url;
		this.shareSource = shareSource;
		// An empty value hides the view rather than showing blank space. The content text below
		// follows the same rule.
		if (!StringUtils.isEmpty(this.myContent)){
			myContentText.setVisibility(View.VISIBLE);
			myContentText.setText(this.myContent);
		} else{
			myContentText.setVisibility(View.GONE);
		}

		// With an empty iconUrl the icon view is left untouched.
		if (!StringUtils.isEmpty(iconUrl)){
			String fileName = "";
			// The cache file name is whatever follows the last slash; for example, "a/b/c.png"
			// gives "c.png". With no slash past index 0 the name stays empty and only the
			// directory is used.
			if (iconUrl.lastIndexOf("/") > 0){
				fileName = iconUrl.substring(iconUrl.lastIndexOf("/")+1);
			}
			ImageViewLoader.loadImage(iconUrl, LogTags.FRIEND_CIRCLE_PIC_DIR +fileName, R.drawable.icon_group_small, iconView);
		}

		if (!StringUtils.isEmpty(content)){
			contentText.setVisibility(View.VISIBLE);
			contentText.setText(content);
		} else{
			contentText.setVisibility(View.GONE);
		}

		// url and shareSource are captured now. content and iconUrl are read from this view's
		// fields at click time, so a later bindShare changes what an older listener sends.
		shareRoot.setOnClickListener(new ShareClickListener(url,this.shareSource));
	}

	// 点击分享 打开相关url
	public class ShareClickListener implements OnClickListener{
		String url;
		String shareSource;
		public ShareClickListener(String url,String shareSource){
			this.url = url;
			this.shareSource = shareSource;
		}
		@Override
		public void onClick(View v) {

			Intent intent = new Intent(context, WebViewActivity.class);
			// The content and icon URL are URL-encoded before going into the extras, while the url
			// goes in as given. "launch" is fixed at 19.
			intent.putExtra("url", url);
			intent.putExtra("share_content", StringUtils.urlEncode(content));
			intent.putExtra("share_icon", StringUtils.urlEncode(iconUrl));
			intent.putExtra("launch", 19);
			context.startActivity(intent);

		}
	}

	
}
