/*
 * Operation that reads its parameters from a given map and, instead of replying over a channel,
 * records its outcome in the inner recorder returned by e(). Once the operation has run, the
 * caller copies that outcome into a shared results list: b(List) appends {"result": value} and
 * a(List) appends {"error": {"code", "message", "data"}}. Both are skipped when noResult was set
 * at construction. a(MethodChannel.Result) instead forwards the recorded error straight to a
 * callback.
 */
package com.dortatia.sqflite.f;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class c_2 extends com.dortatia.sqflite.f.a_2 {
    final Map<String, Object> arguments;
    final a_2 operationResult = new a_2();
    final boolean noResult;

    public c_2(Map<String, Object> arguments, boolean noResult) {
        this.arguments = arguments;
        this.noResult = noResult;
    }

    /**
     * Unchecked cast: a missing key returns null, and a value of the wrong type fails only where
     * the caller assigns it.
     */
    public <T> T a(String key) {
        return (T) arguments.get(key);
    }

    public void b(List<Map<String, Object>> results) {
        // Send result to the result list
        if (!c()) {
            Map<String, Object> resultMap = h();
            results.add(resultMap);
        }
    }

    public boolean c() {
        return noResult;
    }

    public g e() {
        return operationResult;
    }

    public String f() {
        return (String) arguments.get("method");
    }

    /**
     * Fields never set by error() appear as null values in the nested map.
     */
    public Map<String, Object> g() {
        Map<String, Object> map = new HashMap<>();
        final Map<String, Object> errorMap = new HashMap<>();
        errorMap.put("code", operationResult.errorCode);
        errorMap.put("message", operationResult.errorMessage);
        errorMap.put("data", operationResult.errorDetails);
        map.put("error", errorMap);
        return map;
    }

    public Map<String, Object> h() {
        Map<String, Object> map = new HashMap<>();
        map.put("result", operationResult.result);
        return map;
    }


    public void a(MethodChannel.Result resultCallback) {
        resultCallback.error(operationResult.errorCode, operationResult.errorMessage, operationResult.errorDetails);
    }

    public void a(List<Map<String, Object>> results) {
        if (!c()) {
            Map<String, Object> operationMap = g();
            results.add(operationMap);
        }
    }

    /**
     * Keeps only the latest success value and the latest error fields, stored independently, so
     * h() and g() each read just their own part.
     */
    public class a_2 implements g {
        Object result;
        String errorCode;
        String errorMessage;
        Object errorDetails;

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.errorDetails = errorDetails;
        }

        @Override
        public void success(Object result) {
            this.result = result;
        }
    }
}
