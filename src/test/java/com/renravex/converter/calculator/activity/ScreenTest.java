/*
 * Checks layout scaling on a fixed screen size, the asset fonts of the custom text views, and the
 * order of SDK calls the screens make, read back from the AnalyticsAgent stub's log.
 */
package com.renravex.converter.calculator.activity;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.renravex.converter.calculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    @Test
    @Config(qualifiers = "w540dp-h960dp-mdpi")
    public void screensScaleFromDesignWidth() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView key = (TextView) activity.findViewById(R.id.iv_7);
        assertEquals(100, ((View) key.getParent()).getLayoutParams().height);
        // getHeight after layout must match the layout parameter, which shows the measured height
        // honours the scaled value.
        assertEquals(100, ((View) key.getParent()).getHeight());
        assertEquals(36f, key.getTextSize(), 0.01f);
    }

    @Test
    public void customFontViewsTakeTheNamedAsset() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = View.inflate(activity, R.layout.rootview, null);
        TypefaceEditText input = (TypefaceEditText) row.findViewById(R.id.input);
        MyTextView result = (MyTextView) row.findViewById(R.id.result);
        // Robolectric's typeface shadow records the asset path the typeface was made from, so the
        // family name is that path.
        assertEquals("fonts/DejaVuSans.ttf", shadowOf(input.getTypeface()).getFontDescription().getFamilyName());
        assertEquals("fonts/DejaVuSans.ttf", shadowOf(result.getTypeface()).getFontDescription().getFamilyName());

        MyTextView plain = new MyTextView(activity, null);
        Typeface before = plain.getTypeface();
        // An empty name leaves the current typeface in place, while a path loads that asset.
        plain.setTypeface("");
        assertSame(before, plain.getTypeface());
        plain.setTypeface("fonts/DejaVuSans.ttf");
        assertEquals("fonts/DejaVuSans.ttf", shadowOf(plain.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void sdkHearsLifecycleEventsAndAdSpots() {
        Robolectric.buildActivity(LoadingActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(MainActivity.class).setup().get().onBackPressed();
        String agent = ShadowLog.getLogsForTag("AnalyticsAgent").stream().map(l -> l.msg).collect(Collectors.joining(","));
        // Lifecycle calls are logged in order; trackEvent's arguments are left unchecked, and the
        // back press ends the log with the full_exit spot after MainActivity's onStart and
        // onResume.
        assertTrue(agent, agent.startsWith("onCreate LoadingActivity,onStart,onResume LoadingActivity,onPause,onStop,onDestroy,"
                + "onCreate MainActivity,showFullScreen full_start,trackEvent "));
        assertTrue(agent, agent.endsWith("onStart,onResume MainActivity,showFullScreen full_exit"));
    }
}
