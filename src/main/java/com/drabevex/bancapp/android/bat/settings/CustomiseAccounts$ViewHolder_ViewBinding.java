/*
 * Fills a row holder's grabber, label and account-number fields from the inflated row view, and
 * sets them back to null on unbind. A second unbind throws because target is cleared first.
 */
package com.drabevex.bancapp.android.bat.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class CustomiseAccounts$ViewHolder_ViewBinding implements Unbinder {
  private CustomiseAccounts.ViewHolder target;

  public CustomiseAccounts$ViewHolder_ViewBinding(CustomiseAccounts.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the row layout lacks a view with this id or it has another
    // type, so the row layout must contain all three views.
    target.imgGrabber = Utils.findRequiredViewAsType(source, R.id.customiseAccountItem_imgGrabber, "field 'imgGrabber'", ImageView.class);
    target.lblLabel = Utils.findRequiredViewAsType(source, R.id.customiseAccountItem_lblLabel, "field 'lblLabel'", TextView.class);
    target.lblAccountNumber = Utils.findRequiredViewAsType(source, R.id.customiseAccountItem_lblNumber, "field 'lblAccountNumber'", TextView.class);
  }

  @Override
  public void unbind() {
    CustomiseAccounts.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgGrabber = null;
    target.lblLabel = null;
    target.lblAccountNumber = null;
  }
}
