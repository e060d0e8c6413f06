// A small stand-in for a permission library, written from this app's callers.
package com.hjq.permissions;

import java.util.List;

/** Result of {@link XXPermissions#request}. */
public interface OnPermissionCallback {

    /** The granted permissions; all is true when every requested permission was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** The denied permissions; never is true when the system will no longer ask for some of them. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
