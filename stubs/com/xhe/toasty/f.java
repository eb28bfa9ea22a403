// Stand-in for xhe Toasty's entry point (obfuscated name kept as the caller uses it): keeps the style factory and shows real Toasts with its view.
package com.xhe.toasty;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.xhe.toasty.a.c_2;

public class f {
    private static d_2 style;

    /** Sets the factory that builds every toast view. */
    public static void a(d_2 factory) { style = factory; }

    /** Shows text as a short Toast, in the factory's view when one is set. */
    public static void show(Context context, CharSequence text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        c_2 view = style != null && context instanceof Activity ? style.a((Activity) context) : null;
        if (view instanceof View) {
            view.setText(text);
            toast.setView((View) view);
        }
        toast.show();
    }
}
