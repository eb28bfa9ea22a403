package com.ralrevel.price.ComstonedCamera;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrevel.price.R;
import com.ralrevel.price.component.MosaicView;

/** Binds the views of VinCameraActivity by id and routes clicks on its six buttons to onClick. */
public class VinCameraActivity_ViewBinding implements Unbinder {
    private static final int[] CLICK_IDS = {R.id.re_camere, R.id.sure, R.id.back, R.id.camera, R.id.flash_light, R.id.album};
    private VinCameraActivity target;
    private View source;

    @UiThread
    public VinCameraActivity_ViewBinding(VinCameraActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public VinCameraActivity_ViewBinding(final VinCameraActivity target, View source) {
        this.target = target;
        this.source = source;
        target.flCl = Utils.findRequiredViewAsType(source, R.id.fl_cl, "field 'flCl'", FrameLayout.class);
        target.indexImg = Utils.findRequiredViewAsType(source, R.id.index_img, "field 'indexImg'", ImageView.class);
        target.indexTip = Utils.findRequiredViewAsType(source, R.id.index_tip, "field 'indexTip'", TextView.class);
        target.back = Utils.findRequiredView(source, R.id.back, "field 'back'");
        target.flash = Utils.findRequiredView(source, R.id.flash_light, "field 'flash'");
        target.reCamere = Utils.findRequiredViewAsType(source, R.id.re_camere, "field 'reCamere'", TextView.class);
        target.sure = Utils.findRequiredViewAsType(source, R.id.sure, "field 'sure'", TextView.class);
        target.album = Utils.findRequiredView(source, R.id.album, "field 'album'");
        target.frPre = Utils.findRequiredViewAsType(source, R.id.fr_pre, "field 'frPre'", FrameLayout.class);
        target.mosaicView = Utils.findRequiredViewAsType(source, R.id.mosaic_View, "field 'mosaicView'", MosaicView.class);
        target.cameraContainer = Utils.findRequiredViewAsType(source, R.id.camera_container, "field 'cameraContainer'", CameraLayout.class);
        target.camera = Utils.findRequiredView(source, R.id.camera, "field 'camera'");
        target.tempImg = Utils.findRequiredViewAsType(source, R.id.temp_img, "field 'tempImg'", ImageView.class);
        DebouncingOnClickListener click = new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        };
        for (int id : CLICK_IDS) {
            Utils.findRequiredView(source, id, "method 'onClick'").setOnClickListener(click);
        }
    }

    @Override
    @CallSuper
    public void unbind() {
        VinCameraActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        for (int id : CLICK_IDS) {
            source.findViewById(id).setOnClickListener(null);
        }
        target.flCl = null;
        target.indexImg = null;
        target.indexTip = null;
        target.back = null;
        target.flash = null;
        target.reCamere = null;
        target.sure = null;
        target.album = null;
        target.frPre = null;
        target.mosaicView = null;
        target.cameraContainer = null;
        target.camera = null;
        target.tempImg = null;
    }
}
