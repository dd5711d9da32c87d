/*
 * Binds HomeActivity's grid and toolbar fields to views in its layout, on top of the bindings the
 * superclass binder makes. The one-argument constructor searches the window's decor view. unbind
 * clears this class's fields before handing off to the superclass, and throws
 * IllegalStateException if called twice.
 */
package com.drabevex.bancapp.android.ui;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.widget.HomeGridLayout;

public class HomeActivity_ViewBinding extends BancAppActivty_ViewBinding {
  private HomeActivity target;

  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    super(target, source);

    this.target = target;

    target.myGrid = Utils.findRequiredViewAsType(source, R.id.home_grid, "field 'myGrid'", HomeGridLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.bancapp_toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myGrid = null;
    target.toolbar = null;

    super.unbind();
  }
}
