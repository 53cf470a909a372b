/*
 * Drives all three lock modes through a single pattern listener, whose behaviour depends on
 * inputState, firstPattern, oldPatternVerified, isChangeMode and remainingTries. A successful
 * unlock or a confirmed new pattern calls launchRequestedActivity, which resets
 * ScreenOrHomeReceiver's timeout state and opens the class named in the "activity" extra. Running
 * out of tries, or tapping go2login, calls launchLoginActivity, which clears the logged-in flag
 * and opens the main activity. The lock-showing preference is true from onCreate until onDestroy,
 * and onStop finishes the activity so the lock is not left behind.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.receiver.ScreenOrHomeReceiver;
import com.ralreno.oncon.widget.lockpattern.LockPatternView;

import java.util.List;

import unnamed.AppConfig2;
import unnamed.AppUtil;
import unnamed.GestureLockStore;

/**
 * Gesture lock screen with three modes. With no saved pattern it sets one: enter it, then confirm
 * it. With a saved pattern and no "isChange" flag it unlocks. With a saved pattern and "isChange"
 * it checks the old pattern before replacing it.
 */
public class LockPatternActivity extends Activity implements View.OnClickListener {
    private LockPatternView lockPatternView;
    private GestureLockStore patternHelper;
    private TextView memoView;
    /**
     * 0 means waiting for the first entry of a new pattern; 1 means waiting for its confirmation.
     */
    private int inputState = 0;
    /**
     * String form of the first entry, compared in state 1 with the confirmation's string form.
     */
    private String firstPattern;
    /**
     * Set once the old pattern matches in change mode; it sends later entries into the
     * set-and-confirm branch even though a saved pattern exists.
     */
    private boolean oldPatternVerified = false;

    private ProgressDialog progressDialog;
    private ProgressDialog waitingDialog;

    private boolean isChangeMode = false;
    /**
     * Decremented on each wrong pattern (checkPattern result 0) in unlock or change mode. Starting
     * at 4, the third miss shows 1 try left and the fourth miss opens login.
     */
    private int remainingTries = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cleared in onDestroy, so the flag covers the whole life of this screen.
        MyApplication.getInstance().appPreferences.setLockShowing(true);

        setContentView(R.layout.finance_act_lockpattern);
        memoView = (TextView) findViewById(R.id.memo);

        progressDialog = new ProgressDialog(this);
        waitingDialog = new ProgressDialog(this);
        waitingDialog.setMessage(getString(R.string.waiting));

        lockPatternView = (LockPatternView) findViewById(R.id.lpv_lock);
        findViewById(R.id.go2login).setOnClickListener(this);
        lockPatternView.setTactileFeedbackEnabled(false);

        patternHelper = new GestureLockStore(this);
        isChangeMode = getIntent().getBooleanExtra("isChange", false);
        // The login shortcut is hidden while a first pattern is set or an existing one is changed.
        if (TextUtils.isEmpty(patternHelper.getSavedPattern()) || isChangeMode) {
            // 登录
            findViewById(R.id.go2login).setVisibility(View.GONE);
        }

        if (AppConfig2.showLockLogo) {
            findViewById(R.id.logo).setVisibility(View.VISIBLE);
            findViewById(R.id.app_name).setVisibility(View.VISIBLE);
        }
        if (getIntent() != null) {
            isChangeMode = getIntent().getBooleanExtra("isChange", false);
        }
        lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                // Checked first, so once oldPatternVerified is true this branch handles entries
                // even in change mode.
                if (TextUtils.isEmpty(patternHelper.getSavedPattern()) || oldPatternVerified) {
                    // 设置
                    if (inputState == 0) {
                        // 第一次输入时校验长度是否足够
                        firstPattern = GestureLockStore.patternToString(pattern);
                        // Counts the characters left after removing '[', ']', ',' and spaces from
                        // patternToString's output; fewer than 4 rejects the entry and keeps state
                        // 0.
                        String codeStr = firstPattern.replaceAll("\\[", "")
                                .replaceAll("]", "").replaceAll(",", "")
                                .replaceAll(" ", "");
                        if (codeStr.length() < 4) {
                            memoView.setTextColor(Color.RED);
                            memoView.setText(R.string.f_pwd_less_length);
                            lockPatternView.clearPattern();
                            inputState = 0;
                        } else {
                            memoView.setTextColor(Color.BLACK);
                            memoView.setText(R.string.f_confirm_new_pwd);
                            lockPatternView.clearPattern();
                            inputState = 1;
                        }
                    } else if (inputState == 1) {
                        // 第二次输入时校验两次输入是否一致
                        String reinputStr = GestureLockStore.patternToString(pattern);
                        // A mismatch resets to state 0, so both the entry and the confirmation
                        // must be redone.
                        if (firstPattern.equals(reinputStr)) {
                            patternHelper.savePattern(pattern);
                            memoView.setTextColor(Color.BLACK);
                            memoView.setText(R.string.f_pwd_setted);
                            lockPatternView.clearPattern();
                            isChangeMode = false;
                            launchRequestedActivity();
                            finish();
                        } else {
                            memoView.setTextColor(Color.BLACK);
                            memoView.setText(getString(R.string.f_confirm_pwd_error));
                            lockPatternView.clearPattern();
                            inputState = 0;
                        }
                    }
                } else if (!TextUtils.isEmpty(patternHelper.getSavedPattern()) && !isChangeMode) {
                    // 登录解锁
                    int result = patternHelper.checkPattern(pattern);
                    if (result == 1) {
                        launchRequestedActivity();
                        finish();
                    } else {
                        if (result == 0) {
                            remainingTries--;
                            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                            if (remainingTries == 0) {
                                memoView.setTextColor(Color.RED);
                                memoView.setText(R.string.f_pwd_error_relogin);
                                // Opens the main activity with the logged-in flag cleared and
                                // finishes this screen.
                                launchLoginActivity();
                            } else {
                                memoView.setTextColor(Color.RED);
                                memoView.setText(getString(R.string.f_pwd_error_left_times, remainingTries));
                            }
                            lockPatternView.clearPattern();
                        } else {
                            lockPatternView.clearPattern();
                            memoView.setTextColor(Color.BLACK);
                            memoView.setText(R.string.f_set_pwd);
                        }
                    }
                } else if (!TextUtils.isEmpty(patternHelper.getSavedPattern()) && isChangeMode) {
                    // 修改解锁图案
                    int result = patternHelper.checkPattern(pattern);
                    if (result == 1) {
                        lockPatternView.clearPattern();
                        // After a correct old pattern, the saved pattern is kept until a new
                        // one is confirmed. The next entry then goes through the two-step set
                        // flow, because oldPatternVerified is set.
                        oldPatternVerified = true;
                        memoView.setText(R.string.f_set_pwd);
                    } else {
                        if (result == 0) {
                            remainingTries--;
                            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                            if (remainingTries == 0) {
                                memoView.setTextColor(Color.RED);
                                memoView.setText(R.string.f_pwd_error_relogin);
                                launchLoginActivity();
                            } else {
                                memoView.setTextColor(Color.RED);
                                memoView.setText(getString(R.string.f_pwd_error_left_times, remainingTries));
                            }
                            lockPatternView.clearPattern();
                        } else {
                            lockPatternView.clearPattern();
                            memoView.setTextColor(Color.BLACK);
                            memoView.setText(R.string.f_set_pwd);
                        }
                    }
                }
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternCleared() {
            }
        });

        // The first prompt depends only on whether a pattern is saved, so change mode also starts
        // with the input prompt.
        if (TextUtils.isEmpty(patternHelper.getSavedPattern())) {
            memoView.setTextColor(Color.BLACK);
            memoView.setText(R.string.f_set_pwd);
        } else {
            memoView.setTextColor(Color.BLACK);
            memoView.setText(R.string.f_input_pwd);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop ends the lock whenever it leaves the screen; onDestroy then clears the
        // lock-showing flag.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().appPreferences.setLockShowing(false);
    }

    private void launchRequestedActivity() {
        // Resets the receiver's timeout state and the application's start time before leaving. An
        // unknown class name in "activity" is logged and nothing is started, but the callers still
        // finish.
        ScreenOrHomeReceiver.checkTimeout = false;
        MyApplication.getInstance().startTime = System.currentTimeMillis();
        ScreenOrHomeReceiver.currentAction = ScreenOrHomeReceiver.expectedAction;
        if (getIntent().hasExtra("activity")) {
            try {
                startActivity(new Intent(LockPatternActivity.this, Class.forName(getIntent().getExtras().getString("activity"))));
            } catch (ClassNotFoundException e) {
                Log.e(AppConfig2.logTag, e.getMessage(), e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.go2login) {
            launchLoginActivity();
        }
    }

    private void launchLoginActivity() {
        Intent intent = null;
        try {
            // The main activity's class name comes from AppUtil. The logged-in flag is cleared
            // only after the class resolves; on any error the trace is printed and this screen
            // stays open.
            intent = new Intent(LockPatternActivity.this, Class.forName(AppUtil.getMainActivityName()));
            MyApplication.getInstance().appPreferences.setLoggedIn(false);
            startActivity(intent);
            finish();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }
}
