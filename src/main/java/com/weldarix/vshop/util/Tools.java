/*
 * Returns the 20-byte SHA-1 digest of the text's UTF-8 bytes; the JDK supplies both the algorithm
 * and the charset.
 */
package com.weldarix.vshop.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Tools {

    public static byte[] sha1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
    }
}
