package com.drabevex.bancapp.android;

/**
 * A request was about to be sent without a parameter that the API needs.
 */
public class MissingApiParamsException extends RuntimeException {

    public MissingApiParamsException(String message) {
        super(message);
    }
}
