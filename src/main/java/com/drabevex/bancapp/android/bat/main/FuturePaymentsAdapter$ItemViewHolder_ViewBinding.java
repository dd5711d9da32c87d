/*
 * Wires and unwires the views of one future-payment list row. The constructor looks up five
 * required child views in the row by resource id, casts each to its widget type and stores it on
 * the holder. unbind() clears those same five fields, and it works only once: a second call finds
 * the stored holder already null and throws.
 */
package com.drabevex.bancapp.android.bat.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class FuturePaymentsAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private FuturePaymentsAdapter.ItemViewHolder target;

  public FuturePaymentsAdapter$ItemViewHolder_ViewBinding(FuturePaymentsAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is missing from the row or has
    // another widget type, so a layout mismatch shows up as soon as the row is bound.
    target.toNameTV = Utils.findRequiredViewAsType(source, R.id.futurePaysToNameTV, "field 'toNameTV'", TextView.class);
    target.amountTV = Utils.findRequiredViewAsType(source, R.id.futurePaysAmountTV, "field 'amountTV'", TextView.class);
    target.dateRecurringTV = Utils.findRequiredViewAsType(source, R.id.futurePaysDateRecurringTV, "field 'dateRecurringTV'", TextView.class);
    target.overflowIV = Utils.findRequiredViewAsType(source, R.id.futurePaysOverflowIV, "field 'overflowIV'", ImageView.class);
    target.recurringPaymentIV = Utils.findRequiredViewAsType(source, R.id.futurePaysRecurringIcon, "field 'recurringPaymentIV'", ImageView.class);
  }

  @Override
  public void unbind() {
    FuturePaymentsAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields so the binding counts as spent, which is what
    // makes a repeated unbind throw.
    this.target = null;

    target.toNameTV = null;
    target.amountTV = null;
    target.dateRecurringTV = null;
    target.overflowIV = null;
    target.recurringPaymentIV = null;
  }
}
