// Stand-in for a Chuanglan one-tap login SDK listener: custom-view click.
package com.chuanglan.shanyan_sdk.d;

public interface CustomViewClickListener {
    void onClick(android.content.Context context, android.view.View view);
}
