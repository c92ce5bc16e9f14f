package com.dortatia.sqflite.f;

import java.util.List;

/**
 * SQL operation (single command)
 */
abstract public class b_2 implements f {

    private String e() {
        return a("sql");
    }

    private List<Object> f() {
        return a("arguments");
    }

    public Boolean a() {
        return b("inTransaction");
    }

    public com.dortatia.sqflite.d_2 b() {
        String sql = e();
        List<Object> arguments = f();
        return new com.dortatia.sqflite.d_2(sql, arguments);
    }

    public boolean c() {
        Object noResult = a("noResult");
        return Boolean.TRUE.equals(noResult);
    }

    public boolean d() {
        Object continueOnError = a("continueOnError");
        return Boolean.TRUE.equals(continueOnError);
    }

    private Boolean b(String key) {
        Object value = a(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else {
            return null;
        }
    }
}
