/*
 * Checks the splash screen: a full-screen window, a spacer as tall as the scaled status bar,
 * MainActivity started at 1500 ms and not earlier, and nothing started once back is pressed.
 */
package com.renravex.converter.calculator.activity;

import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.renravex.converter.calculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void splashOpensMainScreenAfterDelayUnlessBackPressed() {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        View spacer = splash.findViewById(R.id.view_tzl);
        // The spacer must also be reachable as the activity's view_tzl field, and it must be the
        // same view the layout inflated.
        assertSame(spacer, splash.view_tzl);
        assertTrue(spacer.getLayoutParams().height > 0);
        assertEquals(DisplayScaler.scaleHeight(splash.getStatusBarHeight(splash)), spacer.getLayoutParams().height);

        // Idle time adds up: 1400 ms and then 100 more bring the clock to 1500 ms, so the hand-off
        // is pinned between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        LoadingActivity left = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Back is pressed at once, then 2000 ms pass, longer than the delay, and the pending start
        // must not happen.
        left.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(left).getNextStartedActivity());
    }
}
