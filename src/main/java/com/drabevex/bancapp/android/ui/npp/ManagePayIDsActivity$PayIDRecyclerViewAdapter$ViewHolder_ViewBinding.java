/*
 * Wires a PayID list row's three text views into its ViewHolder and clears them again. The
 * constructor looks up each view by id in the row's inflated view, and it fails at once if a view
 * is missing or has the wrong type. After unbind the holder's view fields are null.
 */
package com.drabevex.bancapp.android.ui.npp;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class ManagePayIDsActivity$PayIDRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ManagePayIDsActivity.PayIDRecyclerViewAdapter.ViewHolder target;

  @UiThread
  public ManagePayIDsActivity$PayIDRecyclerViewAdapter$ViewHolder_ViewBinding(ManagePayIDsActivity.PayIDRecyclerViewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.payIDValue = Utils.findRequiredViewAsType(source, R.id.itemPayIDValueTV, "field 'payIDValue'", TextView.class);
    target.payIDAccountNumber = Utils.findRequiredViewAsType(source, R.id.itemPayIDAccountNumberTV, "field 'payIDAccountNumber'", TextView.class);
    target.itemPayIDStatusTV = Utils.findRequiredViewAsType(source, R.id.itemPayIDStatusTV, "field 'itemPayIDStatusTV'", TextView.class);
  }

  @Override
  public void unbind() {
    ManagePayIDsActivity.PayIDRecyclerViewAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already nulled and throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.payIDValue = null;
    target.payIDAccountNumber = null;
    target.itemPayIDStatusTV = null;
  }
}
