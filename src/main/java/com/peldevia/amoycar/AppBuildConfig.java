/*
 * Compile-time constants for the app build: debug flag off, package id, build type, empty flavor,
 * version code and version name.
 */
package com.peldevia.amoycar;

public final class AppBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.peldevia.amoycar";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "1.0.0";
}
