/*
 * Receives only the denied permissions when a request is refused.
 */
package com.branerio.permission;

import java.util.List;

public interface RefuseCallback {
  void refuse(List<String> deniedPermissions);
}
