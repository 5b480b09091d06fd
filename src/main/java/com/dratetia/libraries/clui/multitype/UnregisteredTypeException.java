/*
 * Unchecked exception whose message asks whether the item class, named by its simple name without
 * package, and its provider were registered.
 */
package com.dratetia.libraries.clui.multitype;

/**
 * Thrown in debug builds when an item's class has no provider registered.
 */
public class UnregisteredTypeException extends RuntimeException {

    public UnregisteredTypeException(Class<?> clazz) {
        super("Have you registered the " + clazz.getSimpleName() + ".class and its provider?");
    }
}
