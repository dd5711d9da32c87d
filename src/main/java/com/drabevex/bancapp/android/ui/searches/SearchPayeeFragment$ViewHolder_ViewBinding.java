/*
 * Wires a SearchPayeeFragment.ViewHolder to the views of one row. The constructor looks up each
 * required child of the given row by id and stores it in the holder's matching field as a TextView
 * or ImageView. unbind later clears those fields and the stored target.
 */
package com.drabevex.bancapp.android.ui.searches;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class SearchPayeeFragment$ViewHolder_ViewBinding implements Unbinder {
  private SearchPayeeFragment.ViewHolder target;

  /**
   * Every lookup is required: Utils.findRequiredViewAsType fails, naming the quoted field, when
   * the id is missing from the row or has a different view type.
   */
  public SearchPayeeFragment$ViewHolder_ViewBinding(SearchPayeeFragment.ViewHolder target,
      View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.itemBiller_lblName, "field 'name'", TextView.class);
    target.nickName = Utils.findRequiredViewAsType(source, R.id.itemBiller_lblNickName, "field 'nickName'", TextView.class);
    target.refNo = Utils.findRequiredViewAsType(source, R.id.itemBiller_lblNumber, "field 'refNo'", TextView.class);
    target.extra = Utils.findRequiredViewAsType(source, R.id.itemBiller_lblExtra, "field 'extra'", TextView.class);
    target.overflow = Utils.findRequiredViewAsType(source, R.id.itemBiller_overflow, "field 'overflow'", ImageView.class);
  }

  @Override
  public void unbind() {
    SearchPayeeFragment.ViewHolder target = this.target;
    // unbind works once only; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.nickName = null;
    target.refNo = null;
    target.extra = null;
    target.overflow = null;
  }
}
