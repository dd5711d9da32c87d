/*
 * Binds PinView's annotated fields to views found by id and wires click listeners that call its
 * handlers. It keeps each clicked view so unbind can detach it later. The constructor must run
 * after the layout has been inflated into the source, because every lookup is required. unbind
 * reverses all of this once only.
 */
package com.drabevex.bancapp.android.ui.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class PinView_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null here marks the bindings as released.
   */
  private PinView target;

  /**
   * These are held only so unbind can remove their listeners.
   */
  private View viewBtn0;
  private View viewBtn1;
  private View viewBtn2;
  private View viewBtn3;
  private View viewBtn4;
  private View viewBtn5;
  private View viewBtn6;
  private View viewBtn7;
  private View viewBtn8;
  private View viewBtn9;
  private View viewBtnDel;
  private View viewBtnOk;

  public PinView_ViewBinding(PinView target) {
    // The view itself serves as the search root for its inflated children.
    this(target, target);
  }

  public PinView_ViewBinding(final PinView target, View source) {
    this.target = target;

    View view;
    // A missing id makes findRequiredView throw, and this description names the field and method
    // in the message.
    view = Utils.findRequiredView(source, R.id.pinView_btnOK, "field 'myBtnOk' and method 'onOkClick'");
    // castView checks the widget type, so a wrong widget in the layout fails here rather than at
    // first use.
    target.myBtnOk = Utils.castView(view, R.id.pinView_btnOK, "field 'myBtnOk'", Button.class);
    viewBtnOk = view;
    // DebouncingOnClickListener ignores clicks on any debounced view until a posted reset runs, so
    // a fast double tap reaches onOkClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClick(p0);
      }
    });
    target.myTxbPin = Utils.findRequiredViewAsType(source, R.id.pinView_txbPin, "field 'myTxbPin'", EditText.class);
    target.myLblPinAdvice = Utils.findRequiredViewAsType(source, R.id.pinView_lblPinSetAdivce, "field 'myLblPinAdvice'", TextView.class);
    // Every digit button forwards to the same btnClick, which tells the digits apart by the view's
    // tag.
    view = Utils.findRequiredView(source, R.id.pinView_btn0, "method 'btnClick'");
    viewBtn0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pinView_btn1, "method 'btnClick'");
    viewBtn1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pinView_btn2, "method 'btnClick'");
    viewBtn2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pinView_btn3, "method 'btnClick'");
    viewBtn3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pinView_btn4, "method 'btnClick'");
    viewBtn4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pinView_btn5, "method 'btnClick'");
    viewBtn5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pinView_btn6, "method 'btnClick'");
    viewBtn6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pinView_btn7, "method 'btnClick'");
    viewBtn7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pinView_btn8, "method 'btnClick'");
    viewBtn8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pinView_btn9, "method 'btnClick'");
    viewBtn9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    // Delete is wired the same way as the digits but calls onDelClick.
    view = Utils.findRequiredView(source, R.id.pinView_btnDel, "method 'onDelClick'");
    viewBtnDel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDelClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PinView target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // PinView must not use its bound widgets after this point, because these fields are now null.
    target.myBtnOk = null;
    target.myTxbPin = null;
    target.myLblPinAdvice = null;

    // Removing the listeners means the views no longer hold references back to PinView.
    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
    viewBtn0.setOnClickListener(null);
    viewBtn0 = null;
    viewBtn1.setOnClickListener(null);
    viewBtn1 = null;
    viewBtn2.setOnClickListener(null);
    viewBtn2 = null;
    viewBtn3.setOnClickListener(null);
    viewBtn3 = null;
    viewBtn4.setOnClickListener(null);
    viewBtn4 = null;
    viewBtn5.setOnClickListener(null);
    viewBtn5 = null;
    viewBtn6.setOnClickListener(null);
    viewBtn6 = null;
    viewBtn7.setOnClickListener(null);
    viewBtn7 = null;
    viewBtn8.setOnClickListener(null);
    viewBtn8 = null;
    viewBtn9.setOnClickListener(null);
    viewBtn9 = null;
    viewBtnDel.setOnClickListener(null);
    viewBtnDel = null;
  }
}
