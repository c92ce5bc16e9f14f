package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter engine's messenger between Dart and the platform. No codec runs here:
 * messages are the Java values Dart's standard codec gives (ArrayList, HashMap, Integer, Long,
 * Double, String, Boolean), a MethodCall for a method or stream request, and replies are envelopes:
 * [value] for success, [code, message, details] for an error, null for "not implemented".
 */
public interface BinaryMessenger {
    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }

    /** Platform to Dart: an event envelope on a stream channel. */
    void send(String channel, Object message, BinaryReply callback);

    /** Dart to platform: the handler for a channel, or null to remove it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);
}
