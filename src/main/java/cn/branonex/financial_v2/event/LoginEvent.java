/*
 * Event object whose only content is an int saying what changed.
 */
package cn.branonex.financial_v2.event;

/**
 * Posted on the event bus when the login state changes; type 6 is a finished login.
 */
public class LoginEvent {

    public final int type;

    public LoginEvent(int type) {
        this.type = type;
    }
}
