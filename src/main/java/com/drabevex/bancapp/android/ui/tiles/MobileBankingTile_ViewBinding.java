/*
 * Holds the ButterKnife view lookups for MobileBankingTile: the constructor assigns the quick
 * balance label and progress bar, and unbind clears them before passing on to the base binding.
 */
package com.drabevex.bancapp.android.ui.tiles;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

/**
 * @see MobileBankingTile
 */
public class MobileBankingTile_ViewBinding extends FeatureBaseTile_ViewBinding {
    private MobileBankingTile target;

    public MobileBankingTile_ViewBinding(MobileBankingTile target, View source) {
        super(target, source);
        this.target = target;

        // An optional lookup leaves the field null instead of failing when the layout lacks that
        // id.
        target.myLblQuickBalance = Utils.findOptionalViewAsType(source, R.id.bankingTile_lblQuickBalance, "field 'myLblQuickBalance'", TextView.class);
        target.myProgressBar = Utils.findOptionalViewAsType(source, R.id.bankingTile_pbrProgress, "field 'myProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        MobileBankingTile target = this.target;
        // A second unbind throws, and MobileBankingTile calls it once in each onDestroyView.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.myLblQuickBalance = null;
        target.myProgressBar = null;

        super.unbind();
    }
}
