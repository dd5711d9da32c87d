/*
 * Callback notified when a registration page starts and stops loading.
 */
package com.drabevex.bancapp.android.ui.interfaces;

public interface RegistrationPageLoadListener {
    void onPageLoadingStarted();

    void onPageLoadingFinished();
}
