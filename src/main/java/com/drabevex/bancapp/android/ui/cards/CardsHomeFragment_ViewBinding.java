/*
 * Sets CardsHomeFragment's view pager field from a view and clears it again. The constructor looks
 * the view up by id and requires it to be a NonSwipeableViewPager. unbind nulls the field and the
 * stored target, so a second call throws IllegalStateException.
 */
package com.drabevex.bancapp.android.ui.cards;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.views.NonSwipeableViewPager;

public class CardsHomeFragment_ViewBinding implements Unbinder {
  private CardsHomeFragment target;

  public CardsHomeFragment_ViewBinding(CardsHomeFragment target, View source) {
    this.target = target;

    target.myViewPager = Utils.findRequiredViewAsType(source, R.id.cards_viewpager, "field 'myViewPager'", NonSwipeableViewPager.class);
  }

  @Override
  public void unbind() {
    CardsHomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myViewPager = null;
  }
}
