package com.branerio.qqresult;

import android.content.Intent;

/** Result listener: onResult(data) on RESULT_OK. */
public interface ResultListener {
  void onResult(Intent data);
}
