// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project from its callers: marks a method
// taking a View that ViewUtils.inject sets as the click listener of the view of this id.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    /**
     * Takes a single view id, where xUtils takes an array of ids.
     */
    int value();
}
