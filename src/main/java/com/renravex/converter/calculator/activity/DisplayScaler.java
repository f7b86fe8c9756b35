/*
 * Scales a view tree that was laid out for a fixed design width so that it fits the real screen
 * width. init stores one ratio, screen width over design width, in static fields that every caller
 * shares. apply or adaptView then walks the tree depth-first and multiplies each view's text size,
 * fixed layout size, padding and margins by that ratio. Sizes are changed in place, so each pass
 * multiplies again and a view should go through only once, after init. Before any init the ratio
 * is 0, so scaling would shrink every size to 0.
 */
package com.renravex.converter.calculator.activity;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DisplayScaler {

    /**
     * Screen width divided by design width; horizontal sizes and text size use it.
     */
    private static float scale = 0f;
    /**
     * Vertical ratio; init sets it equal to scale, so heights follow the width ratio and a view
     * keeps its proportions.
     */
    private static float scaleHeight = 0f;

    /**
     * Init
     *
     * @param designWidth  The drawing sheet design width
     * @param designHeight The drawing design height
     */
    public static void init(Activity act, int designWidth, int designHeight) {
        // Both design sizes must be at least 1; designWidth is the divisor below.
        if (act == null || designWidth < 1 || designHeight < 1) {
            throw new RuntimeException("act " + act + " designWidth " + designWidth + " designHeight " + designHeight);
        }
        int screenWidth = act.getWindowManager().getDefaultDisplay().getWidth();
        // 1f forces float division: a 720 px screen over 1080 gives about 0.667, where int
        // division would give 0.
        scale = 1f * screenWidth / designWidth;
        scaleHeight = scale;
    }

    /**
     * Scales the whole view tree of the activity
     */
    public static void apply(Activity act) {
        View decorView = act.getWindow().getDecorView();
        adaptView(decorView);
    }

    public static void adaptView(View view) {
        if (view == null) {
            return;
        }
        adaptTextSize(view);
        adaptLayoutSize(view);
        adaptPadding(view);
        adaptMargins(view);
        //recurse into children
        if (view instanceof ViewGroup) {
            adaptChildren((ViewGroup) view);
        }
    }

    private static void adaptChildren(ViewGroup group) {
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = group.getChildAt(i);
            if (childAt != null) {
                adaptView(childAt);
            }
        }
    }

    /**
     * The margin adaptation processing
     */
    public static void adaptMargins(View view) {
        if (!(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.leftMargin = scaleWidth(lp.leftMargin);
        lp.topMargin = scaleHeight(lp.topMargin);
        lp.rightMargin = scaleWidth(lp.rightMargin);
        lp.bottomMargin = scaleHeight(lp.bottomMargin);
    }

    /**
     * Padding adaptation
     */
    public static void adaptPadding(View view) {
        int pl = view.getPaddingLeft();
        int pt = view.getPaddingTop();
        int pr = view.getPaddingRight();
        int pb = view.getPaddingBottom();
        // All four sides are read before one setPadding call; at scale 0.5, paddings of 30 and 31
        // both become 15 because scaling truncates.
        view.setPadding(scaleWidth(pl), scaleHeight(pt), scaleWidth(pr), scaleHeight(pb));
    }

    /**
     * Resize adaptation
     */
    public static void adaptLayoutSize(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return;
        }
        // Checked before the width changes; a view whose width equals its height takes its new
        // width as its height.
        boolean isSquare = lp.width == lp.height;
        // Only positive sizes are scaled; MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 are left as
        // they are.
        if (lp.width > 0) {
            lp.width = scaleWidth(lp.width);
        }
        if (lp.height > 0) {
            if (isSquare) {
                lp.height = lp.width;
            } else {
                lp.height = scaleHeight(lp.height);
            }
        }
    }

    /**
     * Text adaptive
     */
    public static void adaptTextSize(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            float textSize = textView.getTextSize();
            // getTextSize is in pixels, so the product is set back with COMPLEX_UNIT_PX; running a
            // view through again scales its text once more.
            textSize = scale * textSize;
            textView.setIncludeFontPadding(false);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    public static int scaleWidth(int value) {
        // The cast truncates toward zero: 31 at scale 0.5 gives 15.
        return (int) (value * scale);
    }

    public static int scaleHeight(int value) {
        return (int) (value * scaleHeight);
    }

}
