package com.renravex.converter.calculator;

/**
 * Attribute arrays of the app's declare-styleables, read by the custom-font views.
 */
public class Styleables {

    public static class Attrs {
        /**
         * One attribute: the asset path of the font.
         */
        public static final int[] TypefaceEditText = R.styleable.TypefaceEditText;
    }
}
