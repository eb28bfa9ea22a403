package com.branerio.qqresult;

import android.content.Intent;

/** Both outcomes in one listener: onResult(data) on RESULT_OK, onCancel() otherwise. */
public interface ResultOrCancelListener {
  void onResult(Intent data);

  void onCancel();
}
