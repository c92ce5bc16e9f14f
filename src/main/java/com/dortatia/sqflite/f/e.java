/*
 * Operation whose parameters are the arguments of a Flutter MethodCall and whose outcome is
 * answered on that call's result. e() hands out an inner g that forwards success and error
 * unchanged, so nothing is buffered and the reply goes out as soon as the operation reports.
 */
package com.dortatia.sqflite.f;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class e extends com.dortatia.sqflite.f.a_2 {
    final MethodCall methodCall;
    final a_2 operationResult;

    public e(MethodCall methodCall, MethodChannel.Result result) {
        this.methodCall = methodCall;
        this.operationResult = new a_2(result);
    }

    @Override
    public <T> T a(String key) {
        return methodCall.argument(key);
    }

    @Override
    public g e() {
        return operationResult;
    }

    class a_2 implements g {
        final MethodChannel.Result result;

        a_2(MethodChannel.Result result) {
            this.result = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            result.error(errorCode, errorMessage, errorDetails);
        }

        @Override
        public void success(Object result) {
            this.result.success(result);
        }
    }
}
