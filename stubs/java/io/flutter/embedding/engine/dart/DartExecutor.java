/*
 * Holds the channel handlers itself and acts as the Dart side, calling handlers on the caller's
 * thread and collecting stream events in lists, whereas Flutter's DartExecutor carries encoded
 * bytes to a Dart isolate and has no invokeMethod, listen or cancel.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Flutter engine's Dart executor: the platform's messenger, and the Dart side
 * that the host drives (invoke a method on a channel, listen to or cancel an event channel).
 */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private final Map<String, List<Object>> streams = new ConcurrentHashMap<>();

    /** What Dart got back for one method call; filled in when the platform answers. */
    public static final class Reply implements BinaryReply {
        private volatile boolean done;
        private volatile List<?> envelope;

        @Override
        public void reply(Object reply) {
            if (done) {
                throw new IllegalStateException("Reply already submitted");
            }
            envelope = (List<?>) reply;
            done = true;
        }

        public boolean isDone() {
            return done;
        }

        public boolean isNotImplemented() {
            return done && envelope == null;
        }

        public boolean isError() {
            return done && envelope != null && envelope.size() == 3;
        }

        /** The success value, or the error code of an error. */
        public Object value() {
            return envelope == null ? null : envelope.get(0);
        }

        @Override
        public String toString() {
            if (!done) {
                return "(no reply)";
            }
            if (envelope == null) {
                return "notImplemented";
            }
            return envelope.size() == 3 ? "error " + envelope : String.valueOf(envelope.get(0));
        }
    }

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        List<Object> events = streams.get(channel);
        if (events != null && message != null) {
            List<?> envelope = (List<?>) message;
            events.add(envelope.size() == 1 ? envelope.get(0) : envelope);
        }
        if (callback != null) {
            // Flutter's reply to a send comes later from Dart; here it is always null and given at
            // once.
            callback.reply(null);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Dart's side: calls method on channel. A channel with no handler answers "not implemented". */
    public Reply invokeMethod(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** Dart's side: listens to an event channel; the list receives each event as it is sent. */
    public List<Object> listen(String channel, Object arguments) {
        List<Object> events = Collections.synchronizedList(new ArrayList<>());
        streams.put(channel, events);
        invokeMethod(channel, "listen", arguments);
        return events;
    }

    /** Dart's side: cancels a stream; later events are dropped. */
    public Reply cancel(String channel, Object arguments) {
        streams.remove(channel);
        return invokeMethod(channel, "cancel", arguments);
    }
}
