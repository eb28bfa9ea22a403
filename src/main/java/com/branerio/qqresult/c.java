package com.branerio.qqresult;

/** A no-argument action. */
public interface c {
  void a();
}
