package com.mivevo.iosdialpad.services;

/**
 * Callback that receives the string chosen in a dialog.
 */
public interface StringInterface {
    /**
     * It has a single method, so callers can pass a lambda.
     */
    void string(String value);
}
