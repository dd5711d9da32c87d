/*
 * Binds an ItemTitleDesc's title, description and arrow views to its fields by finding their ids
 * in a source view, and clears those fields on unbind. The one-argument constructor uses the
 * target itself as the source, since the component inflates its layout into itself.
 */
package com.drabevex.bancapp.android.ui.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class ItemTitleDesc_ViewBinding implements Unbinder {
  private ItemTitleDesc target;

  @UiThread
  public ItemTitleDesc_ViewBinding(ItemTitleDesc target) {
    this(target, target);
  }

  @UiThread
  public ItemTitleDesc_ViewBinding(ItemTitleDesc target, View source) {
    this.target = target;

    target.myLblTitle = Utils.findRequiredViewAsType(source, R.id.itemTitleDesc_lblTitle, "field 'myLblTitle'", TextView.class);
    target.myLblDesc = Utils.findRequiredViewAsType(source, R.id.itemTitleDesc_lblDesc, "field 'myLblDesc'", TextView.class);
    target.myImgArrow = Utils.findRequiredViewAsType(source, R.id.itemTitleDesc_imgArrow, "field 'myImgArrow'", ImageView.class);
  }

  @Override
  public void unbind() {
    ItemTitleDesc target = this.target;
    // A second unbind call throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myLblTitle = null;
    target.myLblDesc = null;
    target.myImgArrow = null;
  }
}
