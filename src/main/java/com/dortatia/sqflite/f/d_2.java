/*
 * Operation built from a ready command and an explicit transaction flag, whose success and error
 * go straight to a Flutter channel result. Since a(key) always returns null, the flags b_2 reads
 * from parameters (c() for noResult and d() for continueOnError) always come out false.
 */
package com.dortatia.sqflite.f;

import io.flutter.plugin.common.MethodChannel;

/**
 * SQL operation (single command)
 */
public class d_2 extends b_2 {
    private final MethodChannel.Result result;
    private final com.dortatia.sqflite.d_2 command;
    private final Boolean inTransaction;

    public d_2(MethodChannel.Result result, com.dortatia.sqflite.d_2 command, Boolean inTransaction) {
        this.result = result;
        this.command = command;
        this.inTransaction = inTransaction;
    }

    public Boolean a() {
        return inTransaction;
    }

    @Override
    public com.dortatia.sqflite.d_2 b() {
        return command;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        result.error(errorCode, errorMessage, errorDetails);
    }

    @Override
    public void success(Object result) {
        this.result.success(result);
    }

    @Override
    public <T> T a(String key) {
        return null;
    }
}
