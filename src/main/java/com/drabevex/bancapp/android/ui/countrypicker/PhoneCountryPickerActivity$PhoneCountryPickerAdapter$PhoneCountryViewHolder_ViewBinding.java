/*
 * Binds the three child views of one country list row into the view holder's fields by resource
 * id, and clears them again on unbind. The quoted field description is used in the error that the
 * lookup raises when a view with that id is missing or has another type.
 */
package com.drabevex.bancapp.android.ui.countrypicker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class PhoneCountryPickerActivity$PhoneCountryPickerAdapter$PhoneCountryViewHolder_ViewBinding implements Unbinder {
    /**
     * Kept so that unbind can null the holder's fields; setting it to null marks this binding as
     * cleared.
     */
    private PhoneCountryPickerActivity.PhoneCountryPickerAdapter.PhoneCountryViewHolder target;

    public PhoneCountryPickerActivity$PhoneCountryPickerAdapter$PhoneCountryViewHolder_ViewBinding(PhoneCountryPickerActivity.PhoneCountryPickerAdapter.PhoneCountryViewHolder target, View source) {
        this.target = target;

        target.countryCode = Utils.findRequiredViewAsType(source, R.id.listItemCSCodeTV, "field 'countryCode'", TextView.class);
        target.countryName = Utils.findRequiredViewAsType(source, R.id.listItemCSNameTV, "field 'countryName'", TextView.class);
        target.selected = Utils.findRequiredViewAsType(source, R.id.listItemCSSelectedIV, "field 'selected'", ImageView.class);
    }

    @Override
    public void unbind() {
        PhoneCountryPickerActivity.PhoneCountryPickerAdapter.PhoneCountryViewHolder target = this.target;
        // A second unbind throws instead of passing silently, so a double release shows up at
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.countryCode = null;
        target.countryName = null;
        target.selected = null;
    }
}
