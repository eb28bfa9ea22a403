package com.branerio.permission;

/** Refusal listener (see {@link RefuseCallback}). */
public interface DeniedCallback extends RefuseCallback {
}
