/*
 * Extends the parent binding. The super constructor binds title, content and icon from the same
 * source, then this class binds the disclaimer and the logo. unbind clears the two subclass fields
 * before handing over to the parent, and throws on a second call, as the parent does.
 */
package com.drabevex.bancapp.android.ui.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class TransferTypeSelectorView_ViewBinding extends TitleSelectorView_ViewBinding {
  private TransferTypeSelectorView target;

  @UiThread
  public TransferTypeSelectorView_ViewBinding(TransferTypeSelectorView target) {
    this(target, target);
  }

  @UiThread
  public TransferTypeSelectorView_ViewBinding(TransferTypeSelectorView target, View source) {
    super(target, source);

    this.target = target;

    // Both ids must exist in the layout with these types, or the lookup throws and names the
    // field.
    target.disclaimer = Utils.findRequiredViewAsType(source, R.id.disclaimerTV, "field 'disclaimer'", TextView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.logoIV, "field 'logo'", ImageView.class);
  }

  @Override
  public void unbind() {
    TransferTypeSelectorView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // This reference is separate from the parent's; super.unbind clears that one and nulls title,
    // content and icon.
    this.target = null;

    target.disclaimer = null;
    target.logo = null;

    super.unbind();
  }
}
