package com.branerio.qqresult;

/** Cancel listener: a() when the activity ends without RESULT_OK. */
public interface c_2 {
  void a();
}
