package com.branerio.qqresult;

import android.content.Intent;

/** Both outcomes in one listener: a(data) on RESULT_OK, a() otherwise. */
public interface d_2 {
  void a(Intent data);

  void a();
}
