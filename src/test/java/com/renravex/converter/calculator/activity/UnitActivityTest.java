/*
 * Tests the unit conversion screen through its public start helper, its keypad and its unit
 * pickers, and checks ConversionCalculator directly against the length, temperature and time
 * tables of UnitRepository.
 */
package com.renravex.converter.calculator.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.renravex.converter.calculator.R;
import com.renravex.converter.calculator.core.ConversionCalculator;
import com.renravex.converter.calculator.core.UnitRepository;
import com.renravex.converter.calculator.models.UnitCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnitActivityTest {

    private UnitActivity activity;

    private void start(int categoryId, int titleRes) {
        // UnitActivity.start launches from the application context; the intent it fires is
        // captured and used to build the activity, so the extras arrive as they would in the app.
        UnitActivity.start(RuntimeEnvironment.getApplication(), categoryId, titleRes);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Robolectric.buildActivity(UnitActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Unlike MainActivityTest, no looper idling: the asserted values are already updated when
     * performClick returns.
     */
    private void press(int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
    }

    @Test
    public void keypadConvertsAsTyped() {
        start(4, R.string.unit_length);
        assertEquals("Length", text(R.id.title));
        // The category's first unit opens as the source and its second as the target, with 0 shown
        // before any key is pressed.
        assertEquals("Kilometre", text(R.id.unit_from));
        assertEquals("km", text(R.id.unit_from_unit));
        assertEquals("Metre", text(R.id.unit_to));
        assertEquals("m", text(R.id.unit_to_unit));
        assertEquals("0", text(R.id.unit_to_value));
        press(R.id.iv_1, R.id.iv_2);
        assertEquals("12000", text(R.id.unit_to_value));

        // After clearing, a leading 0 is replaced by the 1 and the second point is ignored: 1.52
        // km is 1520 m.
        press(R.id.ac, R.id.iv_0, R.id.iv_1, R.id.iv_dian, R.id.iv_5, R.id.iv_dian, R.id.iv_2);
        assertEquals("1.52", text(R.id.unit_from_value));
        assertEquals("1520", text(R.id.unit_to_value));
        press(R.id.iv_delete, R.id.iv_delete);
        // Two deletes leave 1., which converts as 1 km = 1000 m; two more empty the entry, which
        // then shows 0.
        assertEquals("1000", text(R.id.unit_to_value));
        press(R.id.iv_delete, R.id.iv_delete);
        assertEquals("0", text(R.id.unit_from_value));

        for (int i = 0; i < 20; i++) {
            press(R.id.iv_9);
        }
        // Twenty nines stop at 15 digits, and a point is refused once the limit is reached.
        press(R.id.iv_dian);
        assertEquals("999999999999999", text(R.id.unit_from_value));
        press(R.id.close);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickersChangeUnitOnlyOnOk() {
        start(4, R.string.unit_length);
        press(R.id.iv_1);
        press(R.id.unit_to);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.list);
        assertEquals(10, list.getAdapter().getCount());
        // The list is 8.8 rows of a 111-unit row scaled by DisplayScaler, truncated to int after
        // multiplying.
        assertEquals((int) (8.8 * DisplayScaler.scaleHeight(111)), list.getLayoutParams().height);
        // The row of the current target, Metre at index 1, starts selected; clicking row 2 only
        // moves the mark until ok applies it, and 1 km = 100000 cm.
        assertTrue(list.getAdapter().getView(1, null, list).findViewById(R.id.label).isSelected());
        list.getAdapter().getView(2, null, list).performClick();
        assertTrue(list.getAdapter().getView(2, null, list).findViewById(R.id.label).isSelected());
        assertFalse(list.getAdapter().getView(1, null, list).findViewById(R.id.label).isSelected());
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Centimetre", text(R.id.unit_to));
        assertEquals("cm", text(R.id.unit_to_unit));
        assertEquals("100000", text(R.id.unit_to_value));

        press(R.id.unit_from);
        dialog = ShadowDialog.getLatestDialog();
        list = (ListView) dialog.findViewById(R.id.list);
        list.getAdapter().getView(1, null, list).performClick();
        // Cancelling with no keeps Kilometre and the value, even though Metre was picked.
        dialog.findViewById(R.id.no).performClick();
        assertEquals("Kilometre", text(R.id.unit_from));
        assertEquals("100000", text(R.id.unit_to_value));
    }

    @Test
    public void conversionRules() {
        ConversionCalculator calculator = ConversionCalculator.getInstance();
        UnitCategory length = UnitRepository.getInstance().getCategory(4);
        // Ids are category id × 100 + index, so inch 408 to centimetre 402 gives 2.54.
        assertEquals("2.54", calculator.convert(1, length, length.getUnit(408), length.getUnit(402)));
        // 1 mm in km is 0.001 ÷ 1000 = 0.000001, written out plainly with no exponent.
        assertEquals("0.000001", calculator.convert(1, length, length.getUnit(403), length.getUnit(400)));
        assertEquals("0", calculator.convert(0, length, length.getUnit(400), length.getUnit(401)));
        UnitCategory temperature = UnitRepository.getInstance().getCategory(9);
        assertEquals("212", calculator.convert(100, temperature, temperature.getUnit(900), temperature.getUnit(901)));
        UnitCategory time = UnitRepository.getInstance().getCategory(10);
        // 20 min = 1200 s, and 1200 ÷ 3600 s per hour = 0.333…, cut to 10 significant digits.
        assertEquals("0.3333333333", calculator.convert(20, time, time.getUnit(1001), time.getUnit(1002)));
    }
}
