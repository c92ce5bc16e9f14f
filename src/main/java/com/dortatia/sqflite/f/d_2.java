package com.dortatia.sqflite.f;

import io.flutter.plugin.common.MethodChannel;

/**
 * SQL operation (single command)
 */
public class d_2 extends b_2 {
    private final MethodChannel.Result b;
    private final com.dortatia.sqflite.d_2 a;
    private final Boolean c;

    public d_2(MethodChannel.Result result, com.dortatia.sqflite.d_2 command, Boolean inTransaction) {
        this.b = result;
        this.a = command;
        this.c = inTransaction;
    }

    public Boolean a() {
        return c;
    }

    @Override
    public com.dortatia.sqflite.d_2 b() {
        return a;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        b.error(errorCode, errorMessage, errorDetails);
    }

    @Override
    public void success(Object result) {
        b.success(result);
    }

    @Override
    public <T> T a(String key) {
        return null;
    }
}
