// Stand-in for the result type the app's chenenyu Router (1.6.5 fork) emits from goRxResult.
package com.ralrevel.rxresult

import android.content.Intent

class ActivityResult(val requestCode: Int, val resultCode: Int, val data: Intent?)
