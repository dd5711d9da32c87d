/*
 * Base fragment that adds a loader overlay, a blocking progress dialog, an optional background
 * resource and a failure callback to its host. A subclass wraps its view with addLoader in
 * onCreateView, and only then can it call setLoading, which swaps visibility between the progress
 * view and the content. The background value lives in a field and is copied into the arguments
 * bundle when there is one. onStart then applies it to the root view. The progress dialog is kept
 * in a single field, so show and dismiss calls pair up, and the host is cast to FailedToLoad on
 * attach so failures can be reported.
 */
package com.drabevex.bancapp.android.ui.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.StringUtils;
import com.drabevex.bancapp.android.managers.DataCacheMgr;

public class AdditionalFeatureFragment extends Fragment {

    /**
     * Callback a host activity may implement; it receives the fragment that could not load.
     */
    public interface FailedToLoad {
        void onFailedToLoad(AdditionalFeatureFragment createdPayFragment);
    }

    /**
     * Sentinel meaning no background was chosen, so onStart leaves the view's background
     * untouched.
     */
    private static final int NO_COLOUR_SET = -1;
    private static final String ARG_BACKGROUND = "ARG_BACKGROUND";

    /**
     * Set while a dialog from showProgressDialog is held; any further show call is ignored until
     * this is cleared.
     */
    private ProgressDialog myProgressDialog;
    /**
     * Last loading state requested; setLoading compares against it and only touches visibility
     * when it changes.
     */
    private boolean myIsLoading;
    private FailedToLoad myListener;
    private View myContentView;
    private View myLoaderView;
    private int myBackgroundRes = NO_COLOUR_SET;

    private int myCommitId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only reapplied when addLoader has already run, because setLoading throws while the
        // loader view is null.
        if (myLoaderView != null) {
            setLoading(myIsLoading);
        }
        // A host without FailedToLoad only logs a warning and leaves myListener null, so
        // notifyFailedToLoadListener then does nothing.
        try {
            myListener = (FailedToLoad) context;
        } catch (ClassCastException e) {
            Log.w(AuthorisedFragment.class.getSimpleName(),
                    "The attached activity doesn't implement " + FailedToLoad.class.getSimpleName());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a resource passed to setBackgroundRes is applied; the -1 sentinel is skipped.
        if (myBackgroundRes != NO_COLOUR_SET) {
            getView().setBackgroundResource(myBackgroundRes);
        }
    }

    public int getBackgroundRes() {
        return myBackgroundRes;
    }

    public void setBackgroundRes(int backgroundRes) {
        myBackgroundRes = backgroundRes;
        // Mirrors the value into the arguments bundle when one exists; without arguments the value
        // is only held in the field.
        if (getArguments() != null) {
            getArguments().putInt(ARG_BACKGROUND, backgroundRes);
        }
    }

    public int getCommitId() {
        return myCommitId;
    }

    public void setCommitId(int commitId) {
        myCommitId = commitId;
    }

    /**
     * Toggles between the loader and the content view wrapped by addLoader.
     */
    public void setLoading(boolean isLoading) {
        if (myLoaderView == null) {
            throw new NullPointerException(
                    "setLoading() can't be used until addLoader() has "
                            + "been called when creating the view in onCreateView()");
        }

        // Visibility changes only when the state differs from the stored one, e.g. calling
        // setLoading(true) twice shows the loader and hides the content once.
        if (myLoaderView != null && myIsLoading != isLoading) {
            myLoaderView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            myContentView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        }
        myIsLoading = isLoading;
    }

    /**
     * Displays a blocking progress dialog. Call dismissProgressDialog once done.
     *
     * @param msg The message to be displayed. Text can be empty.
     */
    protected void showProgressDialog(String msg) {
        if (myProgressDialog == null) {
            String progressMsg;
            // An empty message falls back to the generic processing string resource.
            if (StringUtils.isEmpty(msg)) {
                progressMsg = getString(R.string.spinner_processing);
            } else {
                progressMsg = msg;
            }
            // Indeterminate dialog with an empty title over the activity; the custom drawable
            // replaces the default spinner.
            myProgressDialog = ProgressDialog.show(getActivity(), "", progressMsg, true);
            myProgressDialog.setIndeterminate(true);
            myProgressDialog.setIndeterminateDrawable(
                    getResources().getDrawable(R.drawable.progressbar));
        } else {
            Log.w(AdditionalFeatureFragment.class.getSimpleName(),
                    "A progress dialog is already displaying. This call will be ignored.");
        }
    }

    protected void dismissProgressDialog() {

        // The field is cleared only after dismissing a dialog that is showing; while it stays set,
        // showProgressDialog logs and returns.
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.dismiss();
            myProgressDialog = null;
        }
    }

    /**
     * Wraps the contentView in a loader view.
     *
     * @param contentView The contentView of the {@code Fragment} created in {@code onCreateView}
     * @return the wrapped contentView including a loader ready to be used.
     */
    public View addLoader(View contentView) {
        // Inflates the loader layout with no parent, puts contentView into its content container
        // and keeps both the content and the progress view for setLoading; the caller must return
        // this container from onCreateView.
        View loaderContainer = View.inflate(contentView.getContext(),
                R.layout.addon_loader, null);
        ((ViewGroup) loaderContainer.findViewById(
                R.id.addonLoader_content)).addView(contentView);

        myContentView = contentView;

        myLoaderView = loaderContainer.findViewById(R.id.addonLoader_prgMain);

        return loaderContainer;
    }

    protected void notifyFailedToLoadListener() {
        if (myListener != null) {
            myListener.onFailedToLoad(this);
        }
    }

    protected String getTag(String delimiter, int index) {
        // Delegates to the DataCacheMgr singleton with this fragment's context.
        return DataCacheMgr.getInstance().getTag(getContext(), delimiter, index);
    }


}
