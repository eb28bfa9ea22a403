package com.branerio.permission;

/** Grant listener (see {@link PermitCallback}). */
public interface GrantedCallback extends PermitCallback {
}
