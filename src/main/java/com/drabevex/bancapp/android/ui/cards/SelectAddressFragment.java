/*
 * Lets the user confirm the delivery address for a replacement card as one wizard step. Arguments
 * carry the addresses, a fee format resource and amount, an optional title and a reason.
 * onCreateView fills the labels and a list of addresses followed by two footers, "yes" first and
 * then "not". A tap on the yes footer returns the first address. A tap on the not footer opens a
 * call dialog, and if a number was tapped there, the auth token is invalidated when the dialog
 * closes. Losing authorization closes the wizard.
 */
package com.drabevex.bancapp.android.ui.cards;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.accounts.UserAccountMgr;
import com.drabevex.bancapp.android.mappings.Address;
import com.drabevex.bancapp.android.ui.dialogs.CallFIDialog;
import com.drabevex.bancapp.android.ui.helpers.SingleStepFragment;

import java.util.ArrayList;
import java.util.List;

public class SelectAddressFragment extends SingleStepFragment implements AdapterView.OnItemClickListener {
  public static final int REASON_DAMAGED_CARD = 0;
  public static final int REASON_STOLEN_CARD = 1;
  private static final String ARG_ADDRESSES = "ARG_ADDRESSES";
  private static final String ARG_FEE_TEXT = "ARG_FEE_TEXT";
  private static final String ARG_FEE_AMOUNT__TEXT = "ARG_FEE_AMOUNTT";
  private static final String ARG_TITLE_MESSAGE = "ARG_TITLE_MESSAGE";
  private static final String ARG_REASON = "ARG_REASON";
  private static final int FIRST_ITEM = 0;
  /**
   * Offsets counted back from the adapter count, which includes both footers: the last row is the
   * "not" footer and the one before it is the "yes" footer.
   */
  private static final int POSITION_FROM_END_NO = 1;
  private static final int POSITION_FROM_END_YES = 2;
  private static final String TAG_DIALOG_CALL = "TAG_DIALOG_CALL";
  @BindView(R.id.addresses_lsvAddress) ListView myLsvAddresses;
  @BindView(R.id.addresses_lblReplaceFeeText) TextView myLblReplaceFee;
  @BindView(R.id.address_lblExtraInfoText) TextView myLblExtraInfoText;
  @BindView(R.id.title_message) TextView myTitleMessage;

  /**
   * Set when a number is tapped in the call dialog and checked when that dialog is dismissed.
   */
  private boolean myIsNumberCalled;
  private ArrayList<Address> myAddresses;
  private Unbinder unbinder;

  public static SelectAddressFragment newInstance(ArrayList<Address> addresses, int feeTextRes,
                                                  String feeAmount, int messageTitleRes, int reason) {
    SelectAddressFragment fragment = new SelectAddressFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelableArrayList(ARG_ADDRESSES, addresses);
    bundle.putInt(ARG_FEE_TEXT, feeTextRes);
    bundle.putInt(ARG_TITLE_MESSAGE, messageTitleRes);
    bundle.putString(ARG_FEE_AMOUNT__TEXT, feeAmount);
    bundle.putInt(ARG_REASON, reason);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.cards_fragment_select_address, container, false);
    unbinder = ButterKnife.bind(this, view);
    String replaceFee = getArguments().getString(ARG_FEE_AMOUNT__TEXT);
    // The fee label is shown only when the amount parses to a value above zero. Otherwise the
    // label is removed from the layout with GONE.
    if (isFeeAvailable(replaceFee)) {
      // The fee resource must hold a format specifier for the amount string.
      myLblReplaceFee.setText(String.format(getString(getArguments().getInt(ARG_FEE_TEXT)), replaceFee));
    } else {
      myLblReplaceFee.setVisibility(View.GONE);
    }
    // 0 means no title resource was given, so the layout's own title text stays.
    if (getArguments().getInt(ARG_TITLE_MESSAGE) != 0) {
      myTitleMessage.setText(getString(getArguments().getInt(ARG_TITLE_MESSAGE)));
    }
    myAddresses = getArguments().getParcelableArrayList(ARG_ADDRESSES);
    myLsvAddresses.setOnItemClickListener(this);
    // Inflated with a null root because the ListView takes the footer's layout params. This footer
    // is added first, so it sits just before the "not" footer.
    TextView footer = (TextView) inflater.inflate(R.layout.item_address_footer, null, false);
    footer.setText(getString(R.string.card_yes_this_address));
    myLsvAddresses.addFooterView(footer);
    // Any reason other than REASON_DAMAGED_CARD, including REASON_STOLEN_CARD, gets the
    // lost/stolen text.
    if (getArguments().getInt(ARG_REASON) == REASON_DAMAGED_CARD) {
      myLblExtraInfoText.setText(R.string.card_select_address_damaged);
    } else {
      myLblExtraInfoText.setText(R.string.card_select_address_lost_stolen);
    }
    List<Address> data = new ArrayList<>();
    data.add(myAddresses.get(FIRST_ITEM));
    // Every address in the list is shown, each in its own row.
    ArrayAdapter<Address> adapter = new ArrayAdapter<>(inflater.getContext(), R.layout.item_address,
        R.id.address_lblAddress, myAddresses);
    myLsvAddresses.setAdapter(adapter);
    footer = (TextView) inflater.inflate(R.layout.item_address_footer, null, false);
    footer.setText(getString(R.string.card_not_this_address));
    myLsvAddresses.addFooterView(footer);
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  /**
   * Strips every "$" and parses the rest. For example, "$15.00" gives 15 and returns true, "$0.00"
   * gives 0 and returns false, and text that is not a number is logged and returns false.
   */
  private boolean isFeeAvailable(String amount) {
    try {
      float value = Float.parseFloat(amount.replace("$", ""));
      if (value > 0) {
        return true;
      }
    } catch (NumberFormatException e) {
      Log.e(SelectAddressFragment.class.getSimpleName(), "Failed to convert card replacementFee  [" + e + "]");
    }
    return false;
  }

  @Override
  public void onItemClick(final AdapterView<?> parent, final View v, final int pos, final long id) {
    // When footers are present, the ListView wraps the adapter, so this count includes both
    // footers. With 2 addresses, the count is 4: position 3 is "No", position 2 is "Yes", and taps
    // on rows 0 and 1 do nothing.
    int size = parent.getAdapter().getCount();
    if (pos == size - POSITION_FROM_END_NO) { // click on "No" footer.
      CallFIDialog dialog = CallFIDialog.newInstance(R.string.card_lost_call_for_replacement, R.array.fi_number_labels);
      dialog.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          myIsNumberCalled = true;
        }
      });
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(final DialogInterface dialogInterface) {
          if (myIsNumberCalled) {
            // Runs only after a number was tapped, so simply closing the dialog keeps the token.
            UserAccountMgr.getInstance().invalidateAuthToken(getActivity());
          }
        }
      });
      dialog.show(getChildFragmentManager(), TAG_DIALOG_CALL);
    } else if (pos == size - POSITION_FROM_END_YES) { // click on "Yes" footer.
      // Only the first address is returned, whichever rows are listed.
      setResult(myAddresses.get(FIRST_ITEM));
    }
  }

  @Override
  protected boolean onDecrement() {
    // Going back reports a null address.
    setResult(null);
    return false;
  }

  @Override
  public void onPause() {
    // Checked on every pause, so leaving the screen while signed out closes the whole wizard.
    if (!UserAccountMgr.getInstance().isAuthorised()) {
      closeWizard();
    }
    super.onPause();
  }

  @Override
  public void onAuthChanged(final int newState) {
    // Any auth change closes the wizard, whatever the new state is.
    closeWizard();
  }
}
