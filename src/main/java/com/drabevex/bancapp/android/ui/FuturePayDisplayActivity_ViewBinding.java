/*
 * Binds the activity's main container after the parent binding has bound its own fields, and on
 * unbind clears that field before handing on to the parent's unbind.
 */
package com.drabevex.bancapp.android.ui;

import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class FuturePayDisplayActivity_ViewBinding extends BancAppActivty_ViewBinding {
  private FuturePayDisplayActivity target;

  public FuturePayDisplayActivity_ViewBinding(FuturePayDisplayActivity target) {
    // With no source given, lookups start from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public FuturePayDisplayActivity_ViewBinding(FuturePayDisplayActivity target, View source) {
    super(target, source);

    this.target = target;

    target.myMainViewGroup = Utils.findRequiredViewAsType(source, R.id.futurePayDisplay_frameMain, "field 'myMainViewGroup'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    FuturePayDisplayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a second unbind throws instead of running the parent's unbind again.
    this.target = null;

    target.myMainViewGroup = null;

    super.unbind();
  }
}
