/*
 * Mutable holder for one byte, kept in its public field.
 */
package com.evlaria.ble.obfuscated.request;

public class ByteValue {

    public byte value;
}
