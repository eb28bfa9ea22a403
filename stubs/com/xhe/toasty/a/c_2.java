// Stand-in for xhe Toasty's toast-view type (obfuscated name kept as the caller uses it): a view that shows the toast text.
package com.xhe.toasty.a;

public interface c_2 {
    void setText(CharSequence text);
}
