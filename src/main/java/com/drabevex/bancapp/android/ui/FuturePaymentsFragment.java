/*
 * Loads the user's scheduled payments in the background once the user is authorised, shows them
 * sorted in a pinned-header list, and handles taps and deletions. When NPP is enabled, a tap on an
 * NPP payee first runs a live alias or BSB lookup. Depending on the result it shows a warning
 * dialog that can lead to deletion, or it forwards the payment to the host with or without the
 * fresh lookup data. The host must implement OnFuturePaymentClick; it is cast in onAttach and
 * cleared in onDetach, and async callbacks check isAdded and the listener before touching the UI.
 * The fragment passes itself to each new adapter as its delete executor, and the API delete is
 * issued in onDeleteFuturePaymentExecution.
 */
package com.drabevex.bancapp.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.bat.main.FuturePaymentsAdapter;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.managers.APIMgr;
import com.drabevex.bancapp.android.managers.UserSettingsMgr;
import com.drabevex.bancapp.android.mappings.AliasInfo;
import com.drabevex.bancapp.android.mappings.BSBInfo;
import com.drabevex.bancapp.android.mappings.ScheduledPayment;
import com.drabevex.bancapp.android.pojo.PayeeType;
import com.drabevex.bancapp.android.ui.dialogs.DialogFactory;
import com.drabevex.bancapp.android.ui.helpers.AuthorisedFragment;
import com.drabevex.bancapp.android.utils.ErrorHandler;
import com.drabevex.bancapp.android.utils.NppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class FuturePaymentsFragment extends AuthorisedFragment
        implements FuturePaymentsAdapter.DeleteFuturePaymentExecution,
        LoaderManager.LoaderCallbacks<List<ScheduledPayment>> {

  public static final String DATE_FORMAT = "dd MMM yyyy";

  @BindView(R.id.futurePays_lsvPayments)
  PinnedHeaderListView myLsvPayments;
  @BindView(R.id.list_lblNoFuturePayment)
  TextView noFuturePayment;
  private Unbinder unbinder;

  private OnFuturePaymentClick myListener;

  private FuturePaymentsAdapter myFuturePaymentAdapter;
  /**
   * Holds only the most recent dialog from showProgress(true); showProgress(false) dismisses this
   * one alone.
   */
  private ProgressDialog myProgressDialog;
  // Keeps the list load error handler reachable, because the loader holds it only weakly.
  private ErrorHandler myLoadErrorHandler;

  /**
   * Read once when the instance is created and used both by the loader and by tap routing, so a
   * later settings change takes effect only in a new fragment instance.
   */
  private boolean nppEnabled = UserSettingsMgr.getInstance().isNppAvailable();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View main = inflater.inflate(R.layout.fragment_future_payments, container, false);
    unbinder = ButterKnife.bind(this, main);

    myLsvPayments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        // ignore if the user clicks on section header
        if ("header".equals(String.valueOf(v.getTag())) || null == myListener) {
          return;
        }
        ScheduledPayment payment = (ScheduledPayment) parent.getAdapter().getItem(pos);
        if (payment != null ) {
          // NPP payees are checked against the live directory before the host sees them; every
          // other tap goes straight to the host.
          if (nppEnabled && NppUtils.isPayeeTypeNpp(payment.getPayeeTypeEnum())) {
            checkNPPFuturePayment(payment);
          }
          else {
            myListener.onFuturePaymentClick(payment);
          }
        }
      }
    });

    return addLoader(main);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // A null activity casts without error; a host of the wrong type is rethrown with its class
      // name so the missing interface is obvious.
      myListener = (OnFuturePaymentClick) getActivity();
    } catch (ClassCastException e) {
      throw new ClassCastException(getActivity().getClass().getSimpleName() + " must implement " + OnFuturePaymentClick.class.getSimpleName());
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    myListener = null;
  }

  public List<ScheduledPayment> getScheduledPayments() {
    // After onDestroyView, ButterKnife's unbind clears the bound list, so this also returns null
    // then, as it does before the first load finishes.
    if (myLsvPayments != null && myLsvPayments.getAdapter() != null) {
      return ((FuturePaymentsAdapter) myLsvPayments.getAdapter()).getScheduledPayment();
    }
    return null;
  }

  @Override
  public void onUserAuthorised() {
    // initLoader with id 0 reuses an existing loader and its cached list, for example across a
    // configuration change; reload uses restartLoader to drop that loader and fetch again.
    getLoaderManager().initLoader(0, null, this);
  }

  public void reload() {
    getLoaderManager().restartLoader(0, null, this);
  }

  @Override
  public Loader<List<ScheduledPayment>> onCreateLoader(int id, Bundle args) {
    setLoading(true);
    // The handler is stored in the field within the same expression. For example, load code "4406"
    // becomes "4406_reg", while any other code passes through unchanged.
    return new SchedulePaymentsLoader(nppEnabled, myLoadErrorHandler = new ErrorHandler("getScheduledPayments") {

      @Override
      public String convertErrorCode(String code) {
        if (code.equals("4406")) {
          code += "_reg";
        }
        return code;
      }

      @Override
      public void onTimeOutClick() {
        setLoading(false);
      }

      @Override
      public void onTryAgainPositiveClick() {
        // Retrying restarts the same loader id, exactly as reload does.
        getLoaderManager().restartLoader(0, null, FuturePaymentsFragment.this);
      }

      @Override
      public void onTryAgainNegativeClick() {
        setLoading(false);
      }

      @Override
      protected void onDoNothingDialogClick() {
        setLoading(false);
      }

      @Override
      public Activity getActivity() {
        return FuturePaymentsFragment.this.getActivity();
      }
    });
  }

  @Override
  public void onLoadFinished(Loader<List<ScheduledPayment>> loader, List<ScheduledPayment> data) {
    // Sorts in place. The list is never null, because the loader forwards only non-null results.
    Collections.sort(data, ScheduledPayment.SchedulePaymentComparator);
    // A fresh adapter replaces any earlier one on every load, so the fragment must be the delete
    // executor again each time.
    myFuturePaymentAdapter = new FuturePaymentsAdapter(this, getContext(), data);
    myLsvPayments.setAdapter(myFuturePaymentAdapter);
    // The no-payments label appears in place of the list whenever the adapter holds no rows.
    myLsvPayments.setEmptyView(noFuturePayment);
    setLoading(false);
  }

  @Override
  public void onLoaderReset(Loader<List<ScheduledPayment>> loader) {
    setLoading(true);
  }

  @Override
  public void onDeleteFuturePaymentExecution(final ScheduledPayment payment, final String replayId) {
    // The dialog opened here is closed by the response listener or by the error handler.
    showProgress(true);
    ErrorHandler errorHandler = new ErrorHandler("deleteSchedulePayment") {

      @Override
      public void onErrorResponse(VolleyError err) {
        showProgress(false);
        super.onErrorResponse(err);
      }

      @Override
      public void onTryAgainPositiveClick() {
        // Retrying repeats the whole delete with the same payment id and replay id.
        onDeleteFuturePaymentExecution(payment, replayId);
      }

      @Override
      public void onTryAgainNegativeClick() {
        getScheduledPayments();
      }

      @Override
      public void onTimeOutClick() {
      }

      @Override
      public String convertErrorCode(String code) {
        // For example, "4406" becomes "4406_log" here, while the list load turns the same code
        // into "4406_reg".
        if (code.equals("4406")) {
          code += "_log";
        }
        return code;
      }

      @Override
      public Activity getActivity() {
        // Returns null once the fragment is detached.
        if (isAdded()) {
          return FuturePaymentsFragment.this.getActivity();
        }
        return null;
      }

    };

    APIMgr.deleteScheduledPayment(payment.getPaymentId(), replayId, new Response.Listener<Boolean>() {
      @Override
      public void onResponse(Boolean result) {
        // Progress is closed even when detached. The adapter and the toast are only touched while
        // attached, and the host is told of a successful deletion whenever one is still set.
        showProgress(false);
        if (isAdded()) {
          if (result) {
            myFuturePaymentAdapter.removePaymentFromList(payment);
          }
          Toast.makeText(getActivity(), result ? R.string.delete_future_payment_success : R.string.delete_future_payment_fail, Toast.LENGTH_LONG).show();
        }
        if (result && myListener != null) {
          myListener.onFuturePaymentDeleted(payment);
        }
      }
    }, errorHandler);

  }

  /**
   * Static nested loader, so it reaches the fragment only through the weakly held error handler.
   * It caches its last result and redelivers it on restart, fetching over the network only when
   * nothing is cached.
   */
  private static class SchedulePaymentsLoader extends AsyncTaskLoader<List<ScheduledPayment>> {

    private List<ScheduledPayment> myPayments;
    private boolean myIsLoadingComplete;
    private WeakReference<ErrorHandler> myErrorHandler;
    private boolean nppEnabled;

    public SchedulePaymentsLoader(boolean npp,ErrorHandler errorHandler) {
      // The handler's activity supplies the context, and the Loader base class keeps that
      // context's application context.
      super(errorHandler.getActivity());
      nppEnabled = npp;
      myErrorHandler = new WeakReference<>(errorHandler);
    }

    @Override
    public List<ScheduledPayment> loadInBackground() {
      // Runs on a background thread. If the handler has already been collected, null is passed to
      // the API call.
      return APIMgr.getScheduledPaymentsWithNPP(nppEnabled, myErrorHandler.get());
    }

    @Override
    protected void onStartLoading() {
      // Cleared on every start, and set again only when a non-null result reaches the callbacks.
      myIsLoadingComplete = false;
      // The Loader has already been loaded, so we can deliver results right away
      if (myPayments != null) {
        deliverResult(myPayments);
      }

      // If there is new data to load, start loading it
      if (myPayments == null) {
        forceLoad();
      }
    }

    public boolean isLoadingComplete() {
      return myIsLoadingComplete;
    }

    @Override
    public void deliverResult(List<ScheduledPayment> data) {
      // A null result is cached as an empty list. For example, if a load returns null, nothing is
      // forwarded now, but the next onStartLoading delivers the empty list and does not call
      // forceLoad.
      myPayments = data;

      if (myPayments == null) {
        myPayments = new ArrayList<>();
      }

      // Results arriving while the loader is stopped, and null results, are cached but not passed
      // to onLoadFinished.
      if (isStarted() && data != null) {
        myIsLoadingComplete = true;
        super.deliverResult(data);
      }
    }

    @Override
    protected void onStopLoading() {
      // Stopping cancels any load in flight; its result is then dropped by the Loader machinery
      // rather than delivered.
      cancelLoad();
    }

  }

  /**
   * Host contract. The one-argument click follows the normal edit route, the three-argument click
   * carries a fresh alias or BSB lookup, and the deleted callback fires after a successful delete.
   */
  public interface OnFuturePaymentClick {
    public void onFuturePaymentClick(ScheduledPayment payment);

    public void onFuturePaymentClick(ScheduledPayment payment, AliasInfo aliasInfo, BSBInfo bsbInfo);

    public void onFuturePaymentDeleted(ScheduledPayment payment);
  }

  private void checkNPPFuturePayment(final ScheduledPayment payment) {
    // BSB-account payees are checked by BSB, and the organisation, phone, ABN and email alias
    // types are checked by alias.
    switch (payment.getPayeeTypeEnum()) {
      case NPP_BSB_ACCOUNT:
        checkBSBAndProceedToPaymentClick(payment);
        break;
      case NPP_ORG:
      case NPP_PHONE:
      case NPP_ABN:
      case NPP_EMAIL:
        checkAliasAndProceedToPaymentClick(payment);
        break;
      // Any other payee type gets no lookup and no callback, so the tap has no visible effect.
      default:
    }
  }

  private void checkAliasAndProceedToPaymentClick(final ScheduledPayment payment) {
    // look up alias and see if we need to display some warning dialog
    showProgress(true);
    // Progress is closed first, even if the fragment has since been detached; the rest runs only
    // while it is attached and has a host.
    Response.Listener<AliasInfo> responseListener = new Response.Listener<AliasInfo>() {
      @Override
      public void onResponse(AliasInfo aliasInfo) {
        showProgress(false);
        if (!isAdded() || null == myListener) {
          return;
        }
        if (null != aliasInfo) {
          if (2005 == aliasInfo.getStatus()) {
            // 2005 means the alias is not registered
            showDialogAliasNotFound(payment);
          }
          else if (null == aliasInfo.getBoServices() || aliasInfo.getBoServices().isEmpty()) {
            // empty BO service value means it is not communicated with NPP
            showDialogBSBAliasNotRegisteredWithNPP(payment);
          }
          else if (!aliasInfo.getAliasName().equals(payment.getToAliasName())) {
            // Compared only after the service check, so this dialog takes priority over a changed
            // service; the returned alias name must be non-null.
            showDialogAliasNameChanged(payment, aliasInfo);
          }
          else if (!aliasInfo.getBoServices().get(0).equals(payment.getBoService())) {
            // alias details has changed -> we need to display the ToOthers page and let user resend
            // the payment
            myListener.onFuturePaymentClick(payment, aliasInfo, null);
          }
          else {
            // Same alias name and same first service as stored, so the payment can be edited as
            // usual.
            myListener.onFuturePaymentClick(payment);
          }
        }
        else {
          Log.e(FuturePaymentsFragment.class.getSimpleName(), "NPP alias lookup returns null, cannot check or proceed to update future payment");
        }
      }
    };

    // Unlike the delete handler, this one gives its retry and timeout choices no action, so the
    // user has to tap the row again to repeat the lookup.
    ErrorHandler errorHandler = new ErrorHandler() {
      @Override
      public void onErrorResponse(VolleyError err) {
        showProgress(false);
        super.onErrorResponse(err);
      }

      @Override
      public void onTryAgainPositiveClick() {
      }

      @Override
      public void onTryAgainNegativeClick() {
      }

      @Override
      public void onTimeOutClick() {
      }

      @Override
      public String convertErrorCode(String code) {
        if (code.equals("4406")) {
          code += "_log";
        }
        return code;
      }

      @Override
      public Activity getActivity() {
        if (isAdded()) {
          return FuturePaymentsFragment.this.getActivity();
        }
        return null;
      }

    };

    // The lookup is keyed by payee type together with the stored alias value.
    APIMgr.getAliasResolvedNPP(payment.getPayeeTypeEnum(), payment.getToAliasValue(), responseListener, errorHandler);
  }

  private void checkBSBAndProceedToPaymentClick(final ScheduledPayment payment) {
    // look up BSB and see if we need to display some warning dialog
    showProgress(true);
    Response.Listener<BSBInfo> responseListener = new Response.Listener<BSBInfo>() {
      @Override
      public void onResponse(BSBInfo bsbInfo) {
        showProgress(false);
        if (!isAdded() || null == myListener) {
          return;
        }
        // Unlike the alias check, there is no name to compare, so only the first service is
        // matched against the stored one.
        if (null != bsbInfo) {
          if (2005 == bsbInfo.getStatus()) {
            // 2005 means the BSB is not found
            showDialogBsbNotFound(payment.getToBsb());
          }
          else if (null == bsbInfo.getBoServices() || bsbInfo.getBoServices().isEmpty()) {
            // empty BO service value means it is not communicated with NPP
            showDialogBSBAliasNotRegisteredWithNPP(payment);
          }
          else if (!bsbInfo.getBoServices().get(0).equals(payment.getBoService())) {
            // BSB details have changed -> we need to display the ToOthers page and let user resend
            // the payment
            myListener.onFuturePaymentClick(payment, null, bsbInfo);
          }
          else {
            myListener.onFuturePaymentClick(payment);
          }
        }
        else {
          Log.e(FuturePaymentsFragment.class.getSimpleName(), "NPP BSB lookup returns null, cannot check or proceed to update future payment");
        }
      }
    };

    ErrorHandler errorHandler = new ErrorHandler() {
      @Override
      public void onErrorResponse(VolleyError err) {
        showProgress(false);
        super.onErrorResponse(err);
      }

      @Override
      public void onTryAgainPositiveClick() {
      }

      @Override
      public void onTryAgainNegativeClick() {
      }

      @Override
      public void onTimeOutClick() {
      }

      @Override
      public String convertErrorCode(String code) {
        if (code.equals("4406")) {
          code += "_log";
        }
        return code;
      }

      @Override
      public Activity getActivity() {
        if (isAdded()) {
          return FuturePaymentsFragment.this.getActivity();
        }
        return null;
      }

    };

    APIMgr.getBSBDetails(payment.getToBsb(), true, responseListener, errorHandler);
  }

  private void showDialogAliasNotFound(final ScheduledPayment payment) {
    final DialogInterface.OnClickListener okClickListener = new
      DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          // Deletion goes through the adapter rather than straight to the API.
          myFuturePaymentAdapter.deleteFuturePayment(payment);
        }
      };
    final DialogInterface.OnClickListener cancelClickListener = new
      DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      };
    String title = getString(R.string.dialog_title_future_payment_npp_not_supported);
    String msg = getString(R.string.dialog_message_future_payment_alias_not_found,
      payment.getToAliasName(),
      payment.getToAliasValue(),
      payment.getPayeeNickname(),
      StringUtils.formatToCurrency(payment.getAmount()),
      StringUtils.getSchedulePaymentString(payment.getSchedulePayment()));
    DialogFactory.createDialogAndShow(getContext(), title, msg,
      getString(R.string.delete), okClickListener,
      getString(R.string.cancel), cancelClickListener, false);
  }

  private void showDialogBsbNotFound(final String bsb) {
    final DialogInterface.OnClickListener okClickListener = new
      DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          // no need to delete the payment whose BSB is invalid
        }
      };
    String title = getString(R.string.dialog_title_npp);
    String msg = getString(R.string.dialog_message_bsb_not_found, bsb);
    // A single OK button; the negative button gets empty text and no listener.
    DialogFactory.createDialogAndShow(getContext(), title, msg,
      getString(R.string.ok), okClickListener, "", null);
  }

  private void showDialogAliasNameChanged(final ScheduledPayment payment, final AliasInfo aliasInfo) {
    // dialog for alias found but the nickname has been changed
    // ask user if they still want to proceed with editing the future payment
    final DialogInterface.OnClickListener okClickListener = new
      DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          // the alias info has changed so we need a user re-confirmation
          myListener.onFuturePaymentClick(payment, aliasInfo, null);
        }
      };
    final DialogInterface.OnClickListener cancelClickListener = new
      DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      };
    String title = getString(R.string.dialog_title_alias_name_change);
    String msg = getString(R.string.dialog_message_alias_name_change,
      payment.getToAliasName(), aliasInfo.getAliasName());
    DialogFactory.createDialogAndShow(getContext(), title, msg,
      getString(R.string.yes), okClickListener,
      getString(R.string.no), cancelClickListener, false);

  }

  private void showDialogBSBAliasNotRegisteredWithNPP(final ScheduledPayment payment) {
    final DialogInterface.OnClickListener okClickListener = new
      DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          // in this case we need to delete the payment
          myFuturePaymentAdapter.deleteFuturePayment(payment);
        }
      };
    final DialogInterface.OnClickListener cancelClickListener = new
      DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
      };
    String title = getString(R.string.dialog_title_future_payment_npp_not_supported);
    String msg;
    // For a BSB account, the first value is the nickname, else the account name, else "-",
    // followed by the BSB and account number. Alias payees fill the same message with alias name,
    // alias value and nickname, so the resource must read sensibly with either set.
    if (PayeeType.NPP_BSB_ACCOUNT.equals(payment.getPayeeTypeEnum())) {
      msg = getString(R.string.dialog_message_future_payment_npp_not_supported,
        !TextUtils.isEmpty(payment.getPayeeNickname()) ? payment.getPayeeNickname() :
          !TextUtils.isEmpty(payment.getToAccountName()) ? payment.getToAccountName() : "-",
        payment.getToBsb(),
        payment.getToAccountNum(),
        StringUtils.formatToCurrency(payment.getAmount()),
        StringUtils.getSchedulePaymentString(payment.getSchedulePayment()));
    }
    else {
      // alias payee types
      msg = getString(R.string.dialog_message_future_payment_npp_not_supported,
        payment.getToAliasName(),
        payment.getToAliasValue(),
        payment.getPayeeNickname(),
        StringUtils.formatToCurrency(payment.getAmount()),
        StringUtils.getSchedulePaymentString(payment.getSchedulePayment()));
    }
    DialogFactory.createDialogAndShow(getContext(), title, msg,
      getString(R.string.delete), okClickListener,
      getString(R.string.cancel), cancelClickListener, false);
  }

  protected void showProgress(boolean shown) {
    if (shown) {
      // Each call creates and shows a new indeterminate dialog and stores it in the field.
      myProgressDialog = ProgressDialog.show(getActivity(), "", "Processing your request...", true);
      myProgressDialog.setIndeterminate(true);
      myProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar));
    }
    else if (!shown && myProgressDialog != null && myProgressDialog.isShowing()) {
      myProgressDialog.dismiss();
    }
  }

}
