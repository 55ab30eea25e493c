package com.evlaria.ble.shine.parser;

public class ActivityParserFactory {
    /**
     * The tracker writes one file format, so every format gets the same parser, which refuses
     * the ones it does not know.
     */
    public static ActivityParser create(int format) {
        return new ActivityParser();
    }
}
