/*
 * ListFragment that applies a background drawable resource to its view in onStart, if one was set
 * beforehand through setBackgroundRes. The sentinel -1 means none was set.
 */
package com.drabevex.bancapp.android.ui;

import androidx.fragment.app.ListFragment;

public class AdditionalFeatureListFragment extends ListFragment {
    private static final int NO_COLOUR_SET = -1;

    private int myBackgroundColour = NO_COLOUR_SET;

    @Override
    public void onStart() {
        super.onStart();
        if (myBackgroundColour != NO_COLOUR_SET) {
            // getView() is used here, in onStart, where the list view already exists.
            getView().setBackgroundResource(myBackgroundColour);
        }
    }

    public int getBackgroundColour() {
        return myBackgroundColour;
    }

    public void setBackgroundRes(int backgroundRes) {
        myBackgroundColour = backgroundRes;
    }
}
