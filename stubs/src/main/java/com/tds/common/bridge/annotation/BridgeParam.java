/*
 * Stand-in for the maker's engine bridge (that SDK can't be had here): names a parameter the game
 * passes, and the element class of an array parameter.
 */
package com.tds.common.bridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface BridgeParam {
    String value();

    Class<?> arrayClz() default Object.class;
}
