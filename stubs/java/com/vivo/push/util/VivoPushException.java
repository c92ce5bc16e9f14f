/** Stand-in for the vivo push SDK's checked exception, thrown when the client can't be initialised. */
package com.vivo.push.util;

public class VivoPushException extends Exception {
    public VivoPushException(String message) {
        super(message);
    }
}
