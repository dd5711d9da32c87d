package com.drabevex.bancapp.android.core.ui;

import com.drabevex.bancapp.android.ui.BancAppActivty;

/**
 * A content screen that hosts fragments, with the app's toolbar and an Up button.
 */
public class BancappFragmentActivity extends BancAppActivty {

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
        }
    }
}
