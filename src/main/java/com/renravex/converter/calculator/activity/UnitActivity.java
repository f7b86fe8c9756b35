/*
 * Converts a typed number between two units of one category. start() passes a category id and a
 * title resource in the intent; onCreate looks up the UnitCategory, defaults to the first two
 * units and wires up the pickers and the keypad. The from and to indexes are list positions that
 * refreshUnits turns into unit ids, and each change to the typed value or to either unit ends in
 * updateResult, which parses the typed text and shows the converted string. Both pickers share
 * createUnitList and the selectedIndex field, which holds the tapped row until OK copies it into
 * fromIndex or toIndex. The typed text is never left empty: it starts at "0", and deleting its
 * last character puts "0" back, which keeps the parse and the delete key's substring in range.
 */
package com.renravex.converter.calculator.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dialog.DialogHelper;
import com.renravex.converter.calculator.R;
import com.renravex.converter.calculator.core.ConversionCalculator;
import com.renravex.converter.calculator.core.UnitRepository;
import com.renravex.converter.calculator.models.Unit;
import com.renravex.converter.calculator.models.UnitCategory;

import java.util.List;

public class UnitActivity extends Activity {


    private UnitCategory category;
    /**
     * Position of the source unit in category.getUnits(); refreshUnits turns it into a unit id.
     */
    private int fromIndex;
    /**
     * Position of the target unit, used the same way as fromIndex.
     */
    private int toIndex;
    //Unit converted from
    private Unit fromUnit;
    //Unit converted to
    private Unit toUnit;
    private TextView toValueView;
    private TextView fromValueView;
    //Index last tapped in the unit picker
    private int selectedIndex;


    /**
     * Start the unit conversion page
     */
    public static void start(Context ctx, int categoryId, int titleRes) {
        // The category id travels under EXTRA_INTENT and the title string resource under
        // EXTRA_TITLE; onCreate reads them back with the defaults 0 and R.string.area.
        Intent intent = new Intent(ctx, UnitActivity.class);
        intent.putExtra(Intent.EXTRA_INTENT, categoryId);
        intent.putExtra(Intent.EXTRA_TITLE, titleRes);
        // FLAG_ACTIVITY_NEW_TASK lets ctx be a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_unit);
        // Scaling runs after setContentView so that apply reaches the inflated layout through the
        // decor view.
        DisplayScaler.init(this, 1080, 1920);
        DisplayScaler.apply(this);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getIntExtra(Intent.EXTRA_TITLE, R.string.area));
        //get unit Category
        this.category = UnitRepository.getInstance().getCategory(getIntent().getIntExtra(Intent.EXTRA_INTENT, 0));

        this.fromValueView = (TextView) findViewById(R.id.unit_from_value);
        // "0" is a placeholder that the first digit key replaces.
        this.fromValueView.setText("0");
        this.toValueView = (TextView) findViewById(R.id.unit_to_value);

        //Default source unit
        this.fromIndex = 0;
        //Default target unit
        this.toIndex = 1;
        // Fills the unit labels and the first result; the defaults rely on the category having
        // units at positions 0 and 1.
        refreshUnits(fromIndex, toIndex);

        //Set the click event for the upper line
        findViewById(R.id.unit_from).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current index so the dialog opens with that unit highlighted.
                showFromPicker(UnitActivity.this.fromIndex);
            }
        });
        //Set the click event for the lower line
        findViewById(R.id.unit_to).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToPicker(UnitActivity.this.toIndex);
            }
        });
        //close the page
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnitActivity.this.finish();
            }
        });
        setupKeypad();
    }

    private void showFromPicker(final int from) {
        final View v = createUnitList(from);
        // The OK and cancel buttons are looked up inside v, so the selectable_dialog layout must
        // contain ok and no.
        final AlertDialog dialog = DialogHelper.showDialog(this, v);
        v.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel leaves fromIndex alone; only OK copies the shared selection across.
                UnitActivity.this.fromIndex = UnitActivity.this.selectedIndex;
                refreshUnits(UnitActivity.this.fromIndex, UnitActivity.this.toIndex);
            }
        });
        v.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Create unit list
     *
     * @param selectedIndex Default selection unit
     */
    private View createUnitList(final int selectedIndex) {
        // Builds the picker view: the adapter's selected field drives the highlight, while the
        // activity-wide selectedIndex carries the choice back to the OK handler.
        View v = View.inflate(this, R.layout.selectable_dialog, null);
        ListView lv = (ListView) v.findViewById(R.id.list);

        // Confirming without tapping keeps the preselected unit
        UnitActivity.this.selectedIndex = selectedIndex;
        final List<Unit> units = this.category.getUnits();
        lv.setAdapter(new BaseAdapter() {
            // Highlight position for this list only; it starts at the unit already in use.
            private int selected = selectedIndex;

            @Override
            public int getCount() {
                return units.size();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = View.inflate(parent.getContext(), R.layout.select_it, null);
                    // Only freshly inflated rows are scaled; a recycled convertView was scaled
                    // when first made, and scaling it again would multiply its sizes a second
                    // time.
                    DisplayScaler.adaptView(convertView);
                }
                final int i = position;
                // The listener is replaced on every bind because a recycled row may now show
                // another position; i captures this bind's position.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selected = i;
                        UnitActivity.this.selectedIndex = selected;
                        // Redraws the rows so that only the tapped one shows as selected.
                        notifyDataSetChanged();
                    }
                });
                Unit unit = units.get(position);
                TextView label = (TextView) convertView.findViewById(R.id.label);
                TextView abbr = (TextView) convertView.findViewById(R.id.abbr);
                label.setText(unit.getName());
                abbr.setText(unit.getAbbr());
                // Both branches set the flag, since a recycled row can still carry the state of
                // its earlier position.
                if (selected == position) {
                    label.setSelected(true);
                    abbr.setSelected(true);
                } else {
                    label.setSelected(false);
                    abbr.setSelected(false);
                }
                return convertView;
            }
        });
        // Scales the dialog layout itself; rows are scaled separately as getView inflates them.
        DisplayScaler.adaptView(v);
        // Ten or more units get a fixed list height of 8.8 times scaleHeight(111): at scale 0.5
        // that is 55, and (int)(8.8 * 55) gives 484 px.
        if (units.size() > 9) {
            ViewGroup.LayoutParams params = lv.getLayoutParams();
            params.height = (int) (8.8 * DisplayScaler.scaleHeight(111));
            lv.setLayoutParams(params);
        }
        return v;
    }

    /**
     * Same flow as showFromPicker, except that OK writes toIndex.
     */
    private void showToPicker(final int to) {
        final View v = createUnitList(to);
        final AlertDialog dialog = DialogHelper.showDialog(this, v);
        v.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                UnitActivity.this.toIndex = UnitActivity.this.selectedIndex;
                refreshUnits(UnitActivity.this.fromIndex, UnitActivity.this.toIndex);
            }
        });
        v.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Keyboard setting click event
     */
    private void setupKeypad() {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_0:
                    case R.id.iv_1:
                    case R.id.iv_2:
                    case R.id.iv_3:
                    case R.id.iv_4:
                    case R.id.iv_5:
                    case R.id.iv_6:
                    case R.id.iv_7:
                    case R.id.iv_8:
                    case R.id.iv_9:
                        // Only an exact "0" is dropped before appending, so "0" then 5 gives "5",
                        // while "0." then 5 gives "0.5".
                        CharSequence s = UnitActivity.this.fromValueView.getText();
                        if (s.length() == 1 && s.charAt(0) == '0') {
                            s = "";
                        }
                        // Input stops at 15 characters; at that length a digit tap is ignored.
                        if (s.length() >= 15) {
                            return;
                        }
                        // The appended digit is the tapped key's own text, so each digit key must
                        // be a TextView showing its digit.
                        UnitActivity.this.fromValueView.setText(s.toString() + ((TextView) v).getText());
                        updateResult();
                        break;
                    case R.id.iv_dian:
                        s = UnitActivity.this.fromValueView.getText();
                        // A second point, or a point past 15 characters, is refused.
                        if (s.length() >= 15 || s.toString().contains(".")) {
                            return;
                        }
                        // No recompute here: a trailing point leaves the value unchanged, and
                        // Double.parseDouble accepts a form like "12.".
                        UnitActivity.this.fromValueView.setText(s + ".");
                        break;
                    case R.id.iv_delete:
                        s = UnitActivity.this.fromValueView.getText();
                        // Removes the last character; the text is never empty here, since every
                        // path leaves at least "0".
                        s = s.subSequence(0, s.length() - 1);
                        // Deleting the only character restores the placeholder, so "5" becomes
                        // "0".
                        if (s.length() == 0) {
                            s = "0";
                        }
                        UnitActivity.this.fromValueView.setText(s);
                        updateResult();
                        break;
                    case R.id.ac:
                        UnitActivity.this.clearInput();
                        break;
                }
            }
        };
        // Each id handled in the switch is registered here; a key added to the switch must also be
        // added to this list.
        int[] clickViews = new int[]{R.id.iv_0, R.id.iv_1, R.id.iv_2, R.id.iv_3,
                R.id.iv_4, R.id.iv_5, R.id.iv_6, R.id.iv_7, R.id.iv_8, R.id.iv_9,
                R.id.iv_dian, R.id.iv_delete, R.id.ac};
        for (int id : clickViews) {
            findViewById(id).setOnClickListener(click);
        }
    }

    /**
     * Resets to the "0" placeholder and recomputes, so the result shows the conversion of zero.
     */
    private void clearInput() {
        this.fromValueView.setText(String.valueOf(0));
        updateResult();
    }

    /**
     * Reset the unit and refresh the results
     */
    private void refreshUnits(int fromIndex, int toIndex) {
        // A position becomes a unit id as category id * 100 + position; in category 3, position 1
        // is unit 301. This ties the picker's list order to ids numbered upward from category id *
        // 100.
        this.fromUnit = this.category.getUnit(category.getId() * 100 + fromIndex);
        this.toUnit = this.category.getUnit(category.getId() * 100 + toIndex);
        ((TextView) findViewById(R.id.unit_from)).setText(this.fromUnit.getName());
        ((TextView) findViewById(R.id.unit_from_unit)).setText(this.fromUnit.getAbbr());
        ((TextView) findViewById(R.id.unit_to)).setText(this.toUnit.getName());
        ((TextView) findViewById(R.id.unit_to_unit)).setText(this.toUnit.getAbbr());
        // Recomputes because either unit may have changed.
        updateResult();
    }


    //display result
    private void updateResult() {
        CharSequence s = this.fromValueView.getText();
        // The whole typed text is parsed as a double; ConversionCalculator returns the text to
        // show for it in toUnit.
        String result = ConversionCalculator.getInstance().convert(Double.parseDouble(s.toString()), this.category, this.fromUnit, this.toUnit);
        this.toValueView.setText(result);
    }
}
