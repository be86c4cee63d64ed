// Replacement for the AndPermission library (com.yanzhenjie.permission): asked to explain a
// request the user refused once before.
package com.yanzhenjie.permission;

public interface RationaleListener {
    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
