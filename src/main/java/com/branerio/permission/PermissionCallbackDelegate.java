/*
 * Adapts the two single-method callbacks to the combined PermissionCallback interface, so either
 * one can be supplied alone.
 */
package com.branerio.permission;

import java.util.List;

/** Forwards permission results to the separate permit and refuse callbacks, when set. */
class PermissionCallbackDelegate implements PermissionCallback {
  PermitCallback permitCallback;
  RefuseCallback refuseCallback;

  public PermissionCallbackDelegate(PermitCallback permitCallback, RefuseCallback refuseCallback) {
    this.permitCallback = permitCallback;
    this.refuseCallback = refuseCallback;
  }

  /**
   * A null callback makes the matching result a silent no-op, here and in refuse.
   */
  @Override public void permit() {
    if (permitCallback != null) permitCallback.permit();
  }

  @Override public void refuse(List<String> deniedPermissions) {
    if (refuseCallback != null) refuseCallback.refuse(deniedPermissions);
  }
}
