/*
 * Fills the list row holder's title text field and its selection-mark image field from the row
 * view, and nulls them again on unbind. Because target is cleared on the first unbind, a second
 * call throws IllegalStateException.
 */
package com.drabevex.bancapp.android.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class CommonSelectorActivity$CommonSelectorAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CommonSelectorActivity.CommonSelectorAdapter.ViewHolder target;

  public CommonSelectorActivity$CommonSelectorAdapter$ViewHolder_ViewBinding(CommonSelectorActivity.CommonSelectorAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row layout or if the view has a different
    // type.
    target.choiceTitle = Utils.findRequiredViewAsType(source, R.id.csOptionTV, "field 'choiceTitle'", TextView.class);
    target.choiceSelected = Utils.findRequiredViewAsType(source, R.id.csOptionSelectedIV, "field 'choiceSelected'", ImageView.class);
  }

  @Override
  public void unbind() {
    CommonSelectorActivity.CommonSelectorAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.choiceTitle = null;
    target.choiceSelected = null;
  }
}
