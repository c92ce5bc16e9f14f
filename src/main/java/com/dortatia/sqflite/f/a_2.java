/*
 * Passes both outcomes unchanged to the g that subclasses return from e(). e() is called again on
 * every outcome, so it must never return null.
 */
package com.dortatia.sqflite.f;

/**
 * Operation that hands its result to e()
 */
public abstract class a_2 extends b_2 {

    public abstract g e();

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        e().error(errorCode, errorMessage, errorDetails);
    }

    @Override
    public void success(Object result) {
        e().success(result);
    }
}
