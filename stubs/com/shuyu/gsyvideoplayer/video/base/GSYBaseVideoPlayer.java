// Stand-in for GSYVideoPlayer's base player view: a plain layout that keeps the url and state; it decodes nothing, so starting ends in the error state.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class GSYBaseVideoPlayer extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_ERROR = 7;

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected View mStartButton;
    protected View mBottomProgressBar;
    protected String mUrl;

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public int getLayoutId() {
        return 0;
    }

    protected void init(Context context) {
        if (getLayoutId() != 0) View.inflate(context, getLayoutId(), this);
        mStartButton = findNamed("start");
        mBottomProgressBar = findNamed("bottom_progressbar");
        if (mStartButton != null) {
            mStartButton.setOnClickListener(v -> {
                mCurrentState = mUrl == null ? CURRENT_STATE_NORMAL : CURRENT_STATE_ERROR;
                updateStartImage();
            });
        }
    }

    private View findNamed(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mCurrentState = CURRENT_STATE_NORMAL;
        changeUiToNormal();
        updateStartImage();
        return true;
    }

    protected boolean mLooping;

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    /** Starts playback of the url set up; with no decoder here it ends in the error state. */
    public void startPlay() {
        mCurrentState = mUrl == null ? CURRENT_STATE_NORMAL : CURRENT_STATE_ERROR;
        updateStartImage();
    }

    protected void updateStartImage() { }

    protected void changeUiToNormal() {
        setViewShowState(mStartButton, VISIBLE);
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }
}
