/*
 * Has no state; release() does nothing and may be called any number of times.
 */
package cn.branonex.financial_v2.widget.share;

/**
 * A share screen's helper around ShareManager. Plain: with no share channel here it holds
 * nothing, so release() has nothing to let go of.
 */
public class ShareHelper {

    public void release() {
    }
}
