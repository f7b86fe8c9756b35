/*
 * TextView that loads its font from an asset path, given either by the typeface attribute in XML
 * or later through setTypeface(String). The attribute is read from the TypefaceEditText styleable,
 * which it shares with TypefaceEditText, and typefaceName keeps the last path applied.
 */
package com.renravex.converter.calculator.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renravex.converter.calculator.R;

public class MyTextView extends TextView {
    /**
     * Kept to reach the assets when a font is loaded.
     */
    Context context;
    String typefaceName = null;
    /**
     * Only the inflation constructor is declared, so an instance always needs an AttributeSet.
     */
    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyTypeface(attrs);
    }

    private void applyTypeface(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TypefaceEditText);
        // The font path is read before recycle, which invalidates the array.
        typefaceName = typedArray.getString(R.styleable.TypefaceEditText_typeface);
        typedArray.recycle();

        // Without the attribute the view keeps its default typeface.
        if (!TextUtils.isEmpty(typefaceName)) {
            this.setTypeface(Typeface.createFromAsset(this.context.getAssets(), typefaceName));
        }
    }

    public void setTypeface(String typeface) {
        // A null or empty path is ignored, and typefaceName keeps its old value.
        if(TextUtils.isEmpty(typeface)) return;
        typefaceName = typeface;
        this.setTypeface(Typeface.createFromAsset(this.context.getAssets(), typeface));
    }
}
