package com.drabevex.bancapp.android.core.ui;

import com.drabevex.bancapp.android.ui.BancAppActivty;

/**
 * A content screen that hosts fragments and logs no screen of its own: its fragments do.
 */
public class BancappNoTrackingFragmentActivity extends BancAppActivty {
}
