/*
 * Connects CardsHomePageFragment's view fields to views in its inflated layout, and releases them
 * again. The constructor looks up each view id under the source view and assigns the result to a
 * fragment field. Each lookup throws IllegalStateException naming the field if the view is
 * missing, or if it is not of the requested type. unbind nulls those same fields and the stored
 * target, so each binding can be unbound only once.
 */
package com.drabevex.bancapp.android.ui.cards;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.views.BankCardView;

public class CardsHomePageFragment_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; null marks the binding as cleared.
   */
  private CardsHomePageFragment target;

  public CardsHomePageFragment_ViewBinding(CardsHomePageFragment target, View source) {
    this.target = target;

    target.myCardView = Utils.findRequiredViewAsType(source, R.id.cardDetails_card, "field 'myCardView'", BankCardView.class);
    // The arrow views and the tiles holder are bound as plain View, so no type check is made on
    // them.
    target.myBackArrow = Utils.findRequiredView(source, R.id.cardDetails_back, "field 'myBackArrow'");
    target.myForwardArrow = Utils.findRequiredView(source, R.id.cardDetails_forward, "field 'myForwardArrow'");
    target.myLblName = Utils.findRequiredViewAsType(source, R.id.cardDetails_lblActName, "field 'myLblName'", TextView.class);
    target.myContactNymbers = Utils.findRequiredViewAsType(source, R.id.lock_contact_desc, "field 'myContactNymbers'", TextView.class);
    target.myLblAvailable = Utils.findRequiredViewAsType(source, R.id.cardDetails_lblActAvailable, "field 'myLblAvailable'", TextView.class);
    target.myLblCurrent = Utils.findRequiredViewAsType(source, R.id.cardDetails_lblActCurrent, "field 'myLblCurrent'", TextView.class);
    target.myLblLock = Utils.findRequiredViewAsType(source, R.id.cardsLock_lblLockText, "field 'myLblLock'", TextView.class);
    target.myVgDetails = Utils.findRequiredViewAsType(source, R.id.cardDetails_vgDetails, "field 'myVgDetails'", ViewGroup.class);
    target.myPrgProgress = Utils.findRequiredViewAsType(source, R.id.cardDetails_prgProgress, "field 'myPrgProgress'", ProgressBar.class);
    target.myVgLockCard = Utils.findRequiredViewAsType(source, R.id.cardsHome_vgLockCard, "field 'myVgLockCard'", ViewGroup.class);
    target.myVgLockCardContact = Utils.findRequiredViewAsType(source, R.id.cardsHome_vgContact, "field 'myVgLockCardContact'", ViewGroup.class);
    target.mySwitchLockCard = Utils.findRequiredViewAsType(source, R.id.cardsLock_switch, "field 'mySwitchLockCard'", SwitchCompat.class);
    target.myTilesFragmentHolder = Utils.findRequiredView(source, R.id.cardsHome_options, "field 'myTilesFragmentHolder'");
  }

  @Override
  public void unbind() {
    CardsHomePageFragment target = this.target;
    // Guards against a second unbind, since the first one nulls target before clearing the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field lets the fragment drop its references to the old view hierarchy.
    target.myCardView = null;
    target.myBackArrow = null;
    target.myForwardArrow = null;
    target.myLblName = null;
    target.myContactNymbers = null;
    target.myLblAvailable = null;
    target.myLblCurrent = null;
    target.myLblLock = null;
    target.myVgDetails = null;
    target.myPrgProgress = null;
    target.myVgLockCard = null;
    target.myVgLockCardContact = null;
    target.mySwitchLockCard = null;
    target.myTilesFragmentHolder = null;
  }
}
