package com.elvishew.okskin.exception;

/**
 * Thrown when a skin has no drawable for the asked resource.
 */
public class DrawableNotFoundException extends Exception {

    public DrawableNotFoundException(String message) {
        super(message);
    }
}
