package com.branerio.permission;

/** Refusal listener (see {@link RefuseCallback}). */
public interface d_2 extends RefuseCallback {
}
