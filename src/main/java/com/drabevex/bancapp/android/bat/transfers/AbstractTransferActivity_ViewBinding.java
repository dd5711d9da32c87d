/*
 * Binds AbstractTransferActivity's OK, Cancel and "when" views by id and routes their clicks to
 * onOkClick, onCancelClick and onWhenClick. unbind undoes all of it.
 */
package com.drabevex.bancapp.android.bat.transfers;

import android.view.View;
import android.widget.Button;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.BancAppActivty_ViewBinding;
import com.drabevex.bancapp.android.ui.views.ItemTitleDesc;

public class AbstractTransferActivity_ViewBinding extends BancAppActivty_ViewBinding {
  private AbstractTransferActivity target;

  /**
   * Each bound view is kept so unbind can detach its listener.
   */
  private View view2131296431;

  private View view2131296430;

  private View view2131297193;

  public AbstractTransferActivity_ViewBinding(AbstractTransferActivity target) {
    // Uses the window's decor view as the root to search for the views.
    this(target, target.getWindow().getDecorView());
  }

  public AbstractTransferActivity_ViewBinding(final AbstractTransferActivity target, View
      source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView fails with the given description when the id is missing from the view tree.
    view = Utils.findRequiredView(source, R.id.btmBtns_btnOk, "field 'myBtnOk' and method " +
        "'onOkClick'");
    target.myBtnOk = Utils.castView(view, R.id.btmBtns_btnOk, "field 'myBtnOk'", Button.class);
    view2131296431 = view;
    // DebouncingOnClickListener forwards a click to the activity through doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btmBtns_btnCancel, "field 'myBtnCancel' and " +
        "method 'onCancelClick'");
    target.myBtnCancel = Utils.castView(view, R.id.btmBtns_btnCancel, "field 'myBtnCancel'",
        Button.class);
    view2131296430 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.transfers_lblWhen, "field 'myWhen' and method " +
        "'onWhenClick'");
    target.myWhen = Utils.castView(view, R.id.transfers_lblWhen, "field 'myWhen'",
        ItemTitleDesc.class);
    view2131297193 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onWhenClick();
      }
    });
  }

  @Override
  public void unbind() {
    AbstractTransferActivity target = this.target;
    // A second unbind throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myBtnOk = null;
    target.myBtnCancel = null;
    target.myWhen = null;

    // Listeners are removed so the views no longer reference the activity.
    view2131296431.setOnClickListener(null);
    view2131296431 = null;
    view2131296430.setOnClickListener(null);
    view2131296430 = null;
    view2131297193.setOnClickListener(null);
    view2131297193 = null;

    super.unbind();
  }
}
