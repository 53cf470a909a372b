/*
 * Menu screen for adding contacts: rows open the system contact editor, the public account list,
 * group creation or search, or a web page for creating a team. The team and public account rows
 * are shown only when their AppConfig2 flags are on.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.publicaccount.PublicAccountListActivity;

import unnamed.AppConfig2;
import unnamed.PublicAccountManager;

public class AddContactActivity extends BaseActivity {
    public static String lastText = "";
    PublicAccountManager contactHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contactHelper = new PublicAccountManager(this);
		initContentView(R.layout.add_contact);
        // The layout is set before updateMenuVisibility, which looks up its rows by id.
        updateMenuVisibility();
		initExtras();
		initData();
	}


    public void updateMenuVisibility(){
        if (AppConfig2.createTeamEnabled) {
            findViewById(R.id.create_team_rl).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.create_team_rl).setVisibility(View.GONE);
        }

        if(AppConfig2.publicAccountEnabled){
            findViewById(R.id.add_public_account).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.add_public_account).setVisibility(View.GONE);
        }
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.common_title_TV_left){
			finish();
		}else if(v.getId() == R.id.add_local_contact){
			// If no app handles the system contact insert action, the exception is swallowed and
			// the tap does nothing.
			try {
				Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
				startActivity(intent);
			} catch (Exception e) {
			}
		}else if(v.getId() == R.id.add_public_account){
			//公众账号
			startActivity(new Intent(this, PublicAccountListActivity.class));
		}else if(v.getId() == R.id.creat_group){
			startActivity(new Intent(this,CreateGroupActivity.class));
		}else if(v.getId() == R.id.join_group){
			startActivity(new Intent(this,SearchGroupActivity.class));
		}else if(v.getId() == R.id.create_team_rl){
			// The page address comes from AppConfig2.builtTeamUrl and the title from the
			// now_create_team string, passed as "url" and "title" extras.
			Intent intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("url", AppConfig2.builtTeamUrl);
			intent.putExtra("title", getResources().getString(R.string.now_create_team));
			startActivity(intent);
		}
	}
    public void initExtras(){

    }

    public void initData(){

    }
}
