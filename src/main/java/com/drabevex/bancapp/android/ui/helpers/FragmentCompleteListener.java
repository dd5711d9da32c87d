/*
 * Receives a finished fragment together with the tag it was added under.
 */
package com.drabevex.bancapp.android.ui.helpers;

public interface FragmentCompleteListener {
    void onManageComplete(String commitId, AdditionalFeatureFragment createdFragment);
}
