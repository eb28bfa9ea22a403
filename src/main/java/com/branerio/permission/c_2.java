package com.branerio.permission;

/** Grant listener (see {@link PermitCallback}). */
public interface c_2 extends PermitCallback {
}
