/*
 * Event object carrying only an int that tells who asked the browser to reload.
 */
package cn.branonex.financial_v2.event;

/**
 * Asks the open in-app browser to reload its page; type says who asked (1: the courier).
 */
public class BrowserRefreshEvent {

    public final int type;

    public BrowserRefreshEvent(int type) {
        this.type = type;
    }
}
