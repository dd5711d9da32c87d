/*
 * Connects the challenge screen's views to the activity. The OK button is looked up, cast and
 * stored in the activity's field, and the OK and Cancel buttons get debouncing click listeners
 * that forward to onOKClick and onCancelClick. Both clicked views are kept so that unbind can
 * remove their listeners later. Unbind may run only once, and afterwards the activity's button
 * field is null.
 */
package com.drabevex.bancapp.android.bat.settings;

import android.view.View;
import android.widget.Button;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.BancAppActivty_ViewBinding;

public class ChallengesActivity_ViewBinding extends BancAppActivty_ViewBinding {
  private ChallengesActivity target;

  private View view2131296494;
  private View view2131296493;

  public ChallengesActivity_ViewBinding(ChallengesActivity target) {
    // Uses the window's decor view as the root for every view lookup.
    this(target, target.getWindow().getDecorView());
  }

  public ChallengesActivity_ViewBinding(final ChallengesActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.challenges_btnOK, "field 'myOKButton' and method 'onOKClick'");
    target.myOKButton = Utils.castView(view, R.id.challenges_btnOK, "field 'myOKButton'", Button.class);
    view2131296494 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOKClick(p0);
      }
    });
    // Cancel has no field, only a handler, so only its view is kept for unbinding.
    view = Utils.findRequiredView(source, R.id.challenges_btnCancel, "method 'onCancelClick'");
    view2131296493 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ChallengesActivity target = this.target;
    // Target is cleared on the first call, so a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myOKButton = null;

    // Listeners are removed so that a tap after unbinding can no longer reach onOKClick or
    // onCancelClick on a released activity.
    view2131296494.setOnClickListener(null);
    view2131296494 = null;
    view2131296493.setOnClickListener(null);
    view2131296493 = null;

    super.unbind();
  }
}
