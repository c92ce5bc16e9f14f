package com.dortatia.sqflite.f;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class c_2 extends com.dortatia.sqflite.f.a_2 {
    final Map<String, Object> a;
    final a_2 b = new a_2();
    final boolean c;

    public c_2(Map<String, Object> arguments, boolean noResult) {
        this.a = arguments;
        this.c = noResult;
    }

    public <T> T a(String key) {
        return (T) a.get(key);
    }

    public void b(List<Map<String, Object>> results) {
        // Send result to the result list
        if (!c()) {
            Map<String, Object> resultMap = h();
            results.add(resultMap);
        }
    }

    public boolean c() {
        return c;
    }

    public g e() {
        return b;
    }

    public String f() {
        return (String) a.get("method");
    }

    public Map<String, Object> g() {
        Map<String, Object> map = new HashMap<>();
        final Map<String, Object> errorMap = new HashMap<>();
        errorMap.put("code", b.b);
        errorMap.put("message", b.c);
        errorMap.put("data", b.d);
        map.put("error", errorMap);
        return map;
    }

    public Map<String, Object> h() {
        Map<String, Object> map = new HashMap<>();
        map.put("result", b.a);
        return map;
    }


    public void a(MethodChannel.Result resultCallback) {
        resultCallback.error(b.b, b.c, b.d);
    }

    public void a(List<Map<String, Object>> results) {
        if (!c()) {
            Map<String, Object> operationMap = g();
            results.add(operationMap);
        }
    }

    public class a_2 implements g {
        Object a;
        String b;
        String c;
        Object d;

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.b = errorCode;
            this.c = errorMessage;
            this.d = errorDetails;
        }

        @Override
        public void success(Object result) {
            this.a = result;
        }
    }
}
