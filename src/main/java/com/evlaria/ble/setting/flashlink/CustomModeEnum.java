/*
 * Each enum stores its id narrowed to a byte for writing to the tracker.
 */
package com.evlaria.ble.setting.flashlink;

/**
 * Ids the tracker uses for button mappings. Key codes are HID usage ids: media keys from the
 * consumer page, the others from the keyboard page.
 */
public class CustomModeEnum {
    public enum CustomModeType {
        /**
         * The ids 0 to 5 follow declaration order, so reordering the constants does not change
         * what is sent.
         */
        TRACKER(0), HID_KEYBOARD(1), HID_MEDIA(2), BOLT_AUTO(3), BOLT_LEVEL(4), BOLT_ITERATE(5);

        private final byte mId;

        CustomModeType(int id) {
            // The id is cast once here; getId returns the stored byte.
            mId = (byte) id;
        }

        public byte getId() {
            return mId;
        }
    }

    public enum UserEventNumber {
        PLUTO_TRIPLE_TAP(3);

        private final byte mId;

        UserEventNumber(int id) {
            mId = (byte) id;
        }

        public byte getId() {
            return mId;
        }
    }

    public enum AnimNumber {
        TRIPLE_PRESS_SUCCEEDED(9);

        private final byte mId;

        AnimNumber(int id) {
            mId = (byte) id;
        }

        public byte getId() {
            return mId;
        }
    }

    public enum KeyCode {
        /**
         * Ids above 127 turn negative as bytes: 0xCD is stored as -51. Use getId() & 0xFF to
         * recover the usage id.
         */
        MEDIA_PLAY_PAUSE(0xCD), MEDIA_NEXT_SONG(0xB5), MEDIA_PREVIOUS_SONG(0xB6),
        MEDIA_VOLUME_UP_OR_SELFIE(0xE9), MEDIA_VOLUME_DOWN(0xEA),
        KB_KEY_RIGHT(0x4F), KB_KEY_LEFT(0x50), KB_B(0x05);

        private final byte mId;

        KeyCode(int id) {
            mId = (byte) id;
        }

        public byte getId() {
            return mId;
        }
    }
}
