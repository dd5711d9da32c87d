/*
 * Declares one no-argument, void getInstance method for implementers to provide.
 */
package com.drabevex.bancapp.android.analytics;

public interface IAnalyticsInterface {
	public void getInstance();
}
