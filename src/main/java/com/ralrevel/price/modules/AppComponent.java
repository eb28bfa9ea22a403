/*
 * A Dagger module built by MVPActivity.getAppComponent and MvpFragment.getDelegate, with each call
 * making a new instance. Its provider methods hand out the same stored activity as both Activity
 * and Context.
 */
package com.ralrevel.price.modules;

import android.app.Activity;
import android.content.Context;

import dagger.Module;
import dagger.Provides;

import com.peldevia.viewlibrary.mvp.ActivityScope;
import com.peldevia.viewlibrary.mvp.BaseView;

// Supplies the hosting activity, its context and the MVP view
@Module
public class AppComponent {
    /**
     * Casts the activity to BaseView, so passing an activity that does not implement it throws
     * ClassCastException here.
     */
    public AppComponent(Activity activity) {
        this.activity = activity;
        this.view = (BaseView) activity;
    }

    public AppComponent(Activity activity, BaseView view){
        this.activity=activity;
        this.view=view;
    }

    BaseView view;
    private final Activity activity;

    @Provides
    @ActivityScope
    Activity getActivity(){return this.activity;}
    @Provides
    @ActivityScope
    Context getContext(){return this.activity;}
    @Provides
    @ActivityScope
    BaseView getView(){return this.view;}
}
