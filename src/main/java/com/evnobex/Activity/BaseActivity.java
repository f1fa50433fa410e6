/*
 * Base screen for the app's activities. onCreate requests a window with no title, sets the
 * subclass's layout when getLayoutId returns non-zero, and then runs setupViews followed by
 * initialized. Resume and pause are reported to the analytics agent. Once a subclass enables
 * canExit, the back key leads to a two-press exit.
 */
package com.evnobex.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.evnobex.Utils.ContentUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Static, so every activity shares one exit window: a first back press on one screen and a
     * second on another still exit the app.
     */
    private static Boolean isExit = false;
    /**
     * Per instance and false by default, so back behaves normally unless the subclass calls
     * setCanExit(true).
     */
    private boolean canExit = false;
    private Context context;

    protected abstract int getLayoutId();

    protected abstract void initialized();

    protected abstract void setupViews();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int layoutId = getLayoutId();
        // A return of 0 means no layout is set here, and the window background is left alone.
        if (layoutId != 0) {
            setContentView(layoutId);
            getWindow().setBackgroundDrawable(null);
        }
        preliminary();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * setupViews runs before initialized, so subclasses can find views in setupViews and use them
     * in initialized.
     */
    protected void preliminary() {
        setupViews();
        initialized();
    }

    public Context getContext() {
        return context;
    }

    // Hides the soft keyboard when touching outside an input field
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns true only when both the input manager and a focused view exist and the keyboard
        // was actually hidden; otherwise the touch is not consumed.
        return imm != null && getCurrentFocus() != null && imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    public void setCanExit(boolean canExit) {
        this.canExit = canExit;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || !canExit) {
            return super.onKeyDown(keyCode, event);
        }
        exitByClick();
        return true;
    }

    // Back must be pressed twice within two seconds to exit
    private void exitByClick() {
        if (!isExit) {
            isExit = true;
            ContentUtil.makeToast(this, "再按一次退出");
            // A one-shot timer clears the flag and then cancels itself.
            final Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                    tExit.cancel();
                }
            }, 2000L);
            return;
        }
        // Second press inside the window: the analytics agent is told the process is ending, the
        // activity finishes, and the process exits.
        MobclickAgent.onKillProcess(this);
        finish();
        System.exit(0);
    }
}
