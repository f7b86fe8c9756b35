/*
 * ButterKnife binding for TeamBaseActivity: the constructor finds view_tzl in source and stores it
 * on the target, and unbind clears it. findRequiredView fails when the layout has no view_tzl. A
 * second unbind throws IllegalStateException because target is already null.
 */
package com.renravex.converter.calculator.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renravex.converter.calculator.R;

public class TeamBaseActivity_ViewBinding<T extends TeamBaseActivity> implements Unbinder {
    protected T target;

    @UiThread
    public TeamBaseActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.view_tzl = Utils.findRequiredView(source, R.id.view_tzl, "field 'view_tzl'");
    }


    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.view_tzl = null;

        this.target = null;
    }
}
