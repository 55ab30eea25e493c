package com.obladex.prometheus.common.enums;

/**
 * A device's bookmark (triple tap) state: the lowest bit says whether tapping marks a bookmark;
 * the other bits are kept as they are.
 */
public class BookmarkState {

    private static final int BOOKMARK_ON = 1;

    public static boolean isBookmarkOn(int state) {
        return (state & BOOKMARK_ON) != 0;
    }

    public static int turnBookmarkOnOff(int state, boolean on) {
        return on ? state | BOOKMARK_ON : state & ~BOOKMARK_ON;
    }
}
