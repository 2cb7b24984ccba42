package com.fennelia.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * One-way encoding of the settings password: the same password always gives the same text, and the
 * text does not give the password back.
 */
public final class PasswordEncryption {

    private PasswordEncryption() {
    }

    public static String encrypt(String password) throws GeneralSecurityException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
        return Base64.encodeToString(digest, Base64.NO_WRAP);
    }
}
