/*
 * Checked exception that carries a message and a cause, plus a separate display text that stays
 * null until setDisplayText is called. toString prints the message followed by the cause in
 * brackets.
 */
package com.drabevex.bancapp.android.bat.util;

public class CannotCompleteException extends Exception {
	private static final long serialVersionUID = 1L;

    private String myDisplayText;

	public CannotCompleteException(String detailMessage) {
		super(detailMessage);
	}

	public CannotCompleteException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
    public String getDisplayText() {
        return myDisplayText;
    }

    public void setDisplayText(String displayText) {
        myDisplayText = displayText;
    }
    
    public String toString() {
    	return this.getMessage() + " [" + this.getCause() + "]";
    }

}
