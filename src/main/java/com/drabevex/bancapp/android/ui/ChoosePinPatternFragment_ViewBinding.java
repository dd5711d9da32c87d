/*
 * Wires the fragment's two tiles. The constructor finds each required view by id, casts it into
 * the fragment's BaseTile field, and attaches a debouncing click listener that forwards to
 * onPinClick or onPatternClick. The views are also kept here so that unbind can detach those
 * listeners. unbind may run only once; a second call throws IllegalStateException.
 */
package com.drabevex.bancapp.android.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.views.BaseTile;

public class ChoosePinPatternFragment_ViewBinding implements Unbinder {
    private ChoosePinPatternFragment target;

    /**
     * Kept only so that unbind can remove the click listener from this same view.
     */
    private View view2131296507;
    private View view2131296506;

    public ChoosePinPatternFragment_ViewBinding(final ChoosePinPatternFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from the hierarchy. The description string
        // names the field and the method in that error.
        view = Utils.findRequiredView(source, R.id.chooseAuth_Pin, "field 'myChoosePin' and method 'onPinClick'");
        target.myChoosePin = Utils.castView(view, R.id.chooseAuth_Pin, "field 'myChoosePin'", BaseTile.class);
        view2131296507 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPinClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.chooseAuth_Pattern, "field 'myChoosePattern' and method 'onPatternClick'");
        target.myChoosePattern = Utils.castView(view, R.id.chooseAuth_Pattern, "field 'myChoosePattern'", BaseTile.class);
        view2131296506 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPatternClick();
            }
        });
    }

    @Override
    public void unbind() {
        ChoosePinPatternFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first means a repeated unbind fails the null check above.
        this.target = null;

        target.myChoosePin = null;
        target.myChoosePattern = null;

        view2131296507.setOnClickListener(null);
        view2131296507 = null;
        view2131296506.setOnClickListener(null);
        view2131296506 = null;
    }
}
