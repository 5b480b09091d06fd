/*
 * Stand-in for the Xiaoniu SDK's result callback (com.xiaoniu.wheelloansdk.NeoWheelCallback),
 * which no registry serves.
 */
package com.xiaoniu.wheelloansdk;

public interface NeoWheelCallback {

    void result(String requestCode, String result);
}
