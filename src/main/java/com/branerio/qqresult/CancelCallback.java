package com.branerio.qqresult;

/** Told when the started activity ends without RESULT_OK. */
public interface CancelCallback {
  void onCancel();
}
