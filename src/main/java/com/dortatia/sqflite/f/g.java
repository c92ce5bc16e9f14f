/*
 * Receives the outcome of one operation: either an error made of code, message and details, or a
 * success value.
 */
package com.dortatia.sqflite.f;

/**
 * Operation result
 */
public interface g {
    void error(String errorCode, String errorMessage, Object errorDetails);

    void success(Object result);
}
