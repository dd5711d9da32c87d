/*
 * Binds the option label view of each row in the payee options list to its view holder and clears
 * it again on unbind.
 */
package com.drabevex.bancapp.android.ui.npp;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class AddNppPayeeOptionsActivity$AddNppPayeeOptionsAdapter$ViewHolder_ViewBinding implements Unbinder
{
    private AddNppPayeeOptionsActivity.AddNppPayeeOptionsAdapter.ViewHolder target;

    @UiThread
    public AddNppPayeeOptionsActivity$AddNppPayeeOptionsAdapter$ViewHolder_ViewBinding(AddNppPayeeOptionsActivity.AddNppPayeeOptionsAdapter.ViewHolder target, View source)
    {
        this.target = target;

        // This is a required lookup, so a row layout without this view fails at bind time instead
        // of leaving a null field.
        target.payeeOption = Utils.findRequiredViewAsType(source, R.id.addNppPayeeOptionTV, "field 'payeeOption'", TextView.class);
    }

    @Override
    public void unbind()
    {
        // A second unbind throws, since target is cleared after the first one.
        AddNppPayeeOptionsActivity.AddNppPayeeOptionsAdapter.ViewHolder target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.payeeOption = null;
    }
}
