/*
 * Receives a newly selected account along with a string naming where the selection came from.
 */
package com.drabevex.bancapp.android.bat.main;

import com.drabevex.bancapp.android.managers.BankAccount;

public interface onAccountSelectedListener
{
    void onAccountSelected(String origin, BankAccount newAccount);
}
