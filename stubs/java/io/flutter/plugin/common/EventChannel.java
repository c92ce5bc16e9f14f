package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for the Flutter engine's event channel: Dart's "listen" and "cancel" reach the stream
 * handler, and only the active sink delivers; a sink replaced or cancelled sends nothing.
 */
public class EventChannel {
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(final StreamHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        final AtomicReference<EventSink> activeSink = new AtomicReference<>();
        messenger.setMessageHandler(name, new BinaryMessenger.BinaryMessageHandler() {
            @Override
            public void onMessage(Object message, BinaryMessenger.BinaryReply reply) {
                MethodCall call = (MethodCall) message;
                if (call.method.equals("listen")) {
                    EventSink sink = new EventSink() {
                        @Override
                        public void success(Object event) {
                            send(Arrays.asList(event));
                        }

                        @Override
                        public void error(String errorCode, String errorMessage, Object errorDetails) {
                            send(Arrays.asList(errorCode, errorMessage, errorDetails));
                        }

                        @Override
                        public void endOfStream() {
                            send(null);
                        }

                        private void send(Object envelope) {
                            // Unlike Flutter's sink, this one still sends after endOfStream.
                            if (activeSink.get() == this) {
                                messenger.send(name, envelope, null);
                            }
                        }
                    };
                    if (activeSink.getAndSet(sink) != null) {
                        handler.onCancel(null);
                    }
                    // Flutter catches a RuntimeException from onListen, clears the sink and
                    // replies with an error; here it propagates with the sink still active and no
                    // reply.
                    handler.onListen(call.arguments, sink);
                    reply.reply(Arrays.asList((Object) null));
                } else if (call.method.equals("cancel") && activeSink.getAndSet(null) != null) {
                    handler.onCancel(call.arguments);
                    reply.reply(Arrays.asList((Object) null));
                } else {
                    // Unknown methods also get this error here, whereas Flutter replies null to
                    // them.
                    reply.reply(Arrays.asList("error", "No active stream to cancel", null));
                }
            }
        });
    }
}
