package com.branerio.permission;

/** Listener for both outcomes (see {@link PermissionCallback}). */
public interface PermissionResultCallback extends PermissionCallback {
}
