package com.drabevex.bancapp.android.bat.lockpattern;

/**
 * Invalid encrypter exception, thrown when an invalid encrypter is detected
 * 
 * 
 */
public class InvalidEncrypterException extends RuntimeException {
    /**
     * A fixed serial id keeps serialized forms compatible across builds of this class.
     */
    private static final long serialVersionUID = -1709666714042537187L;
}
