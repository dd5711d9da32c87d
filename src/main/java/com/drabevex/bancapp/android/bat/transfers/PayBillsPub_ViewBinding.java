/*
 * Connects the six input and label views of PayBillsPub to their fields by view id, after the
 * parent binding has connected its own views. By default it searches the window's decor view.
 * unbind clears these fields, then the parent's.
 */
package com.drabevex.bancapp.android.bat.transfers;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.views.DollarTitleEditText;
import com.drabevex.bancapp.android.ui.views.TitleEditText;

public class PayBillsPub_ViewBinding extends AbstractTransferActivity_ViewBinding {
  private PayBillsPub target;

  public PayBillsPub_ViewBinding(PayBillsPub target) {
    // With no view given, the whole window content is searched.
    this(target, target.getWindow().getDecorView());
  }

  public PayBillsPub_ViewBinding(PayBillsPub target, View source) {
    // The parent binding runs first, so the base class views are bound before these.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType fails when an id is missing or has the wrong view type; the quoted
    // field name appears in that error.
    target.myLblBillerNickname = Utils.findRequiredViewAsType(source, R.id.selectedBiller_lblBillerNickname, "field 'myLblBillerNickname'", TextView.class);
    target.myLblBiller = Utils.findRequiredViewAsType(source, R.id.selectedBiller_lblBillerName, "field 'myLblBiller'", TextView.class);
    target.myBillerCode = Utils.findRequiredViewAsType(source, R.id.selectedBiller_lblBillerCode, "field 'myBillerCode'", TextView.class);
    target.myRefNum = Utils.findRequiredViewAsType(source, R.id.bPay_txbRefNum, "field 'myRefNum'", TitleEditText.class);
    target.myAmount = Utils.findRequiredViewAsType(source, R.id.bPay_txbAmount, "field 'myAmount'", DollarTitleEditText.class);
    target.myDesc = Utils.findRequiredViewAsType(source, R.id.bPay_txbDescription, "field 'myDesc'", TitleEditText.class);
  }

  @Override
  public void unbind() {
    PayBillsPub target = this.target;
    // A second unbind call throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myLblBillerNickname = null;
    target.myLblBiller = null;
    target.myBillerCode = null;
    target.myRefNum = null;
    target.myAmount = null;
    target.myDesc = null;

    // The parent releases its own views last.
    super.unbind();
  }
}
