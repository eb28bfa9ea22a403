// Stand-in for xhe Toasty's toast text view.
package com.xhe.toasty;

import android.content.Context;
import android.widget.TextView;

import com.xhe.toasty.a.c_2;

public class ToastView extends TextView implements c_2 {
    public ToastView(Context context) {
        super(context);
    }
}
