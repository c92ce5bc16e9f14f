/*
 * Holds one SQL statement with its argument list; both fields are final and keep exactly the
 * references passed in, so the list is neither copied nor checked, and it may be null, as
 * OperationTest passes.
 */
package com.dortatia.sqflite;

import java.util.List;

/**
 * SQL command: the statement and its arguments
 */
public class d_2 {
    private final String sql;
    private final List<Object> arguments;

    public d_2(String sql, List<Object> arguments) {
        this.sql = sql;
        this.arguments = arguments;
    }

    public String c() {
        return sql;
    }

    public List<Object> b() {
        return arguments;
    }
}
