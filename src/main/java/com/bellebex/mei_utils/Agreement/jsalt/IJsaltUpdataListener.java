/*
 * Callback pair that reports whether an update succeeded or failed.
 */
package com.bellebex.mei_utils.Agreement.jsalt;

public interface IJsaltUpdataListener {
    void UpdataSuccess();
    void UpdataFailure();
}
