package com.obladex.prometheus.common.widget.tutorialview;

/**
 * Callback for when the ShowTipsShowCase was dismissed
 * Useful to show the next ShowTipsSowCase
 */
public interface ShowTipsViewInterface {
    /**
     * Takes no arguments, so a listener cannot tell which tip was dismissed.
     */
    void gotItClicked();
}
