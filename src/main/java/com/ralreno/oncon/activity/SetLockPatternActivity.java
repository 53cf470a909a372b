/*
 * Sets or changes the gesture lock pattern through a small step machine held in step. If a pattern
 * is already saved, step 0 checks the old pattern, step 1 records the new one and step 2 confirms
 * it. If none is saved, step 0 records the pattern and step 1 confirms it. A matching confirmation
 * saves the pattern and closes the screen, while a mismatch shows the Wrong mode and keeps the
 * current step.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.lockpattern.LockPatternView;

import java.util.List;

import unnamed.GestureLockStore;

public class SetLockPatternActivity extends BaseActivity {

    private LockPatternView patternView;
    private TextView memoView;
    private GestureLockStore lockManager;

    /**
     * Current stage of the flow. What each value means depends on whether a pattern was already
     * saved.
     */
    private int step = 0;
    /**
     * String form of the first new entry; the confirmation is compared against it.
     */
    private String firstPattern;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.finance_act_setlockpattern);

        memoView = (TextView) findViewById(R.id.memo);
        patternView = (LockPatternView) findViewById(R.id.lpv_lock);
        lockManager = new GestureLockStore(this);

        patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {

                // The saved pattern changes only in savePattern just before finish, so this branch
                // stays the same for the whole session.
                if (!TextUtils.isEmpty(lockManager.getSavedPattern())) {//已存在密码

                    if (step == 0) {
                        // A result of 0 means the old pattern did not match, so step stays 0 and
                        // the user tries again.
                        if (lockManager.checkPattern(pattern) == 0) {
                            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                            memoView.setText(R.string.f_pwd_error);
                            patternView.clearPattern();
                        } else {
                            memoView.setText(R.string.f_input_new_pwd);
                            patternView.clearPattern();
                            step = 1;
                        }
                    } else if (step == 1) {//第一次输入新密码
                        firstPattern = GestureLockStore.patternToString(pattern);
                        memoView.setText(R.string.f_confirm_new_pwd);
                        patternView.clearPattern();

                        step = 2;
                    } else if(step == 2){
                        // On a mismatch, step stays 2, so the user retries the confirmation
                        // against the same first pattern.
                        if (firstPattern.equals(GestureLockStore.patternToString(pattern))) {
                            lockManager.savePattern(pattern);
                            memoView.setText(R.string.f_pwd_setted);
                            patternView.clearPattern();

                            finish();
                        } else{
                            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                            memoView.setText(R.string.f_pwd_error);
                            patternView.clearPattern();
                        }
                    }

                } else {//不存在密码

                    if (step == 0) {//第一次输入密码
                        firstPattern = GestureLockStore.patternToString(pattern);
                        memoView.setText(R.string.f_confirm_new_pwd);
                        patternView.clearPattern();

                        step = 1;
                    } else if (step == 1) {
                        // On a mismatch, step stays 1, so the next entry is checked against the
                        // first pattern again.
                        if (firstPattern.equals(GestureLockStore.patternToString(pattern))) {
                            lockManager.savePattern(pattern);
                            memoView.setText(R.string.f_pwd_setted);
                            patternView.clearPattern();

                            finish();
                        } else{
                            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                            memoView.setText(R.string.f_pwd_error);
                            patternView.clearPattern();
                        }
                    }
                }

            }

            @Override
            public void onPatternStart() {

            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

            }

            @Override
            public void onPatternCleared() {

            }
        });


        // The opening prompt asks for a new pattern or the old one, matching the branch that
        // onPatternDetected will take.
        if (TextUtils.isEmpty(lockManager.getSavedPattern())) {//不存在密码
            memoView.setText(R.string.f_set_pwd);
        } else {
            memoView.setText(R.string.f_input_old_pwd);
        }

    }

}
