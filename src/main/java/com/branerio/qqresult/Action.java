package com.branerio.qqresult;

/** A no-argument action. */
public interface Action {
  void run();
}
