/*
 * Looks up Android resource ids by name at run time, with one helper per resource type: layout,
 * string, drawable, style, id, color and array. Each call asks the context's Resources for the
 * identifier inside the context's own package name, so names defined under other packages are not
 * found.
 */
package com.branerio.library.resources;

import android.content.Context;

public class ResourceIds {
  /**
   * Returns 0 when no layout of that name exists, so callers should check before inflating. The
   * other helpers behave the same way.
   */
  public static int getLayoutId(Context context, String name) {
    return context.getResources()
        .getIdentifier(name, "layout", context.getPackageName());
  }

  public static int getStringId(Context context, String name) {
    return context.getResources()
        .getIdentifier(name, "string", context.getPackageName());
  }

  public static int getDrawableId(Context context, String name) {
    return context.getResources()
        .getIdentifier(name, "drawable", context.getPackageName());
  }

  public static int getStyleId(Context context, String name) {
    return context.getResources()
        .getIdentifier(name, "style", context.getPackageName());
  }

  public static int getViewId(Context context, String name) {
    return context.getResources()
        .getIdentifier(name, "id", context.getPackageName());
  }

  public static int getColorId(Context context, String name) {
    return context.getResources()
        .getIdentifier(name, "color", context.getPackageName());
  }

  public static int getArrayId(Context context, String name) {
    return context.getResources()
        .getIdentifier(name, "array", context.getPackageName());
  }
}
