package com.branerio.qqresult;

import android.content.Intent;

/** onResult(data) on RESULT_OK (data may be null); onCompleted() once the activity has ended. */
public interface ResultCallback {
  void onResult(Intent data);

  default void onCompleted() {
  }
}
