package com.branerio.permission;

/** Told when every requested permission is granted. */
public interface PermitCallback {
  void permit();
}
