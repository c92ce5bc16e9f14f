/*
 * Abstract operation that derives its SQL command and flags from whatever parameter lookup
 * a(String) a subclass supplies. b() pairs the "sql" and "arguments" values. c() and d() read true
 * only for a Boolean TRUE, so a missing or non-Boolean entry counts as false. a() yields null
 * instead of failing when "inTransaction" is absent or not a Boolean.
 */
package com.dortatia.sqflite.f;

import java.util.List;

/**
 * SQL operation (single command)
 */
abstract public class b_2 implements f {

    private String getSql() {
        return a("sql");
    }

    private List<Object> getSqlArguments() {
        return a("arguments");
    }

    public Boolean a() {
        return getBoolean("inTransaction");
    }

    public com.dortatia.sqflite.d_2 b() {
        String sql = getSql();
        List<Object> arguments = getSqlArguments();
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

    private Boolean getBoolean(String key) {
        Object value = a(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else {
            return null;
        }
    }
}
