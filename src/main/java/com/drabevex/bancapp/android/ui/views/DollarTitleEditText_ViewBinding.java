/*
 * Binds DollarTitleEditText's label and amount fields to views found by id in a source view, which
 * defaults to the target itself. Both lookups are required, so a missing view makes binding fail.
 * unbind nulls the fields and the stored target; a second call throws because the target is
 * already cleared.
 */
package com.drabevex.bancapp.android.ui.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class DollarTitleEditText_ViewBinding implements Unbinder {
  private DollarTitleEditText target;

  @UiThread
  public DollarTitleEditText_ViewBinding(DollarTitleEditText target) {
    this(target, target);
  }

  @UiThread
  public DollarTitleEditText_ViewBinding(DollarTitleEditText target, View source) {
    this.target = target;

    target.mylblTitle = Utils.findRequiredViewAsType(source, R.id.titleEditText_lbltitle, "field 'mylblTitle'", TextView.class);
    target.myTxbContent = Utils.findRequiredViewAsType(source, R.id.titleEditText_txbDesc, "field 'myTxbContent'", DollarEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DollarTitleEditText target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mylblTitle = null;
    target.myTxbContent = null;
  }
}
