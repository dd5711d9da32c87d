/*
 * Binds FrequencyFragment's list and empty-label fields to views looked up by ID in the inflated
 * layout and sets them back to null on unbind. The lookups are required ones, so a missing ID or
 * wrong view type fails at bind time.
 */
package com.drabevex.bancapp.android.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class FrequencyFragment_ViewBinding implements Unbinder {
  private FrequencyFragment target;

  public FrequencyFragment_ViewBinding(FrequencyFragment target, View source) {
    this.target = target;

    target.myListView = Utils.findRequiredViewAsType(source, R.id.selectFreq_lsvList, "field 'myListView'", ListView.class);
    target.myNoFrequenciesFound = Utils.findRequiredViewAsType(source, R.id.selectFreq_lblNoFreq, "field 'myNoFrequenciesFound'", TextView.class);
  }

  @Override
  public void unbind() {
    FrequencyFragment target = this.target;
    // Unbinding twice throws; the target is cleared first so a second call is detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myListView = null;
    target.myNoFrequenciesFound = null;
  }
}
