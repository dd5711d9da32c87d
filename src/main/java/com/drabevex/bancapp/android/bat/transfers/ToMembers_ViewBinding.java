package com.drabevex.bancapp.android.bat.transfers;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.views.DollarTitleEditText;
import com.drabevex.bancapp.android.ui.views.TitleEditText;

/**
 * Binds the member transfer form on top of the bindings made by the parent class.
 */
public class ToMembers_ViewBinding extends AbstractTransferActivity_ViewBinding {
  private ToMembers target;

  public ToMembers_ViewBinding(ToMembers target) {
    this(target, target.getWindow().getDecorView());
  }

  public ToMembers_ViewBinding(ToMembers target, View source) {
    super(target, source);

    this.target = target;

    target.myLblNickname = Utils.findRequiredViewAsType(source, R.id.selectedPayee_lblNickname, "field 'myLblNickname'", TextView.class);
    target.myLblName = Utils.findRequiredViewAsType(source, R.id.selectedPayee_lblName, "field 'myLblName'", TextView.class);
    target.myLblDetails = Utils.findRequiredViewAsType(source, R.id.selectedPayee_lblDetails, "field 'myLblDetails'", TextView.class);
    target.myAmount = Utils.findRequiredViewAsType(source, R.id.toMembers_txbAmount, "field 'myAmount'", DollarTitleEditText.class);
    target.myDesc = Utils.findRequiredViewAsType(source, R.id.toMembers_txbDescription, "field 'myDesc'", TitleEditText.class);
  }

  @Override
  public void unbind() {
    ToMembers target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myLblNickname = null;
    target.myLblName = null;
    target.myLblDetails = null;
    target.myAmount = null;
    target.myDesc = null;

    super.unbind();
  }
}
