package com.cyleto.maxtouch;

public final class ObjectLogger {

    /**
     * Calls toString on the object if it is not null.
     * @param object the object to stringify
     * @param <T> type of the object
     */
    public static <T> void logObject(T object) {
        if (object != null) {
            object.toString();
        }
    }
}
