package com.dortatia.sqflite.f;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class e extends com.dortatia.sqflite.f.a_2 {
    final MethodCall a;
    final a_2 b;

    public e(MethodCall methodCall, MethodChannel.Result result) {
        this.a = methodCall;
        b = new a_2(result);
    }

    @Override
    public <T> T a(String key) {
        return a.argument(key);
    }

    @Override
    public g e() {
        return b;
    }

    class a_2 implements g {
        final MethodChannel.Result a;

        a_2(MethodChannel.Result result) {
            this.a = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            a.error(errorCode, errorMessage, errorDetails);
        }

        @Override
        public void success(Object result) {
            this.a.success(result);
        }
    }
}
