package com.branerio.qqresult;

import android.content.Intent;

/** Receives the data of a RESULT_OK (an empty Intent when the activity set none). */
public interface OnResultListener {
  void onResult(Intent data);
}
