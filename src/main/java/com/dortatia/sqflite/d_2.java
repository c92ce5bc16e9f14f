package com.dortatia.sqflite;

import java.util.List;

/**
 * SQL command: the statement and its arguments
 */
public class d_2 {
    private final String a;
    private final List<Object> b;

    public d_2(String sql, List<Object> arguments) {
        this.a = sql;
        this.b = arguments;
    }

    public String c() {
        return a;
    }

    public List<Object> b() {
        return b;
    }
}
