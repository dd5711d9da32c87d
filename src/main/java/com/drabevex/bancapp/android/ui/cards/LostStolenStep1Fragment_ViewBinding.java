/*
 * Binds the lost and stolen labels of LostStolenStep1Fragment as TextViews, and nulls them on
 * unbind; a missing view fails with IllegalStateException naming the field.
 */
package com.drabevex.bancapp.android.ui.cards;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class LostStolenStep1Fragment_ViewBinding implements Unbinder {
  private LostStolenStep1Fragment target;

  public LostStolenStep1Fragment_ViewBinding(LostStolenStep1Fragment target, View source) {
    this.target = target;

    target.myLblLost = Utils.findRequiredViewAsType(source, R.id.cardLost_lblLost, "field 'myLblLost'", TextView.class);
    target.myLblStolen = Utils.findRequiredViewAsType(source, R.id.cardLost_lblStolen, "field 'myLblStolen'", TextView.class);
  }

  @Override
  public void unbind() {
    LostStolenStep1Fragment target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myLblLost = null;
    target.myLblStolen = null;
  }
}
