package com.drabevex.bancapp.android.utils;

public interface IUnzipConditioner
{
	/**
	 * To decide whether a zip entry should be included when unzipping, the condition is evaluated by the implementing class.
	 * @param zipEntryFileName the name of the zip entry
	 * @return whether the entry is included
	 */
	public boolean getCondition(String zipEntryFileName);
}
