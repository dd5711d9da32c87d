/*
 * Binds the success screen's primary and secondary labels and its done control, all TextViews,
 * into CardsSuccessfulFragment, and clears those fields on unbind. Each lookup throws
 * IllegalStateException naming the field if its view is missing or of another type.
 */
package com.drabevex.bancapp.android.ui.cards;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class CardsSuccessfulFragment_ViewBinding implements Unbinder {
  private CardsSuccessfulFragment target;

  public CardsSuccessfulFragment_ViewBinding(CardsSuccessfulFragment target, View source) {
    this.target = target;

    target.myLblPrimary = Utils.findRequiredViewAsType(source, R.id.cardSuccess_lblPrimary, "field 'myLblPrimary'", TextView.class);
    target.myLblSecondary = Utils.findRequiredViewAsType(source, R.id.cardSuccess_lblSecondary, "field 'myLblSecondary'", TextView.class);
    target.myDoneButton = Utils.findRequiredViewAsType(source, R.id.cardsuccess_done, "field 'myDoneButton'", TextView.class);
  }

  @Override
  public void unbind() {
    CardsSuccessfulFragment target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myLblPrimary = null;
    target.myLblSecondary = null;
    target.myDoneButton = null;
  }
}
