/*
 * Tests the operation wrappers with a recording MethodChannel.Result instead of a real channel.
 * Successes, errors and notImplemented are all stored in one ordered list, so each assertion
 * checks both what was answered and in what order.
 */
package com.dortatia.sqflite.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class OperationTest {
    /**
     * Each answer is added in call order, and an error is stored as a [code, message, details]
     * list, so one assertEquals covers a whole sequence.
     */
    private final List<Object> answers = new ArrayList<>();
    private final MethodChannel.Result result = new MethodChannel.Result() {
        public void success(Object value) {
            answers.add(value);
        }

        public void error(String code, String message, Object details) {
            answers.add(Arrays.asList(code, message, details));
        }

        public void notImplemented() {
            answers.add("notImplemented");
        }
    };

    private static Map<String, Object> args() {
        // A typical request map: one statement with one argument, with the transaction and
        // continue flags set, which the tests read back.
        Map<String, Object> args = new HashMap<>();
        args.put("method", "execute");
        args.put("sql", "INSERT INTO t VALUES (?)");
        args.put("arguments", Arrays.asList(1));
        args.put("inTransaction", true);
        args.put("continueOnError", true);
        return args;
    }

    /**
     * A one-entry mutable map, so expected maps can be built up with put.
     */
    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void batchOperationReadsItsArgumentsAndAddsItsOutcome() {
        // This operation is built from the request map with the flag false. The getters must
        // return the method, the inTransaction value and the flags.
        c_2 op = new c_2(args(), false);
        assertEquals("execute", op.f());
        assertEquals(Boolean.TRUE, op.a());
        assertTrue(op.d());
        assertFalse(op.c());
        Map<String, Object> command = map("sql", "INSERT INTO t VALUES (?)");
        command.put("arguments", Arrays.asList(1));
        // The expected command map has only sql and arguments. The method and the flags must not
        // be in it.
        assertEquals(command, h.a(op));

        // The success value 7 and the later error are each expected to be appended to the results
        // list as a one-key map: "result", or "error" holding code, message and data.
        op.success(7L);
        List<Map<String, Object>> results = new ArrayList<>();
        op.b(results);
        op.error("sqlite_error", "no such table", "t");
        op.a(results);
        Map<String, Object> error = map("code", "sqlite_error");
        error.put("message", "no such table");
        error.put("data", "t");
        assertEquals(Arrays.asList(map("result", 7L), map("error", error)), results);
        // Afterwards, only the error is expected to reach answers through the channel result.
        op.a(result);
        assertEquals(Arrays.asList(Arrays.asList("sqlite_error", "no such table", "t")), answers);
    }

    @Test
    public void batchOperationWithNoResultAddsNothing() {
        // With the flag true, neither the success nor the error may add anything to results, and
        // op.c() reports true.
        c_2 op = new c_2(args(), true);
        op.success(7L);
        op.error("sqlite_error", "no such table", null);
        List<Map<String, Object>> results = new ArrayList<>();
        op.b(results);
        op.a(results);
        assertTrue(op.c());
        assertTrue(results.isEmpty());
    }

    @Test
    public void methodCallAndCommandOperationsAnswerThroughTheirResult() {
        // A method call operation takes sql and arguments from the call's argument map. Every
        // outcome goes to result in order.
        e call = new e(new MethodCall("query", args()), result);
        assertEquals("INSERT INTO t VALUES (?)", call.b().c());
        assertEquals(Arrays.asList(1), call.b().b());
        assertEquals(Boolean.TRUE, call.a());
        call.success(1);
        call.error("closed", "database closed", null);

        // A command built with null arguments is accepted.
        com.dortatia.sqflite.d_2 command = new com.dortatia.sqflite.d_2("SELECT 1", null);
        // A command operation with the flag false must return the same command instance and report
        // FALSE.
        d_2 op = new d_2(result, command, false);
        assertEquals(command, op.b());
        assertEquals(Boolean.FALSE, op.a());
        op.success(2);
        op.error("busy", "locked", "x");
        // All four outcomes from both operations arrive in answers in the order they were sent.
        assertEquals(Arrays.asList(1, Arrays.asList("closed", "database closed", null), 2,
                Arrays.asList("busy", "locked", "x")), answers);
    }
}
