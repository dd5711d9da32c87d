/*
 * Binds the options list view into the options activity on top of the base activity bindings, and
 * clears it on unbind.
 */
package com.drabevex.bancapp.android.ui.npp;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.BancAppActivty_ViewBinding;

public class AddNppPayeeOptionsActivity_ViewBinding extends BancAppActivty_ViewBinding
{
    private AddNppPayeeOptionsActivity target;

    @UiThread
    public AddNppPayeeOptionsActivity_ViewBinding(AddNppPayeeOptionsActivity target)
    {
        // With no explicit root, views are looked up from the window's decor view, so the whole
        // activity layout is searched.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddNppPayeeOptionsActivity_ViewBinding(AddNppPayeeOptionsActivity target, View source)
    {
        super(target, source);
        this.target = target;

        // This lookup is required, so a layout without this RecyclerView fails at bind time.
        target.payeeOptions = Utils.findRequiredViewAsType(source, R.id.addPayeeOptionRV, "field 'payeeOptions'", RecyclerView.class);
    }

    @Override
    public void unbind()
    {
        AddNppPayeeOptionsActivity target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first so a repeated unbind throws; the base bindings are released after this
        // class's own field.
        this.target = null;

        target.payeeOptions = null;
        super.unbind();
    }
}
