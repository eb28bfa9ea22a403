// Stand-in for a Chuanglan one-tap login SDK listener (obfuscated name kept as the caller uses it): custom-view click.
package com.chuanglan.shanyan_sdk.d;

public interface CustomViewClickListener {
    void a(android.content.Context context, android.view.View view);
}
