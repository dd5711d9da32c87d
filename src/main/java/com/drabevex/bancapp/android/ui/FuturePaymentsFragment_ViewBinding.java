/*
 * Connects a FuturePaymentsFragment to its layout: the constructor finds the payments list and the
 * no-payments label in the given root view by id, checks each one's type, and stores them in the
 * fragment's fields. unbind clears those fields, and a second call throws IllegalStateException.
 */
package com.drabevex.bancapp.android.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class FuturePaymentsFragment_ViewBinding implements Unbinder {
  private FuturePaymentsFragment target;

  public FuturePaymentsFragment_ViewBinding(FuturePaymentsFragment target, View source) {
    this.target = target;

    target.myLsvPayments = Utils.findRequiredViewAsType(source, R.id.futurePays_lsvPayments, "field 'myLsvPayments'", PinnedHeaderListView.class);
    target.noFuturePayment = Utils.findRequiredViewAsType(source, R.id.list_lblNoFuturePayment, "field 'noFuturePayment'", TextView.class);
  }

  @Override
  public void unbind() {
    FuturePaymentsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myLsvPayments = null;
    target.noFuturePayment = null;
  }
}
