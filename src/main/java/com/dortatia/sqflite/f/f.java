/*
 * Adds parameter lookup, a transaction flag, a command and a no-result flag to the g reporting
 * contract.
 */
package com.dortatia.sqflite.f;

public interface f extends g {
    Boolean a();

    /**
     * @return the param or null
     */
    <T> T a(String key);

    com.dortatia.sqflite.d_2 b();

    boolean c();
}
