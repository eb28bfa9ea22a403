package com.branerio.qqresult;

import android.content.Intent;

/** Result listener: a(data) on RESULT_OK. */
public interface b_2 {
  void a(Intent data);
}
