package io.flutter.plugin.common;

import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the Flutter engine's method channel. A handler's RuntimeException answers the
 * call with an error, and a second reply to one call throws, as in Flutter.
 */
public class MethodChannel {
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(final MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new BinaryMessenger.BinaryMessageHandler() {
            @Override
            public void onMessage(Object message, final BinaryMessenger.BinaryReply reply) {
                try {
                    handler.onMethodCall((MethodCall) message, new Result() {
                        @Override
                        public void success(Object result) {
                            reply.reply(Arrays.asList(result));
                        }

                        @Override
                        public void error(String errorCode, String errorMessage, Object errorDetails) {
                            reply.reply(Arrays.asList(errorCode, errorMessage, errorDetails));
                        }

                        @Override
                        public void notImplemented() {
                            reply.reply(null);
                        }
                    });
                } catch (RuntimeException e) {
                    Log.e("MethodChannel#" + name, "Failed to handle method call", e);
                    // Flutter adds the exception's stack trace to this error; the envelope here
                    // holds only the code, the message and null details.
                    reply.reply(Arrays.asList("error", e.getMessage(), null));
                }
            }
        });
    }
}
