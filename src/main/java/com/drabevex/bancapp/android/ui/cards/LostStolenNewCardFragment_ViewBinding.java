/*
 * Binds the order control, the no-card control and the description label of
 * LostStolenNewCardFragment as TextViews, and nulls them on unbind. Each lookup throws
 * IllegalStateException naming the field if its view is missing or of another type.
 */
package com.drabevex.bancapp.android.ui.cards;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class LostStolenNewCardFragment_ViewBinding implements Unbinder {
  private LostStolenNewCardFragment target;

  public LostStolenNewCardFragment_ViewBinding(LostStolenNewCardFragment target, View source) {
    this.target = target;

    target.myOrderNewCard = Utils.findRequiredViewAsType(source, R.id.cardLost_order, "field 'myOrderNewCard'", TextView.class);
    target.myNoNewCard = Utils.findRequiredViewAsType(source, R.id.cardLost_nocard, "field 'myNoNewCard'", TextView.class);
    target.myOrderCardDesc = Utils.findRequiredViewAsType(source, R.id.cardLost_lblOrderCardDesc, "field 'myOrderCardDesc'", TextView.class);
  }

  @Override
  public void unbind() {
    LostStolenNewCardFragment target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myOrderNewCard = null;
    target.myNoNewCard = null;
    target.myOrderCardDesc = null;
  }
}
