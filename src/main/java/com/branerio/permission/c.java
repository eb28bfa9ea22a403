package com.branerio.permission;

/** Grant listener (see {@link PermitCallback}). */
public interface c extends PermitCallback {
}
