/*
 * Lets the user pick a demo account from an ExperienceAccountDialog and start a fresh login with
 * it. Choosing an item dismisses the dialog, shows a non-cancelable wait dialog, and starts a
 * worker thread. That thread stops background services, marks the user logged out, clears stored
 * accounts, IM and chat sessions and weibo authors, and then starts the launcher intent carrying
 * the chosen username and password.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.ExperienceAccountData;

import java.util.ArrayList;

import unnamed.AppConfig2;
import unnamed.Logger;
import unnamed.ImManager;
import unnamed.ChatSessionManager;
import unnamed.AppUtil;
import unnamed.ExperienceAccountDialog;

public class ExperienceAccountActivity extends BaseActivity {

	private ExperienceAccountDialog accountDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initLayout();
	}

	public void initLayout() {
		setContentView(R.layout.activity_experience_account);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.experience_account_btn) {
			// The dialog and its listener are built on the first tap and reused; toggle shows or
			// hides it against the button.
			if (accountDialog == null) {
				accountDialog = new ExperienceAccountDialog(this);
				accountDialog.setListener(new ExperienceAccountDialog.ItemClickListener() {
					@Override
					public void onItemSelected(int position) {
						accountDialog.dismiss();
						ArrayList<ExperienceAccountData> data = accountDialog
								.getExperienceList();
						// position indexes the dialog's own experience list, which supplies both
						// credentials.
						String username = data.get(position).accountName;
						String password = data.get(position).accountPassword;

						ExperienceAccountActivity.this.showProgressDialog(
								R.string.wait, false);
						ExperienceAccountActivity.this.loginExperienceAccount(
								username, password);
					}
				});
			}
			accountDialog.toggle(findViewById(R.id.experience_account_btn));
		}
	}

	private void loginExperienceAccount(final String _username,
			final String _password) {
		new Thread(new Runnable() {
			public void run() {
				// All cleanup steps share one try, so an exception skips the rest of the steps and
				// is logged, while the finally block still launches the login.
				try {
					AppUtil.stopBackgroundServices();
					MyApplication.getInstance().appPreferences.setLoginStatus("0");
					AppUtil.refreshImConnection();

					// clear local data
					AppUtil.cancelNotifications();
					AccountData.getInstance().clearCurrAcc();
					AccountData.getInstance().clearLastAcc();
					ImManager.destroy();
					if (ChatSessionManager.isCreated()) {
						ChatSessionManager.getInstance().release();
					}
					AppUtil.stopMyServiceAndCleanup(MyApplication.getInstance());

					removeWeiboAuthors();
					MyApplication.getInstance().appPreferences.setLogined(false);
				} catch (Exception e) {
					Logger.error(AppConfig2.logTag, e.getMessage(), e);
				} finally {
					Looper.prepare();

					hideProgressDialog();
					Intent intent = AppUtil
							.createLauncherIntent(ExperienceAccountActivity.this);
					intent.putExtra("username", _username);
					intent.putExtra("password", _password);
					startActivity(intent);
				}
			}
		}).start();
	}

}
