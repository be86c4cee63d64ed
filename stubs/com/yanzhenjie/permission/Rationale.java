// Replacement for the AndPermission library (com.yanzhenjie.permission): a pending request that
// waits while the app explains why it needs the permissions.
package com.yanzhenjie.permission;

public interface Rationale {
    /** Gives up the request; it ends as refused. */
    void cancel();

    /** Goes on with the request. */
    void resume();
}
