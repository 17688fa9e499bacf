package com.loopj.android.http;

import java.io.IOException;

/**
 * Exception thrown when encountering an invalid Base64 input character.
 *
 */
public class Base64DataException extends IOException {

    /**
     * Construct a new exception with the given detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public Base64DataException(String detailMessage) {
        // Only the message is kept, with no cause attached to the exception.
        super(detailMessage);
    }
}
