package com.elvishew.okskin.annotations;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The view class a ViewAware class is made for. It also serves the view's subclasses that have no
 * aware of their own.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BindView {
    Class<? extends View> value();
}
