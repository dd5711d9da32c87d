/*
 * Binds ManagePayIDsActivity's list, progress bar and empty-text views from the source view, after
 * the base class binds its own views. These lookups are optional, so a field is left null when the
 * layout lacks that id; onResume's null check on payIDListRV covers that case. unbind clears the
 * three fields, throws if called twice, then lets the base class clear its own fields.
 */
package com.drabevex.bancapp.android.ui.npp;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.BancAppActivty_ViewBinding;

public class ManagePayIDsActivity_ViewBinding extends BancAppActivty_ViewBinding {
  private ManagePayIDsActivity target;

  @UiThread
  public ManagePayIDsActivity_ViewBinding(ManagePayIDsActivity target) {
    // Without an explicit view, the whole window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ManagePayIDsActivity_ViewBinding(ManagePayIDsActivity target, View source) {
    super(target, source);

    this.target = target;

    target.payIDListRV = Utils.findOptionalViewAsType(source, R.id.payIDListRV, "field 'payIDListRV'", RecyclerView.class);
    target.progressBar = Utils.findOptionalViewAsType(source, R.id.payIDProgressBar, "field 'progressBar'", ProgressBar.class);
    target.payIDListEmpty = Utils.findOptionalViewAsType(source, R.id.payIDListEmptyTV, "field 'payIDListEmpty'", TextView.class);
  }

  @Override
  public void unbind() {
    ManagePayIDsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.payIDListRV = null;
    target.progressBar = null;
    target.payIDListEmpty = null;

    super.unbind();
  }
}
