/*
 * Looks up TitleEditText's title label and content field by id, assigns them to its fields, and
 * clears them again on unbind. Both lookups are required, so both ids must exist in the inflated
 * layout.
 */
package com.drabevex.bancapp.android.ui.views;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class TitleEditText_ViewBinding implements Unbinder {
  private TitleEditText target;

  public TitleEditText_ViewBinding(TitleEditText target) {
    this(target, target);
  }

  public TitleEditText_ViewBinding(TitleEditText target, View source) {
    this.target = target;

    target.mylblTitle = Utils.findRequiredViewAsType(source, R.id.titleEditText_lbltitle, "field 'mylblTitle'", TextView.class);
    target.myTxbContent = Utils.findRequiredViewAsType(source, R.id.titleEditText_txbDesc, "field 'myTxbContent'", EditText.class);
  }

  @Override
  public void unbind() {
    TitleEditText target = this.target;
    // Unbinding twice throws, and the fields are nulled only on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mylblTitle = null;
    target.myTxbContent = null;
  }
}
