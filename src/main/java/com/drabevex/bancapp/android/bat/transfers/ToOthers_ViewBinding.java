/*
 * Connects a ToOthers screen's fields to the views in its layout. The constructor runs the
 * parent's lookups first, then looks up each view by id, casts it to its field's type and puts a
 * click handler on the transfer type selector. unbind() undoes this in reverse: it clears this
 * class's fields and listener, then calls the parent last. A binding serves one target, and
 * calling unbind twice throws.
 */
package com.drabevex.bancapp.android.bat.transfers;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.views.DollarTitleEditText;
import com.drabevex.bancapp.android.ui.views.TitleEditText;
import com.drabevex.bancapp.android.ui.views.TransferTypeSelectorView;

/**
 * Binds the pay anyone form on top of the bindings made by the parent class, and routes clicks on
 * the transfer type row to the activity. Each lookup throws if its view is missing or has the
 * wrong type.
 */
public class ToOthers_ViewBinding extends AbstractTransferActivity_ViewBinding {
  /**
   * Non-null from construction until unbind, which uses null here to detect a repeated call.
   */
  private ToOthers target;

  /**
   * Kept so unbind can take the click listener off the same view after the target's field has been
   * cleared.
   */
  private View viewTransferType;

  public ToOthers_ViewBinding(ToOthers target) {
    // Binds against the activity's whole window, so the content view must already be set or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public ToOthers_ViewBinding(final ToOthers target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.myLblNickname = Utils.findRequiredViewAsType(source, R.id.selectedPayee_lblNickname, "field 'myLblNickname'", TextView.class);
    target.myLblName = Utils.findRequiredViewAsType(source, R.id.selectedPayee_lblName, "field 'myLblName'", TextView.class);
    target.myLblDetails = Utils.findRequiredViewAsType(source, R.id.selectedPayee_lblDetails, "field 'myLblDetails'", TextView.class);
    target.myAmount = Utils.findRequiredViewAsType(source, R.id.toOthers_txbAmount, "field 'myAmount'", DollarTitleEditText.class);
    target.myYourReference = Utils.findRequiredViewAsType(source, R.id.toOthers_txbYourReference, "field 'myYourReference'", TitleEditText.class);
    target.myPayeeReference = Utils.findRequiredViewAsType(source, R.id.toOthers_txbPayeeReference, "field 'myPayeeReference'", TitleEditText.class);
    target.myMessage = Utils.findRequiredViewAsType(source, R.id.toOthers_txbMessage, "field 'myMessage'", TitleEditText.class);
    // Looked up as a plain View first because one view serves both the field and the click
    // handler, and the description names both for the missing-view error.
    view = Utils.findRequiredView(source, R.id.toOthers_transferType, "field 'myTransferType' and method 'onTransferTypeClick'");
    target.myTransferType = Utils.castView(view, R.id.toOthers_transferType, "field 'myTransferType'", TransferTypeSelectorView.class);
    viewTransferType = view;
    // The debouncing listener drops repeated clicks that arrive together, so a double tap calls
    // onTransferTypeClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTransferTypeClick();
      }
    });
  }

  @Override
  public void unbind() {
    ToOthers target = this.target;
    // The first unbind nulls the target, so any later call stops here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myLblNickname = null;
    target.myLblName = null;
    target.myLblDetails = null;
    target.myAmount = null;
    target.myYourReference = null;
    target.myPayeeReference = null;
    target.myMessage = null;
    target.myTransferType = null;

    // Removing the listener also drops its hold on the target, so the view can no longer call
    // onTransferTypeClick.
    viewTransferType.setOnClickListener(null);
    viewTransferType = null;

    // Parent bindings are cleared last, the reverse of the constructor's order.
    super.unbind();
  }
}
