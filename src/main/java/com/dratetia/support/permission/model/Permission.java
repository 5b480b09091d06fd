/*
 * Immutable pair of a permission name and whether it was granted; a plain denial and a
 * never-ask-again denial both carry false.
 */
package com.dratetia.support.permission.model;

/**
 * One runtime permission and the user's answer to it.
 */
public class Permission {

    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
