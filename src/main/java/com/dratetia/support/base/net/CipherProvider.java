/*
 * Single place where network code obtains the host-list cipher; getCipher always returns null, so
 * every caller must handle null.
 */
package com.dratetia.support.base.net;

import javax.crypto.Cipher;

/**
 * The cipher that decrypts the host list. No key ships with the app, so there is none: callers
 * then leave the host list as it is.
 */
public class CipherProvider {

    public static Cipher getCipher() {
        return null;
    }
}
