/*
 * Generated view binding for AddDesNppBsbPayeeFragment. The parent binding runs first, then the
 * BSB, account number and account name fields are looked up as optional TitleEditText views in the
 * source view and assigned to the fragment. Unbinding clears these three fields before delegating
 * to the parent binding.
 */
package com.drabevex.bancapp.android.ui.npp;

import android.view.View;

import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.views.TitleEditText;

/**
 * Used for binding add des bsb payee fragment
 */
public class AddDesNppBsbPayeeFragment_ViewBinding extends AbstractAddPayeeFragment_ViewBinding {
    private AddDesNppBsbPayeeFragment target;

    public AddDesNppBsbPayeeFragment_ViewBinding(final AddDesNppBsbPayeeFragment target, View source) {
        super(target, source);

        this.target = target;

        target.bsbTET = Utils.findOptionalViewAsType(source, R.id.addNppPayeeBsbTET, "field 'bsbTET'", TitleEditText.class);
        target.accountNoTET = Utils.findOptionalViewAsType(source, R.id.addNppPayeeAccountTET,
                "field 'accountNoTET'", TitleEditText.class);
        target.accountNameTET = Utils.findOptionalViewAsType(source, R.id.addNppPayeeAccountNameTET,
                "field 'accountNameTET'", TitleEditText.class);
    }

    @Override
    public void unbind() {

        AddDesNppBsbPayeeFragment target = this.target;
        // The target is nulled on the first unbind, so a second call fails here instead of
        // clearing fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bsbTET = null;
        target.accountNoTET = null;
        target.accountNameTET = null;

        super.unbind();
    }
}
