package com.ralrevel.price.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrevel.price.R;

/** Binds the image of PhotoPreviewActivity and routes clicks on change and sure to onClick. */
public class PhotoPreviewActivity_ViewBinding implements Unbinder {
    private PhotoPreviewActivity target;
    private View changeView;
    private View sureView;

    @UiThread
    public PhotoPreviewActivity_ViewBinding(PhotoPreviewActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PhotoPreviewActivity_ViewBinding(final PhotoPreviewActivity target, View source) {
        this.target = target;
        target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
        DebouncingOnClickListener click = new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        };
        changeView = Utils.findRequiredView(source, R.id.change, "method 'onClick'");
        changeView.setOnClickListener(click);
        sureView = Utils.findRequiredView(source, R.id.sure, "method 'onClick'");
        sureView.setOnClickListener(click);
    }

    @Override
    @CallSuper
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.img = null;
        target = null;
        changeView.setOnClickListener(null);
        changeView = null;
        sureView.setOnClickListener(null);
        sureView = null;
    }
}
