/*
 * A java.util.Timer that records in a package-visible flag whether cancel() has been called.
 */
package com.dratetia.support.clad.util;

import java.util.Timer;

public class CancellableTimer extends Timer {

    // 标记Timer是否已经被取消
    boolean cancelled;

    @Override
    public void cancel() {
        super.cancel();
        cancelled = true;
    }

}
