/*
 * Looks up the search EditText of a SearchAddOnFragment in an inflated view, stores it in the
 * fragment's field, and later clears that field on unbind, so unbind must come after the
 * constructor.
 */
package com.drabevex.bancapp.android.ui.searches;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class SearchAddOnFragment_ViewBinding implements Unbinder {
  private SearchAddOnFragment target;

  public SearchAddOnFragment_ViewBinding(SearchAddOnFragment target, View source) {
    this.target = target;

    target.myTxbSearchText = Utils.findRequiredViewAsType(source, R.id.searchAddon_txbSearch, "field 'myTxbSearchText'", EditText.class);
  }

  @Override
  public void unbind() {
    SearchAddOnFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any second unbind call fail at the check above.
    this.target = null;

    target.myTxbSearchText = null;
  }
}
