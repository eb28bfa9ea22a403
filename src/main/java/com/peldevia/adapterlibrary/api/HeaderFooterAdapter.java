/*
 * A data adapter that can also take extra header and footer views.
 */
package com.peldevia.adapterlibrary.api;

import android.view.View;

public interface HeaderFooterAdapter<T> extends DataAdapter<T> {
    HeaderFooterAdapter<T> addHeader(View view);

    HeaderFooterAdapter<T> addFooter(View view);
}
