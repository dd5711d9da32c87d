/*
 * ButterKnife binding for SelectAddressFragment. The constructor finds the four layout views by id
 * and stores them in the fragment's fields, and unbind sets them back to null. ButterKnife.bind in
 * onCreateView creates it, and onDestroyView calls unbind.
 */
package com.drabevex.bancapp.android.ui.cards;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class SelectAddressFragment_ViewBinding implements Unbinder {
  private SelectAddressFragment target;

  @UiThread
  public SelectAddressFragment_ViewBinding(SelectAddressFragment target, View source) {
    this.target = target;

    // Throws if the id is not in the inflated layout or the view has a different type. The quoted
    // field name goes into that error message.
    target.myLsvAddresses = Utils.findRequiredViewAsType(source, R.id.addresses_lsvAddress, "field 'myLsvAddresses'", ListView.class);
    target.myLblReplaceFee = Utils.findRequiredViewAsType(source, R.id.addresses_lblReplaceFeeText, "field 'myLblReplaceFee'", TextView.class);
    target.myLblExtraInfoText = Utils.findRequiredViewAsType(source, R.id.address_lblExtraInfoText, "field 'myLblExtraInfoText'", TextView.class);
    target.myTitleMessage = Utils.findRequiredViewAsType(source, R.id.title_message, "field 'myTitleMessage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectAddressFragment target = this.target;
    // A second unbind call throws, so each binding may be unbound only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later call fails the check above.
    this.target = null;

    target.myLsvAddresses = null;
    target.myLblReplaceFee = null;
    target.myLblExtraInfoText = null;
    target.myTitleMessage = null;
  }
}
