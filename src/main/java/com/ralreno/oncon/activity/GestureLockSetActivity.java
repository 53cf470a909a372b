/*
 * Shows and edits the gesture-lock settings: an on/off switch, a choice between hand and automatic
 * locking, and a row that resets the pattern. onCreate inflates the layout, finds the views, then
 * initState reads the stored on/off flag and type from the application preferences and paints the
 * rows. The switch toggle and the initial mode selection run as messages through LockModeHandler
 * on the main looper after onCreate returns, while taps on the mode rows write the type to
 * preferences directly. Turning the lock on with no stored pattern opens LockPatternActivity to
 * draw one.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.receiver.ScreenOrHomeReceiver;
import com.ralreno.oncon.widget.TitleView;

import java.lang.ref.WeakReference;

import unnamed.AppConfig2;
import unnamed.AppUtil;
import unnamed.GestureLockStore;

/**
 * 设置手势密码
 */
public class GestureLockSetActivity extends BaseActivity {

    private ImageView openCloseView;
    private LinearLayout gestureLockLayout;
    private ImageView handLockSelectView;
    private ImageView handLockExplainView;
    private ImageView autoLockSelectView;
    private ImageView autoLockExplainView;
    private RelativeLayout modifyGestureLockLayout;

    private TitleView titleView;
    /**
     * Created with the activity on the main thread, so its messages run on the main looper;
     * initState and the switch click both post to it.
     */
    private LockModeHandler handler = new LockModeHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        initViews();
        initState();
    }

    public void initLayout() {
        setContentView(R.layout.activity_gesture_lock);
    }

    public void initViews() {
        openCloseView = (ImageView) findViewById(R.id.gestruelock_openclose);
        gestureLockLayout = (LinearLayout) findViewById(R.id.gestruelock_ll);
        handLockSelectView = (ImageView) findViewById(R.id.hand_lock_select_iv);
        handLockExplainView = (ImageView) findViewById(R.id.hand_lock_explain_iv);
        autoLockSelectView = (ImageView) findViewById(R.id.automatic_lock_select_iv);
        autoLockExplainView = (ImageView) findViewById(R.id.automatic_lock_explain_iv);
        modifyGestureLockLayout = (RelativeLayout) findViewById(R.id.modify_gestruelock_rl);
        titleView = (TitleView) findViewById(R.id.gesture_title);
    }

    /**
     * Must run after initViews, since every step writes to the looked-up views.
     */
    private void initState() {
        // The mode rows first show the stored type, auto unless hand is stored, without saving
        // anything, so the preference is kept even while the lock is off.
        boolean handStored = MyApplication.getInstance().appPreferences.getHandLockType() == LockModeHandler.HAND_MODE;
        handLockSelectView.setVisibility(handStored ? View.VISIBLE : View.INVISIBLE);
        autoLockSelectView.setVisibility(handStored ? View.INVISIBLE : View.VISIBLE);

        // With the "first" extra true, the title shows the right-hand text (which leads on to the
        // main screen in onClick) and hides the back image.
        if (getIntent() != null) {
            boolean first = getIntent().getBooleanExtra("first", false);
            titleView.setRightValueVisible(first);
            titleView.setLeftImgVisible(!first);
        } else {
            titleView.setRightValueVisible(false);
        }

        // A type of -1 means the switch is off (see getLockType), so the mode rows are hidden.
        int type = getLockType();
        if (type == -1) {
            gestureLockLayout.setVisibility(View.GONE);
            openCloseView.setSelected(false);
        } else {
            gestureLockLayout.setVisibility(View.VISIBLE);
            openCloseView.setSelected(true);
            // AUTO_MODE - 2 is 0, the stored value for automatic locking: message code 2 maps to
            // stored type 0, while HAND_MODE's code 1 equals its stored type. Handling either
            // message writes the same type back and sets the markers again; a stored type other
            // than 0 or 1 posts nothing and leaves the markers set above.
            if (type == LockModeHandler.AUTO_MODE - 2) {
                handler.sendEmptyMessage(LockModeHandler.AUTO_MODE);
            } else if (type == LockModeHandler.HAND_MODE) {
                handler.sendEmptyMessage(LockModeHandler.HAND_MODE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.gestruelock_openclose) {
            handler.obtainMessage(LockModeHandler.OPEN_CLOSE).sendToTarget();
        } else if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.common_title_TV_right) {
            // When customMainEnabled is set, the main screen is loaded by class name; a lookup
            // failure only prints the stack trace, and the finish() below closes this screen in
            // every branch.
            if (!AppConfig2.customMainEnabled) {
                startActivity(AppUtil.createMainIntent(this));
                finish();
            } else {
                String className = AppUtil.getMainActivityName();
                try {
                    startActivity(new Intent(this, Class.forName(className)));
                    finish();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            finish();
        } else if (id == R.id.hand_lock_rl) {
            // Row taps store 1 for hand and 0 for automatic at once, the same values the HAND_MODE
            // and AUTO_MODE messages write.
            MyApplication.getInstance().appPreferences.setHandLockType(1);
            handLockSelectView.setVisibility(View.VISIBLE);
            autoLockSelectView.setVisibility(View.INVISIBLE);
        } else if (id == R.id.automatic_lock_rl) {
            MyApplication.getInstance().appPreferences.setHandLockType(0);
            handLockSelectView.setVisibility(View.INVISIBLE);
            autoLockSelectView.setVisibility(View.VISIBLE);
        } else if (id == R.id.modify_gestruelock_rl) {
            // The old pattern is cleared before LockPatternActivity opens, so the user draws a new
            // one there.
            new GestureLockStore(getApplicationContext()).clearPassword();
            Intent intent = new Intent(GestureLockSetActivity.this, LockPatternActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 返回手势锁类型（0 自动，1 手动），未开启时返回 -1
     */
    public static int getLockType() {
        // The stored type is returned only while the lock is on, so a preference kept while the
        // lock is off still reads as -1.
        return MyApplication.getInstance().appPreferences.isOpenHandLockModel() ? MyApplication.getInstance().appPreferences.getHandLockType() : -1;
    }

    class LockModeHandler extends Handler {

        static final int OPEN_CLOSE = 0;
        static final int HAND_MODE = 1;
        static final int AUTO_MODE = 2;

        /**
         * Holds the activity weakly; the OPEN_CLOSE case reads its views through it, while the
         * mode cases use the enclosing instance directly.
         */
        WeakReference<GestureLockSetActivity> activityRef;

        LockModeHandler(GestureLockSetActivity activity) {
            activityRef = new WeakReference<GestureLockSetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GestureLockSetActivity activity = activityRef.get();
            switch (msg.what) {
                case OPEN_CLOSE:
                    // The new state is the inverse of the switch's selected state; it is saved
                    // first and then read back from preferences to decide whether the mode rows
                    // show.
                    boolean isOpen = !activity.openCloseView.isSelected();
                    MyApplication.getInstance().appPreferences.setOpenHandLockModel(isOpen);
                    activity.openCloseView.setSelected(isOpen);

                    if (MyApplication.getInstance().appPreferences.isOpenHandLockModel()) {
                        activity.gestureLockLayout.setVisibility(View.VISIBLE);
                        // With no stored pattern, the static ScreenOrHomeReceiver.needLock flag is
                        // cleared before LockPatternActivity opens; an existing pattern is kept.
                        if (TextUtils.isEmpty(new GestureLockStore(GestureLockSetActivity.this).getPassword())) {
                            ScreenOrHomeReceiver.needLock = false;
                            Intent intent = new Intent(GestureLockSetActivity.this, LockPatternActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        activity.gestureLockLayout.setVisibility(View.GONE);
                    }
                    break;
                case HAND_MODE:
                    MyApplication.getInstance().appPreferences.setHandLockType(1);
                    handLockSelectView.setVisibility(View.VISIBLE);
                    autoLockSelectView.setVisibility(View.INVISIBLE);
                    break;
                case AUTO_MODE:
                    MyApplication.getInstance().appPreferences.setHandLockType(0);
                    handLockSelectView.setVisibility(View.INVISIBLE);
                    autoLockSelectView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
