/*
 * Checked exception for player failures, such as starting without a source or a data source that
 * cannot be set, optionally with its cause.
 */
package com.cyleto.maxtouch.screenrecorder.player;

/**
 * General exception for player issues.
 */
public final class PlayerException extends Exception {

    public PlayerException(String detailMessage) {
        super(detailMessage);
    }

    public PlayerException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
