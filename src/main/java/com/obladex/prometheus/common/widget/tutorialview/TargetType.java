/*
 * Integer constants naming kinds of tutorial target: image view, drawable or text view.
 */
package com.obladex.prometheus.common.widget.tutorialview;

public class TargetType {
    public static final int IMAGEVIEW = 0;
    public static final int DRAWABLE = 1;
    public static final int TEXTVIEW = 2;
}
