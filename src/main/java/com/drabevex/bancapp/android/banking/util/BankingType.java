/*
 * Integer constants for two banking kinds: WEB is 0 and BAT is 1.
 */
package com.drabevex.bancapp.android.banking.util;

public class BankingType {
	public static final int WEB = 0;
	public static final int BAT = 1;

}
