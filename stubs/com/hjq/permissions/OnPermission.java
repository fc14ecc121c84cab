package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for the old XXPermissions callback (the library is not served in this API form):
 * told which of the requested permissions were granted and which were denied.
 */
public interface OnPermission {
    /** isAll: every requested permission was granted. */
    void hasPermission(List<String> granted, boolean isAll);

    /** quick: at least one was denied for good (the system no longer asks). */
    void noPermission(List<String> denied, boolean quick);
}
