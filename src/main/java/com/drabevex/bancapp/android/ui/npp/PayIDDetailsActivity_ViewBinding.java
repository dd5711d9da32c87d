/*
 * Assigns PayIDDetailsActivity's seven view fields from its layout after the parent binding runs.
 * The one-argument constructor binds against the window's decor view, so the content view must
 * already be set, as onCreate does before ButterKnife.bind. unbind clears the target first, then
 * nulls each field and calls super, so a second unbind throws.
 */
package com.drabevex.bancapp.android.ui.npp;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.BancAppActivty_ViewBinding;
import com.drabevex.bancapp.android.ui.views.TitleSelectorView;

public class PayIDDetailsActivity_ViewBinding extends BancAppActivty_ViewBinding {
    private PayIDDetailsActivity target;

    public PayIDDetailsActivity_ViewBinding(PayIDDetailsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PayIDDetailsActivity_ViewBinding(PayIDDetailsActivity target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup is required: a missing view or one of the wrong type fails binding, and the
        // message names the field.
        target.informationTV = Utils.findRequiredViewAsType(source, R.id.payIDDetailsInformationTV, "field 'informationTV'", TextView.class);
        target.payIDSelector = Utils.findRequiredViewAsType(source, R.id.payIDDetailsPayIDTSV, "field 'payIDSelector'", TitleSelectorView.class);
        target.accountSelector = Utils.findRequiredViewAsType(source, R.id.payIDDetailsAccountTSV, "field 'accountSelector'", TitleSelectorView.class);
        target.payIDNameSelector = Utils.findRequiredViewAsType(source, R.id.payIDDetailsNameTSV, "field 'payIDNameSelector'", TitleSelectorView.class);
        target.statusSelector = Utils.findRequiredViewAsType(source, R.id.payIDDetailsStatusTSV, "field 'statusSelector'", TitleSelectorView.class);
        target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.cancelBTN, "field 'cancelBtn'", Button.class);
        target.okBTN = Utils.findRequiredViewAsType(source, R.id.okBTN, "field 'okBTN'", Button.class);
    }

    @Override
    public void unbind() {
        PayIDDetailsActivity target = this.target;
        // The target is cleared before the fields, so only the first unbind gets past this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.informationTV = null;
        target.payIDSelector = null;
        target.accountSelector = null;
        target.payIDNameSelector = null;
        target.statusSelector = null;
        target.cancelBtn = null;
        target.okBTN = null;

        super.unbind();
    }
}
