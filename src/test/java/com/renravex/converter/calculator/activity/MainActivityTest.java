/*
 * Drives the calculator screen by clicking keypad ids and reads back the live row, which is the
 * last item of the history RecyclerView, and the earlier history lines. Remote switches go into
 * the remote_config system property before start and are read by the AnalyticsAgent stub, so any
 * test that sets one depends on the @After cleanup.
 */
package com.renravex.converter.calculator.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.renravex.converter.calculator.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @After
    public void clearRemoteConfig() {
        System.clearProperty("remote_config");
    }

    private MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    private void press(int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
        // Idling runs whatever the clicks posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView history() {
        RecyclerView view = (RecyclerView) activity.findViewById(R.id.recycleview);
        // The RecyclerView creates row views only after measure and layout, so without them
        // findViewByPosition returns null.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    /** The live row: what it shows big, and the line below it. */
    private String shown(int id) {
        RecyclerView view = history();
        View row = view.getLayoutManager().findViewByPosition(view.getAdapter().getItemCount() - 1);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String historyLine(int position) {
        return ((TextView) history().getLayoutManager().findViewByPosition(position)).getText().toString();
    }

    @Test
    public void entryFollowsTheKeypadRules() {
        start();
        // Rules in order: a second leading 0 is ignored; after delete, a second point is ignored;
        // a second operator replaces the first; sign change wraps the last number as (-2), and a
        // second press undoes it; delete removes the %; digits stop at 15.
        press(R.id.iv_0, R.id.iv_0);
        assertEquals("0", shown(R.id.input));
        press(R.id.iv_delete, R.id.iv_1, R.id.iv_0, R.id.iv_dian, R.id.iv_5, R.id.iv_dian);
        assertEquals("10.5", shown(R.id.input));
        press(R.id.iv_jia, R.id.iv_cheng);
        assertEquals("10.5×", shown(R.id.input));
        press(R.id.iv_2, R.id.iv_fu);
        assertEquals("10.5×(-2)", shown(R.id.input));
        press(R.id.iv_fu, R.id.iv_baifen);
        assertEquals("10.5×2%", shown(R.id.input));
        press(R.id.iv_delete, R.id.iv_jian);
        for (int i = 0; i < 20; i++) {
            press(R.id.iv_9);
        }
        assertEquals("10.5×2-999999999999999", shown(R.id.input));
    }

    @Test
    public void equalsShowsResultAndJoinsHistory() {
        start();
        // Equals on an empty expression adds no history line and leaves only the live row.
        press(R.id.iv_deng);
        assertEquals(1, history().getAdapter().getItemCount());
        press(R.id.iv_1, R.id.iv_2, R.id.iv_cheng, R.id.iv_3, R.id.iv_deng);
        assertEquals("36", shown(R.id.input));
        assertEquals("12×3", shown(R.id.result));
        assertEquals("12×3=36", historyLine(0));
        press(R.id.iv_jia, R.id.iv_4, R.id.iv_deng);
        assertEquals("40", shown(R.id.input));
        // A digit typed after a result starts a new expression, and the previous result moves to
        // the line below.
        press(R.id.iv_7);
        assertEquals("7", shown(R.id.input));
        assertEquals("40", shown(R.id.result));
        press(R.id.iv_chu, R.id.iv_0, R.id.iv_deng);
        assertEquals("ERROR", shown(R.id.input));
        // Index 2, because the two earlier equals presses each added one line.
        assertEquals("7÷0=ERROR", historyLine(2));
    }

    @Test
    public void equalsCompletesOperatorsAndPercent() {
        start();
        // 5% then 3 gives 0.05 × 3 = 0.15; a trailing operator is dropped, so 8× gives 8; and 3,
        // sign change, 2 gives -6.
        press(R.id.iv_5, R.id.iv_baifen, R.id.iv_3, R.id.iv_deng);
        assertEquals("0.15", shown(R.id.input));
        press(R.id.iv_8, R.id.iv_cheng, R.id.iv_deng);
        assertEquals("8", shown(R.id.input));
        press(R.id.iv_3, R.id.iv_fu, R.id.iv_2, R.id.iv_deng);
        assertEquals("-6", shown(R.id.input));
    }

    @Test
    public void equalsGroupsWithCommasWhenSwitchedOn() {
        // With digital_comma on, results get thousands commas but the history keeps the typed
        // expression plain; a three-digit result such as -123 needs none, and only the digits
        // before the point are grouped, so 12345 ÷ 8 gives 1,543.125.
        System.setProperty("remote_config", "{\"digital_comma\":true}");
        start();
        press(R.id.iv_1, R.id.iv_2, R.id.iv_3, R.id.iv_4, R.id.iv_cheng, R.id.iv_1, R.id.iv_0, R.id.iv_0, R.id.iv_0, R.id.iv_deng);
        assertEquals("1,234,000", shown(R.id.input));
        assertEquals("1234×1000=1,234,000", historyLine(0));
        press(R.id.iv_1, R.id.iv_jian, R.id.iv_1, R.id.iv_2, R.id.iv_4, R.id.iv_deng);
        assertEquals("-123", shown(R.id.input));
        press(R.id.iv_1, R.id.iv_2, R.id.iv_3, R.id.iv_4, R.id.iv_5, R.id.iv_chu, R.id.iv_8, R.id.iv_deng);
        assertEquals("1,543.125", shown(R.id.input));
    }

    @Test
    public void clearEmptiesExpressionThenResetsHistory() {
        start();
        press(R.id.iv_2, R.id.iv_jia, R.id.iv_3, R.id.iv_deng);
        TextView clear = (TextView) activity.findViewById(R.id.iv_c);
        // After a result the key reads C; one press clears the live row and turns the label to AC,
        // and a second press drops the history, leaving only the live row.
        assertEquals("C", clear.getText().toString());
        press(R.id.iv_c);
        assertEquals("AC", clear.getText().toString());
        assertEquals("", shown(R.id.input));
        assertEquals(2, history().getAdapter().getItemCount());
        press(R.id.iv_c);
        assertEquals(1, history().getAdapter().getItemCount());
    }

    @Test
    public void historyLineIsReusedAfterAnOperator() {
        System.setProperty("remote_config", "{\"copy_history\":true}");
        start();
        press(R.id.iv_2, R.id.iv_jia, R.id.iv_3, R.id.iv_deng, R.id.iv_jia);
        history().getLayoutManager().findViewByPosition(0).performClick();
        assertEquals("5+5", shown(R.id.input));
    }

    @Test
    public void tabsSwitchBetweenKeypadAndUnitGrid() {
        start();
        ViewSwitcher switcher = (ViewSwitcher) activity.findViewById(R.id.view_switcher);
        press(R.id.mode_common);
        assertEquals(0, switcher.getDisplayedChild());
        // Pressing the unit tab twice does not toggle back; the tab's selected state follows the
        // page that is shown.
        press(R.id.mode_unit, R.id.mode_unit);
        assertEquals(1, switcher.getDisplayedChild());
        assertTrue(activity.findViewById(R.id.mode_unit).isSelected());
        press(R.id.mode_common);
        assertEquals(0, switcher.getDisplayedChild());
        assertFalse(activity.findViewById(R.id.mode_unit).isSelected());
    }

    @Test
    public void unitGridOpensConversionScreen() {
        start();
        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        // Nine cells, one per category in UnitRepository; cell 1 is Length and opens UnitActivity
        // with category id 4 in EXTRA_INTENT and the title resource in EXTRA_TITLE.
        assertEquals(9, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("Length", ((TextView) cell.findViewById(R.id.text)).getText().toString());
        cell.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnitActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra(Intent.EXTRA_INTENT, -1));
        assertEquals(R.string.unit_length, intent.getIntExtra(Intent.EXTRA_TITLE, -1));
    }

    @Test
    public void updateOfferOpensStorePage() {
        // A remote version of 2 makes the screen show an update dialog at start; yes opens the
        // store page and closes the dialog.
        System.setProperty("remote_config", "{\"version\":2}");
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.yes).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.renravex.converter.calculator", intent.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void ratingRequestShownOnSecondStartUntilAnswered() {
        start();
        // ShadowDialog keeps shown dialogs across the starts within one test: none on the first
        // start, the rating dialog on the second, and none after yes, which also logs rateApp.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(ShadowLog.getLogsForTag("AnalyticsAgent").stream().anyMatch(l -> l.msg.equals("rateApp")));
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backAsksBeforeExit() {
        start();
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(activity.isFinishing());
    }
}
