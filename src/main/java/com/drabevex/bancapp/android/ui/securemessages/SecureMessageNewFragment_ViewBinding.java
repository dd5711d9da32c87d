/*
 * Puts the five views of the new-message layout into SecureMessageNewFragment's fields and clears
 * them again. Each lookup is required, so a missing id or a wrong view type fails while binding.
 * unbind nulls the fields, which is why the fragment's send listener checks newSMSubjectET for
 * null.
 */
package com.drabevex.bancapp.android.ui.securemessages;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.views.TitleSelectorView;

public class SecureMessageNewFragment_ViewBinding implements Unbinder {
  private SecureMessageNewFragment target;

  public SecureMessageNewFragment_ViewBinding(SecureMessageNewFragment target, View source) {
    this.target = target;

    target.newSMMainFL = Utils.findRequiredViewAsType(source, R.id.newSMMainFL, "field 'newSMMainFL'", FrameLayout.class);
    target.categorySelector = Utils.findRequiredViewAsType(source, R.id.newSMCategoryTSV, "field 'categorySelector'", TitleSelectorView.class);
    target.relatesToSelector = Utils.findRequiredViewAsType(source, R.id.newSMRelatesToTSV, "field 'relatesToSelector'", TitleSelectorView.class);
    target.newSMSubjectET = Utils.findRequiredViewAsType(source, R.id.newSMSubjectET, "field 'newSMSubjectET'", EditText.class);
    target.newSMBodyET = Utils.findRequiredViewAsType(source, R.id.newSMBodyET, "field 'newSMBodyET'", EditText.class);
  }

  @Override
  public void unbind() {
    SecureMessageNewFragment target = this.target;
    // A second unbind call finds target already null and throws instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.newSMMainFL = null;
    target.categorySelector = null;
    target.relatesToSelector = null;
    target.newSMSubjectET = null;
    target.newSMBodyET = null;
  }
}
