/*
 * An immutable event that carries only the login's type; LoginNavigator posts it after telling the
 * app.
 */
package com.dratetia.libraries.login.event;

/**
 * Posted on the EventBus when a login ends well; type is the way it was done: 1 the login screen,
 * 2 the passive login screen, 3 one-tap, other values a platform account given a phone.
 */
public class LoginEvent {

    public final int type;

    public LoginEvent(int type) {
        this.type = type;
    }
}
