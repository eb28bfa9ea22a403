// Stand-in for xhe Toasty's toast style factory (obfuscated name kept as the caller uses it): builds the view of each toast.
package com.xhe.toasty;

import android.app.Activity;

import com.xhe.toasty.a.c_2;

public abstract class d_2 {
    public abstract c_2 a(Activity activity);
}
