/*
 * Binds EnterPinFrag's three view fields to views in its layout and clears them again. The
 * constructor looks each id up in the source view and fails if a view is missing or of another
 * type; unbind nulls the fields and may run only once per binding.
 */
package com.drabevex.bancapp.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.views.PinView;

public class EnterPinFrag_ViewBinding implements Unbinder {
  private EnterPinFrag target;

  public EnterPinFrag_ViewBinding(EnterPinFrag target, View source) {
    this.target = target;

    target.myVGBackground = Utils.findRequiredViewAsType(source, R.id.enterPin_rlBackground, "field 'myVGBackground'", ViewGroup.class);
    target.myHeaderText = Utils.findRequiredViewAsType(source, R.id.enterPin_lblHeader, "field 'myHeaderText'", TextView.class);
    target.myPinView = Utils.findRequiredViewAsType(source, R.id.enterPin_pinView, "field 'myPinView'", PinView.class);
  }

  @Override
  public void unbind() {
    EnterPinFrag target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myVGBackground = null;
    target.myHeaderText = null;
    target.myPinView = null;
  }
}
