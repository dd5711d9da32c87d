/*
 * Wires SavingsGoal to its layout. It fills the five view fields, sends clicks on the add-funds,
 * reset and edit buttons to their handlers, and undoes all of this in unbind.
 */
package com.drabevex.bancapp.android.bat.settings;

import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.BancAppActivty_ViewBinding;

public class SavingsGoal_ViewBinding extends BancAppActivty_ViewBinding {
  private SavingsGoal target;

  private View addFundsView;

  private View resetView;

  private View editView;

  public SavingsGoal_ViewBinding(SavingsGoal target) {
    // Uses the window's decor view as the root for every view lookup.
    this(target, target.getWindow().getDecorView());
  }

  public SavingsGoal_ViewBinding(final SavingsGoal target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each lookup fails with an exception if the id is missing or the view has another type.
    target.goalGV = Utils.findRequiredViewAsType(source, R.id.goal_gridImage, "field 'goalGV'", GridView.class);
    target.goalPB = Utils.findRequiredViewAsType(source, R.id.goal_prgProgress, "field 'goalPB'", ProgressBar.class);
    target.savingForTV = Utils.findRequiredViewAsType(source, R.id.goal_lblSavingFor, "field 'savingForTV'", TextView.class);
    target.goalAmountTV = Utils.findRequiredViewAsType(source, R.id.goal_prgAmount, "field 'goalAmountTV'", TextView.class);
    // The add-funds button is both a field and a click target, so it is found once as a View and
    // then cast.
    view = Utils.findRequiredView(source, R.id.goal_btnAddFunds, "field 'goalAddFundsTV' and method 'onAddFundsClick'");
    target.goalAddFundsTV = Utils.castView(view, R.id.goal_btnAddFunds, "field 'goalAddFundsTV'", TextView.class);
    addFundsView = view;
    // The debouncing listener ignores clicks that come in quick succession, so a double tap does
    // not start two transfers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddFundsClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.goal_btnReset, "method 'onResetClick'");
    resetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.goal_btnEdit, "method 'onEditClick'");
    editView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SavingsGoal target = this.target;
    // A second unbind throws instead of clearing the bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.goalGV = null;
    target.goalPB = null;
    target.savingForTV = null;
    target.goalAmountTV = null;
    target.goalAddFundsTV = null;

    // Listeners are removed so that the views no longer reach the activity after unbinding.
    addFundsView.setOnClickListener(null);
    addFundsView = null;
    resetView.setOnClickListener(null);
    resetView = null;
    editView.setOnClickListener(null);
    editView = null;

    super.unbind();
  }
}
