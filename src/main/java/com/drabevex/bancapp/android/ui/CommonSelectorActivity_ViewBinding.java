/*
 * Binds the selector activity's sub-heading text, empty-list text and RecyclerView fields on top
 * of the base activity binding set up by the superclass constructor. The one-argument constructor
 * uses the window's decor view as the source. unbind nulls these three fields and then calls
 * super.unbind so that the base bindings are released too. A second unbind throws
 * IllegalStateException.
 */
package com.drabevex.bancapp.android.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class CommonSelectorActivity_ViewBinding extends BancAppActivty_ViewBinding {
  private CommonSelectorActivity target;

  public CommonSelectorActivity_ViewBinding(CommonSelectorActivity target) {
    // The decor view is the root of the whole window, so lookups cover every view set by
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public CommonSelectorActivity_ViewBinding(CommonSelectorActivity target, View source) {
    super(target, source);

    this.target = target;

    target.subHeader = Utils.findRequiredViewAsType(source, R.id.commonSelectorSubHeaderTV, "field 'subHeader'", TextView.class);
    target.choiceListEmpty = Utils.findRequiredViewAsType(source, R.id.commonSelectorListEmptyTV, "field 'choiceListEmpty'", TextView.class);
    target.selectorList = Utils.findRequiredViewAsType(source, R.id.commonSelectorListRV, "field 'selectorList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CommonSelectorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subHeader = null;
    target.choiceListEmpty = null;
    target.selectorList = null;

    // The parent's unbind runs after this class has cleared its own three fields.
    super.unbind();
  }
}
