/*
 * Receives the outcome of a permission request, either granted or the list of denied permissions.
 */
package com.branerio.permission;

import java.util.List;

public interface PermissionCallback {
  void permit();

  void refuse(List<String> deniedPermissions);
}
