package com.branerio.qqresult;

/** Cancel listener: onCancel() when the activity ends without RESULT_OK. */
public interface CancelListener {
  void onCancel();
}
