/*
 * Replaces the private message handler of a Flutter engine's PlatformChannel with a dynamic proxy,
 * so that clipboard reads from the Dart side get an empty string while other calls still reach the
 * earlier handler. blockClipboardRead reads the current handler by reflection, wraps it in
 * ClipboardInvocationHandler and writes the proxy back into the same field. The proxy wraps
 * whatever handler the field holds at the moment of the call.
 */
package com.evvivo.vpaiandroid;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.systemchannels.PlatformChannel;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ClipboardHook {

    /**
     * Passes each interface call on to target, except getClipboardData, which gets an empty string
     * without reaching target.
     */
    public static class ClipboardInvocationHandler implements InvocationHandler {
        private Object target;

        public ClipboardInvocationHandler(Object target) {
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if ("getClipboardData".equals(method.getName())) {
                return "";
            }
            // Arguments pass through unchanged; Method.invoke wraps any exception thrown by target
            // in InvocationTargetException.
            return method.invoke(target, args);
        }
    }

    public static void blockClipboardRead(final FlutterEngine engine) {
        try {
            Class<?> handlerClass = PlatformChannel.PlatformMessageHandler.class;
            // The name must match the private field in the Flutter embedding; if it is absent,
            // getDeclaredField throws NoSuchFieldException, caught below, and the engine is left
            // unchanged.
            Field f = PlatformChannel.class.getDeclaredField("platformMessageHandler");
            if (f == null) {
                return;
            }
            f.setAccessible(true);
            PlatformChannel cbChannel = engine.getPlatformChannel();
            Object originalPlatformMessageHandler = f.get(cbChannel);
            // The proxy implements only the PlatformMessageHandler interface, so only that
            // interface's methods are routed through the handler.
            Object newPlatformMessageHanlder = Proxy.newProxyInstance(
                    handlerClass.getClassLoader(),
                    new Class[]{handlerClass},
                    new ClipboardInvocationHandler(originalPlatformMessageHandler)
            );
            f.set(cbChannel, newPlatformMessageHanlder);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
