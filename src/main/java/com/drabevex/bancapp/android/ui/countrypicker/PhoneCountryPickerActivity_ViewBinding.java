/*
 * Binds the activity's RecyclerView field from a root view on top of the base class bindings, and
 * clears it on unbind. The one-argument constructor uses the window's decor view as that root.
 * unbind clears this class's field before the base class clears its own.
 */
package com.drabevex.bancapp.android.ui.countrypicker;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.BancAppActivty_ViewBinding;

public class PhoneCountryPickerActivity_ViewBinding extends BancAppActivty_ViewBinding {
    private PhoneCountryPickerActivity target;

    public PhoneCountryPickerActivity_ViewBinding(PhoneCountryPickerActivity target) {
        // The decor view holds the content set by setContentView, so this must run after that
        // call.
        this(target, target.getWindow().getDecorView());
    }

    public PhoneCountryPickerActivity_ViewBinding(PhoneCountryPickerActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        PhoneCountryPickerActivity target = this.target;
        // Unbinding twice throws rather than clearing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;

        super.unbind();
    }
}
