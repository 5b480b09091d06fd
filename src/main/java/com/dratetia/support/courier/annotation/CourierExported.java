/*
 * A runtime-retained type annotation that CourierManager reads by reflection to register modules
 * and to aim client proxies.
 */
package com.dratetia.support.courier.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The courier name of a module. On a CourierModule it is the name the module is registered and
 * called under; on a client interface it is the name of the module the client's calls go to.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CourierExported {
    /**
     * If two modules share a value, the one registered later replaces the other.
     */
    String value();
}
