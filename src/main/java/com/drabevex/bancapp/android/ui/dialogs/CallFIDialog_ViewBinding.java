/*
 * Looks up the dialog's title label and number list by id in the inflated view, and nulls both on
 * unbind. A second unbind throws instead of passing silently.
 */
package com.drabevex.bancapp.android.ui.dialogs;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class CallFIDialog_ViewBinding implements Unbinder {
    private CallFIDialog target;

    public CallFIDialog_ViewBinding(CallFIDialog target, View source) {
        this.target = target;

        target.myLblTitle = Utils.findRequiredViewAsType(source, R.id.dialogCall_lblHeader, "field 'myLblTitle'", TextView.class);
        target.myLsvList = Utils.findRequiredViewAsType(source, R.id.dialogCall_lsvList, "field 'myLsvList'", ListView.class);
    }

    @Override
    public void unbind() {
        CallFIDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.myLblTitle = null;
        target.myLsvList = null;
    }
}
