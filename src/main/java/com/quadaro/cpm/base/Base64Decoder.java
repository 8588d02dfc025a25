/*
 * Turns Base64 text into bytes with Android's default decoding flags.
 */
package com.quadaro.cpm.base;

import android.util.Base64;

public class Base64Decoder {
    public static byte[] decodeToBytes(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }
}
