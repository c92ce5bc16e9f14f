/*
 * Declares string-to-string native functions, backed by a library loaded once at class
 * initialization, which AppDevicesPlugin calls for Flutter requests.
 */
package com.dralenex;

public class AppCrypto {

    static {
        System.loadLibrary("HOTKAMENCRYPT");
    }

    public static native String encrypt(String params, String device_type);
    public static native String decrypt(String params, String device_type);
    public static native String deviceKey(String params, String device_type);
    public static native String decryptOld(String params1, String params2);
}
