package com.branerio.permission;

/** Listener for both outcomes (see {@link PermissionCallback}). */
public interface e_2 extends PermissionCallback {
}
