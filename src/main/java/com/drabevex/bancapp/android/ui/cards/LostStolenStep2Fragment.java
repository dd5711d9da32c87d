/*
 * Shows the confirmation step for stopping a card reported lost or stolen. onCreateView rebuilds
 * the reason from its stored ordinal, builds a partly bold message and at once opens a dialog that
 * cannot be cancelled. Confirm reports true through setResult, and Cancel goes back a step. The
 * open dialog is kept in a field so that an auth change to state 2, or destruction of the view,
 * can close it.
 */
package com.drabevex.bancapp.android.ui.cards;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.mappings.BankCard;
import com.drabevex.bancapp.android.ui.helpers.FormWizardFragment;
import com.drabevex.bancapp.android.ui.helpers.SingleStepFragment;

public class LostStolenStep2Fragment extends SingleStepFragment {
  /**
   * The value stored under this key is the reason's enum ordinal, not text, so the order of the
   * enum constants must stay stable for values()[ordinal] to find the same reason.
   */
  public static final String ARG_REASON = "ARG_CONFIRM_TEXT";
  public static final String TEXT_STOP = "stop";
  private AlertDialog dialog = null;

  public static LostStolenStep2Fragment newInstance(Fragment targetFragment,
                                                    BankCard.CardOrderReason confirmText) {
    LostStolenStep2Fragment fragment = new LostStolenStep2Fragment();
    Bundle args = new Bundle();
    // The int ordinal is boxed to an Integer here, and getInt in onCreateView reads it back.
    args.putSerializable(ARG_REASON, confirmText.ordinal());
    fragment.setArguments(args);
    fragment.setTargetFragment(targetFragment, -1);
    return fragment;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.cards_fragment_lost_step2, container, false);
    // If the argument is missing, getInt returns 0 and the first enum constant is used. An ordinal
    // past the end throws ArrayIndexOutOfBoundsException.
    BankCard.CardOrderReason reason = BankCard.CardOrderReason.values()[getArguments().getInt(ARG_REASON)];
    SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.card_lost_confirm_stop));
    // Records where the reason starts. For example, with a 20-character base text and a reason
    // appended as " abcd", the bold span covers 20 to 25, including the leading space.
    int start = builder.length();
    builder.append(" " + reason.getDisplayText().toLowerCase());
    int end = builder.length();
    builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // The search is case-sensitive and covers only the base text and the reason, because the
    // disclaimer is appended afterwards. If "stop" does not occur, no extra span is added.
    int firstOccurrence = builder.toString().indexOf(TEXT_STOP);
    if (firstOccurrence >= 0) {
      builder.setSpan(new StyleSpan(Typeface.BOLD), firstOccurrence, firstOccurrence + TEXT_STOP.length(),
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    // Only LOST and STOLEN get a disclaimer, and other reasons leave the text as it is. The
    // EXCLUSIVE_EXCLUSIVE spans do not grow to cover the appended disclaimer.
    switch (reason) {
      case LOST:
        builder.append(getString(R.string.card_lost_confirm_stop_disclaimer));
        break;
      case STOLEN:
        builder.append(getString(R.string.card_stolen_confirm_stop_disclaimer));
        break;
    }
    showConfirmDialog(builder);
    return view;
  }

  private void showConfirmDialog(final SpannableStringBuilder confirmText) {
    AlertDialog.Builder builder;
    // The dialog theme depends on the API level: 21 and above get the post-Lollipop style.
    if (Build.VERSION.SDK_INT >= 21) {
      builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemePostLollipop);
    } else {
      builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogThemePreLollipop);
    }
    // Back presses and outside touches are ignored, so only the two buttons close the dialog.
    builder.setCancelable(false);
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        goBack();
        dialog.dismiss();
      }
    });
    builder.setTitle(R.string.card_lost_stop);
    builder.setMessage(confirmText);
    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The dialog is not dismissed by hand here, because AlertDialog buttons close the dialog
        // on their own after the click.
        setResult(true);
      }
    });
    dialog = builder.show();
    // The message TextView exists only once show() has built the dialog, so centring has to come
    // after show().
    TextView textView = (TextView) dialog.findViewById(android.R.id.message);
    textView.setGravity(Gravity.CENTER);
  }

  @Override
  public void onAuthChanged(final int newState) {
    // All three conditions must hold. The dialog is closed, the step goes back, and the shared
    // static needToIncrement flag in FormWizardFragment is cleared.
    if (dialog != null && dialog.isShowing() && newState == 2) {
      dialog.dismiss();
      goBack();
      FormWizardFragment.needToIncrement = false;
    }
  }

  @Override
  protected void onIncrement() {
    // Advancing the wizard gives the same result as pressing Confirm.
    setResult(true);
  }

  @Override
  public void onDestroyView() {
    // Dismissing and clearing the field keeps the dialog from outliving the fragment's view.
    if (dialog != null) {
      dialog.dismiss();
      dialog = null;
    }
    super.onDestroyView();
  }
}
