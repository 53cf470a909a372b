/*
 * Saves text that is typed or passed in as a favourite in MyCollHelper for the logged-in user.
 * With the "isJs" extra it shows a title field prefilled from the "title" and "text" extras and
 * needs both filled. It then stores the title as the message nickname, tells CollText the save
 * succeeded and closes. Otherwise it needs only the text, saves it, opens MyCollectionsActivity
 * and toasts success.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.core.util.js.CollText;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.db.MyCollHelper;

import java.util.UUID;

/**
 * 添加文本收藏.
 */
public class MyCollAddTextActivity extends BaseActivity{

	private TextView textView;
	private TextView titleView;
	private SIXmppMessage message;
	private boolean isJsMode;//是否是js网页模板过来.
	private String jsText;
	private String jsTitle;
	private MyCollHelper collHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycoll_add_text);
		
		textView = (TextView) findViewById(R.id.text_coll);
		
		// titleView is looked up only in this mode, so it stays null otherwise and is touched only
		// inside isJsMode branches.
		isJsMode = getIntent().getBooleanExtra("isJs", false);
		if(isJsMode){//js模式.
			titleView = (TextView) findViewById(R.id.text_coll_title);
			titleView.setVisibility(View.VISIBLE);
			jsText = getIntent().getStringExtra("text");
			jsTitle = getIntent().getStringExtra("title");
			// Text and title are copied in only when the text extra is non-empty; otherwise both
			// keep their layout contents.
			if(!TextUtils.isEmpty(jsText)){
				textView.setText(jsText);
				titleView.setText(jsTitle);
			}
		}
		
		collHelper = new MyCollHelper(AccountData.getInstance().getUsername());
		// One message object is reused; each save click overwrites its id, sender, type, time and
		// content before inserting.
		message = new SIXmppMessage();
	}
	
	@Override
	public void onClick(View v) {
	    super.onClick(v);
	    int id=v.getId();
        if(id==R.id.common_title_TV_left){
            finish();
        }else if(id==R.id.common_title_TV_right){
            String text = textView.getText().toString();
            // A fresh random UUID per click gives each saved entry its own id, and the time is the
            // click's wall-clock milliseconds.
            message.id = UUID.randomUUID().toString();
            message.from = AccountData.getInstance().getBindphonenumber();
            message.contentType = SIXmppMessage.ContentType.TYPE_TEXT;
            message.time = System.currentTimeMillis();
            if(isJsMode){//js模式
                String title = titleView.getText().toString();
                // An empty title or text only shows a toast and keeps the screen open for editing.
                if(TextUtils.isEmpty(title) || TextUtils.isEmpty(text)){
                    Toast.makeText(MyCollAddTextActivity.this, MyCollAddTextActivity.this.getResources().getString(R.string.coll_titleanddetail_null),Toast.LENGTH_LONG).show();
                }else{
                    message.textContent = text;
                    message.nickname = title;
                    collHelper.insertMessage("", false, message);
                    CollText.getInstance(MyCollAddTextActivity.this,null).returnColl(true);
                    finish();
                }
                
                
            }else{
                if(TextUtils.isEmpty(text)){
                    Toast.makeText(MyCollAddTextActivity.this, MyCollAddTextActivity.this.getResources().getString(R.string.coll_detail_null),Toast.LENGTH_LONG).show();
                }else{
                    
                    message.textContent = text;
                    collHelper.insertMessage("", false, message);
                    startActivity(new Intent(MyCollAddTextActivity.this, MyCollectionsActivity.class));
                    Toast.makeText(MyCollAddTextActivity.this, MyCollAddTextActivity.this.getResources().getString(R.string.coll_success),Toast.LENGTH_LONG).show();
                    finish();
                }
                
            }
                
        }
	}

}
