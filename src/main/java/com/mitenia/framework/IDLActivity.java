/*
 * Base Activity of the framework. onCreate fixes the startup order, and the class adds navigation
 * with a slide animation, plus toast and keyboard helpers. Plain navigation goes through the
 * navigator field, which receives this activity at the start of onCreate, before any subclass hook
 * runs. Navigation for a result builds its own Intent and plays the enter-from-right, exit-to-left
 * animation itself.
 */
package com.mitenia.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dorrero.FangMengTong.R;

/**
 * Base screen. Subclasses supply the layout and two hooks; onCreate runs preOnCreate, then sets the
 * layout, then postOnCreate, so view lookups belong in postOnCreate.
 */
public abstract class IDLActivity extends Activity {
    // Navigation goes through the view controllers' gotoActivity, so both slide the same way.
    private final IDLViewController.BaseViewController navigator = new IDLViewController.BaseViewController() ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before preOnCreate, so a subclass can navigate from either hook.
        navigator.setActivity(this);
        preOnCreate();
        setContentView(getLayoutResId());
        postOnCreate();
    }

    /**
     * Removes the window title bar. Only effective from preOnCreate, before the layout is set.
     */
    protected void hideTitlebar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Forwards to navigator, which does the actual start.
     */
    public void gotoActivity(Class<? extends Activity> activityClazz) {
        navigator.gotoActivity(activityClazz);
    }

    public void gotoActivity(Class<? extends Activity> activityClazz, Bundle bundle) {
        navigator.gotoActivity(activityClazz, bundle);
    }

    /**
     * Same as gotoActivity, but the result comes back to onActivityResult with requestCode.
     */
    public void gotoActivityForResult(Class<? extends Activity> activityClazz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, activityClazz) ;
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
        // overridePendingTransition must follow the start call to replace the default transition
        // for that launch.
        overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_to_left);
    }

    /**
     * Shows a short toast. Call on the UI thread.
     */
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly. With no
            // focused view there is no window token, so nothing is hidden.
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /*
     * abstract method
     */

    protected abstract int getLayoutResId() ;

    // 设置布局之前调用(如 hideTitlebar、注册观察者)
    protected abstract void preOnCreate() ;

    // 设置布局之后调用(查找视图、绑定事件)
    protected abstract void postOnCreate() ;
}
