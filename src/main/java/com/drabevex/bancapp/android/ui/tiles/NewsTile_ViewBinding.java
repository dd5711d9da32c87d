/*
 * Assigns the flipper for NewsTile through ButterKnife and clears it on unbind, then lets the base
 * binding clear its own fields.
 */
package com.drabevex.bancapp.android.ui.tiles;

import android.view.View;
import android.widget.ViewFlipper;

import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

/**
 * @see NewsTile
 */
public class NewsTile_ViewBinding extends FeatureBaseTile_ViewBinding {
    private NewsTile target;

    public NewsTile_ViewBinding(NewsTile target, View source) {
        super(target, source);
        this.target = target;

        // A required lookup throws when the layout lacks newTile_flipper, so every NewsTile layout
        // must include it.
        target.myViewFlipper = Utils.findRequiredViewAsType(source, R.id.newTile_flipper, "field 'myViewFlipper'", ViewFlipper.class);
    }

    @Override
    public void unbind() {
        NewsTile target = this.target;
        // A second unbind throws instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.myViewFlipper = null;

        super.unbind();
    }
}
