/*
 * Turns an operation's command into a map under "sql" and "arguments", and returns null rather
 * than an empty map when the operation has no command.
 */
package com.dortatia.sqflite.f;

import java.util.HashMap;
import java.util.Map;

public class h {
    static public Map<String, Object> a(f operation) {
        Map<String, Object> operationMap = null;
        com.dortatia.sqflite.d_2 command = operation.b();
        if (command != null) {
            operationMap = new HashMap<>();
            operationMap.put("sql", command.c());
            operationMap.put("arguments", command.b());
        }
        return operationMap;

    }
}
