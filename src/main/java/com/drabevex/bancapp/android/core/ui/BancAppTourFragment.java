package com.drabevex.bancapp.android.core.ui;

import com.drabevex.bancapp.android.R;

/**
 * The banking tour: the same pager as the app tour, over the pages in the banking tour's asset
 * folder.
 */
public class BancAppTourFragment extends AppTourFragment {

    @Override
    protected int getTourDir() {
        return R.string.bankapptour_dir;
    }
}
