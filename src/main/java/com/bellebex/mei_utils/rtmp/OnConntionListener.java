/*
 * Callbacks reporting a connection attempt's start, success, or failure with a message.
 */
package com.bellebex.mei_utils.rtmp;

public interface OnConntionListener {

    void onConntecting();

    void onConntectSuccess();
    void onConntectFail(String msg);
}
