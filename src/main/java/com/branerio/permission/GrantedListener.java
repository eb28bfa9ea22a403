package com.branerio.permission;

/** Grant listener (see {@link PermitCallback}). */
public interface GrantedListener extends PermitCallback {
}
