package com.drabevex.bancapp.android.utils;

/**
 * An interface through which implementing classes can indicate a failed or incomplete data load.
 */
public interface IncompleteLoad
{
    public void onIncompleteLoad();
}
