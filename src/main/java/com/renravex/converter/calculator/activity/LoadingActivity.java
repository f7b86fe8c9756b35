/*
 * Shows a fullscreen splash layout scaled to a 1080 by 1920 design, then after 1500 ms opens
 * MainActivity with a slide transition and finishes itself. The delayed launch is posted on
 * handler, and both onBackPressed and onDestroy clear it, so backing out or destroying the splash
 * cancels the pending launch.
 */
package com.renravex.converter.calculator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.renravex.converter.calculator.R;

/**
 * Shows the splash for 1.5 s, then opens MainActivity.
 */
public class LoadingActivity extends TeamBaseActivity {

    /**
     * Created in onCreate on the main thread, so the posted Runnable runs there too.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        DisplayScaler.init(this, 1080, 1920);

        setContentView(R.layout.activity_loading);
        handler = new Handler();
        // apply comes after setContentView, which in TeamBaseActivity also binds and sizes
        // view_tzl, so the whole layout is in the decor view when it is scaled.
        DisplayScaler.apply(this);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent homeIntent = new Intent(LoadingActivity.this, MainActivity.class);
                startActivity(homeIntent);
                LoadingActivity.this.overridePendingTransition(R.anim.security_slide_in_left, R.anim.security_slide_right);
                LoadingActivity.this.finish();
            }
        }, 1500);
    }


    @Override
    public void onBackPressed() {
        // Cancels the pending launch so that leaving with back does not open MainActivity
        // afterwards.
        handler.removeCallbacksAndMessages(null);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A splash destroyed before the launch, as on rotation, drops it; the new one posts its own.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
