/*
 * Base activity that makes the status bar translucent, sizes a spacer view to the status bar
 * height, reports each lifecycle step to AnalyticsAgent and keeps each live instance in a static
 * list. onCreate sets the window flags and registers the instance. The overridden setContentView
 * then binds view_tzl with ButterKnife and sets its height, so every layout a subclass passes
 * there must contain view_tzl. An instance joins the list in onCreate and leaves it in onDestroy.
 */
package com.renravex.converter.calculator.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.client.AnalyticsAgent;
import com.renravex.converter.calculator.R;

import java.util.ArrayList;
import java.util.List;

public class TeamBaseActivity extends Activity {
    /**
     * Holds each instance created and not yet destroyed; being static, it lives as long as the
     * process.
     */
    private static List<TeamBaseActivity> activities = new ArrayList<TeamBaseActivity>();

    @BindView(R.id.view_tzl)
    View view_tzl;

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    public int getStatusBarHeight(Activity activity) {

        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top edge of the visible frame is the status bar height in pixels.
        int statusBarHeight = frame.top;

        // The window may not be laid out yet when this runs from setContentView in onCreate, so a
        // top of 0 falls back to the system status_bar_height dimension, read by reflection.
        if (statusBarHeight == 0) {
            try {
                Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                Object dimenObject = dimenClass.newInstance();
                // The field holds a resource id; its value is turned into text and parsed to an
                // int before the lookup.
                int dimenId = Integer.parseInt(dimenClass.getField("status_bar_height")
                        .get(dimenObject).toString());
                statusBarHeight = activity.getResources().getDimensionPixelSize(dimenId);
            } catch (Exception e) {
                // On any failure the trace is printed and the method returns 0.
                e.printStackTrace();
            }
        }

        return statusBarHeight;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsAgent.onCreate(this);
        // On KitKat and newer the status bar is made translucent so content draws under it; older
        // versions get FLAG_LAYOUT_NO_LIMITS instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        activities.add(this);
    }

    private void adjustViewHeight() {
        // view_tzl stays null until ButterKnife.bind, so this runs only after binding.
        ViewGroup.LayoutParams layoutParams = view_tzl.getLayoutParams();
        layoutParams.height = getStatusBarHeight(this);
        view_tzl.setLayoutParams(layoutParams);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding follows super.setContentView so the views exist to be found.
        ButterKnife.bind(this);

        adjustViewHeight();
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Only the translucent-status bit is set or cleared; all other window flags are kept.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsAgent.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsAgent.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsAgent.onDestroy();
        // Removed here so the static list does not keep a destroyed activity.
        activities.remove(this);
    }



}
