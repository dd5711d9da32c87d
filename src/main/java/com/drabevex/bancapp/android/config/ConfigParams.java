/*
 * Registers five default configuration parameters with ConfigMgr when init is called: four boolean
 * flags and one float value of 1.5 for a tiles key.
 */
package com.drabevex.bancapp.android.config;

import com.drabevex.bancapp.android.managers.ConfigMgr;

public class ConfigParams {
	
	
	public static void init(){
		ConfigMgr.addConfigParam("login.showPlaceHolders", true);
		ConfigMgr.addConfigParam("feature.reorderAccounts", true);
		ConfigMgr.addConfigParam("feature.removeDuplicateTransactions", false); 
		ConfigMgr.addConfigParam("needs.BLUETOOTH_ADMIN",false);
		ConfigMgr.addConfigParam("tiles.aspectratio", 1.5f);

	}
}
