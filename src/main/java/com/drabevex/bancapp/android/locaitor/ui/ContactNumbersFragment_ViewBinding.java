/*
 * Binds and clears the numbersList field of a ContactNumbersFragment: the constructor looks up the
 * required ListView in the given view, and unbind sets the field back to null.
 */
package com.drabevex.bancapp.android.locaitor.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class ContactNumbersFragment_ViewBinding implements Unbinder {
    private ContactNumbersFragment target;

    public ContactNumbersFragment_ViewBinding(ContactNumbersFragment target, View source) {
        this.target = target;

        target.numbersList = Utils.findRequiredViewAsType(source, R.id.numbers_list, "field 'numbersList'", ListView.class);
    }

    @Override
    public void unbind() {
        ContactNumbersFragment target = this.target;
        // A second unbind finds target already null and throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.numbersList = null;
    }
}
