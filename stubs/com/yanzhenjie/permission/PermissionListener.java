// Replacement for the AndPermission library (com.yanzhenjie.permission), whose served versions
// need the old support library: the result of a permission request.
package com.yanzhenjie.permission;

import java.util.List;

public interface PermissionListener {
    void onSucceed(int requestCode, List<String> grantPermissions);

    void onFailed(int requestCode, List<String> deniedPermissions);
}
