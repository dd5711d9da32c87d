/*
 * Wires the views of the alias-payee form into the fragment's fields and routes taps on the
 * contact-lookup icon and the country selector to the fragment's click handlers. The constructor
 * binds the base form through the superclass first and then these views. unbind reverses that work
 * and may run only once per binding, because a second call throws.
 */
package com.drabevex.bancapp.android.ui.npp;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.views.TitleEditText;

public class AddNppAliasPayeeFragment_ViewBinding extends AbstractAddPayeeFragment_ViewBinding
{
    private AddNppAliasPayeeFragment target;
    private View contactLookupIVView;
    private View countrySelectorLLView;

    /**
     * Each clickable view is looked up directly so that, when present, its listener can be
     * attached and the view remembered. Every view here may be absent, and then the matching
     * fragment field is left null.
     */
    public AddNppAliasPayeeFragment_ViewBinding(final AddNppAliasPayeeFragment target, View source)
    {
        super(target, source);
        this.target = target;

        View view;
        view = source.findViewById(R.id.addNppPayeeContactLookupIV);
        target.contactLookupIV = Utils.castView(view, R.id.addNppPayeeContactLookupIV, "field 'contactLookupIV'", ImageView.class);
        if (view != null)
        {
            contactLookupIVView = view;
            // The debouncing listener drops rapid repeat taps, so one tap opens one picker rather
            // than several.
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override
                public void doClick(View p0)
                {
                    target.onContactLookupClick();
                }
            });
        }
        target.aliasValueTET = Utils.findOptionalViewAsType(source, R.id.addNppPayeeAliasValueTET, "field 'aliasValueTET'", TitleEditText.class);
        target.aliasNameTV = Utils.findOptionalViewAsType(source, R.id.addNppPayeeAliasNameTV, "field 'aliasNameTV'", TextView.class);
        view = source.findViewById(R.id.countrySelectorLL);
        target.countrySelectorLL = Utils.castView(view, R.id.countrySelectorLL, "field 'countrySelectorLL'", LinearLayout.class);
        if (view != null)
        {
            countrySelectorLLView = view;
            view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override
                public void doClick(View p0)
                {
                    target.onCountrySelectorClick();
                }
            });
        }
        target.countryTV = Utils.findOptionalViewAsType(source, R.id.country, "field 'countryTV'", TextView.class);
    }

    @Override
    public void unbind()
    {
        // Clearing target first makes any later unbind fail with the exception above instead of
        // nulling the fields twice.
        AddNppAliasPayeeFragment target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.contactLookupIV = null;
        target.aliasValueTET = null;
        target.aliasNameTV = null;
        target.countrySelectorLL = null;
        target.countryTV = null;

        // Listeners are removed from the remembered views so they stop referring to the fragment
        // after unbinding. Views that were missing at bind time were never stored and are skipped.
        if (contactLookupIVView != null)
        {
            contactLookupIVView.setOnClickListener(null);
            contactLookupIVView = null;
        }
        if (countrySelectorLLView != null)
        {
            countrySelectorLLView.setOnClickListener(null);
            countrySelectorLLView = null;
        }
        // The superclass clears the shared form fields last, after this class has released its
        // own.
        super.unbind();
    }
}
