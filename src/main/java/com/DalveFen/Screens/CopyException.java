package com.DalveFen.Screens;

/**
 * Thrown when a record could not be deep-copied (serialization of the copy failed).
 */
public class CopyException extends Exception {

    public CopyException(String message, Throwable cause) {
        super(message, cause);
    }
}
