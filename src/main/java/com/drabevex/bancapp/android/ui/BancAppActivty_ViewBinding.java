/*
 * Fills the four bound view fields of BancAppActivty from a view tree and clears them again on
 * unbind. An instance holds its target only until the first unbind, after which a second unbind
 * throws.
 */
package com.drabevex.bancapp.android.ui;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class BancAppActivty_ViewBinding implements Unbinder {
  private BancAppActivty target;

  public BancAppActivty_ViewBinding(BancAppActivty target) {
    // With no explicit source, lookups start from the window's decor view, so the content view
    // must already be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  public BancAppActivty_ViewBinding(BancAppActivty target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field name when the id is missing; the two ViewGroup
    // lookups also check the view's type.
    target.myTopRim = Utils.findRequiredView(source, R.id.top_rim, "field 'myTopRim'");
    target.myBottomRim = Utils.findRequiredView(source, R.id.bottom_rim, "field 'myBottomRim'");
    target.myContent = Utils.findRequiredViewAsType(source, R.id.bancapp_flContent, "field 'myContent'", ViewGroup.class);
    target.myProgressBar = Utils.findRequiredViewAsType(source, R.id.bancapp_flProgress, "field 'myProgressBar'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    BancAppActivty target = this.target;
    // The target reference is dropped before its fields are nulled, so any later unbind fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myTopRim = null;
    target.myBottomRim = null;
    target.myContent = null;
    target.myProgressBar = null;
  }
}
