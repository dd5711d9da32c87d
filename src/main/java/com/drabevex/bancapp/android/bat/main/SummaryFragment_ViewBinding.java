/*
 * Binds the fragment's list view and progress bar from its root view and clears both on unbind.
 * Each lookup is required, so a layout without one of these ids fails at bind time. A second
 * unbind throws because the target was already released.
 */
package com.drabevex.bancapp.android.bat.main;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class SummaryFragment_ViewBinding implements Unbinder {
  private SummaryFragment target;

  public SummaryFragment_ViewBinding(SummaryFragment target, View source) {
    this.target = target;

    target.summaryListView = Utils.findRequiredViewAsType(source, R.id.summaryListView, "field 'summaryListView'", ListView.class);
    target.summaryProgressBar = Utils.findRequiredViewAsType(source, R.id.summaryProgressBar, "field 'summaryProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SummaryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.summaryListView = null;
    target.summaryProgressBar = null;
  }
}
