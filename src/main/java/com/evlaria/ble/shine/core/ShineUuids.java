/*
 * Holds one service UUID in two forms: dashless upper-case hex text and a one-element UUID array.
 */
package com.evlaria.ble.shine.core;

import java.util.Locale;
import java.util.UUID;

public class ShineUuids {
    public static final String SERVICE_UUID_HEX = "3dda0001-957f-7d4a-34a6-74696673696d".replace("-", "").toUpperCase(Locale.US);
    public static final UUID[] SERVICE_UUIDS = {UUID.fromString("3dda0001-957f-7d4a-34a6-74696673696d")};
}
