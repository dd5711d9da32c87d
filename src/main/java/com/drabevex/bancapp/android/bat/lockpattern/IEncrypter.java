package com.drabevex.bancapp.android.bat.lockpattern;

import android.content.Context;

import java.util.List;

/**
 * Algorithm abstraction use to:
 * 
 * 1. Encrypt a pattern for storage
 * 2. Decrypt an encrypted pattern
 * 
 * 
 */
public interface IEncrypter {
    /**
     * Encrypts the given pattern
     * 
     * @param ctx
     *            the context
     * @param pattern
     *            the pattern
     * @return the encrypted pattern
     */
    public char[] encrypt(Context ctx, List<LockPatternView.Cell> pattern);

    /**
     * Decrypts the given storage pattern
     * 
     * @param ctx
     *            the context
     * @param pattern
     *            the encrypted pattern
     * @return the decrypted pattern
     */
    public List<LockPatternView.Cell> decrypt(Context ctx, char[] pattern);
}
