package com.elvishew.okskin.exception;

/**
 * Thrown when a skin has no color for the asked resource.
 */
public class ColorNotFoundException extends Exception {

    public ColorNotFoundException(String message) {
        super(message);
    }
}
