/*
 * Callback that receives the Intent delivered through a component's onNewIntent.
 */
package com.peldevia.viewlibrary.mvp;

import android.content.Intent;

public interface IntentListener {

    void onNewIntent(Intent intent);
}
