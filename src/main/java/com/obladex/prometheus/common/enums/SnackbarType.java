package com.obladex.prometheus.common.enums;

/**
 * How many lines of text a snackbar shows.
 */
public enum SnackbarType {
    SINGLE_LINE(1),
    MULTI_LINE(2);

    private final int mMaxLines;

    SnackbarType(int maxLines) {
        mMaxLines = maxLines;
    }

    public int getMaxLines() {
        return mMaxLines;
    }
}
