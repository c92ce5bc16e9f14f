package io.flutter.plugin.common;

import java.util.Map;

/** Stand-in for the Flutter engine's method call: a method name and its decoded arguments. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The value under key when the arguments are a map; null without arguments. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        // Flutter's MethodCall also reads a JSONObject here, where this stub throws.
        throw new ClassCastException("arguments are not a map: " + arguments.getClass().getName());
    }
}
