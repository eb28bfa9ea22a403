/*
 * A titled section whose body text collapses and expands when the title row is tapped. The body's
 * height animates between 0 and a measured full height over 500 ms, and the arrow icon switches
 * when each animation ends. setContentText must run before any toggle, because the full height is
 * measured in a task posted until after layout. After expanding, the view can scroll a given
 * ScrollView to the bottom so the opened content comes into view.
 */
package com.peldevia.viewlibrary;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peldevia.utillibrary.ExpandAnimUtil;

public class SimpleExpandableView extends FrameLayout {

    LinearLayout titleLayout;
    TextView titleView, contentView;
    ImageView arrowView;

    private Animation expandAnimation, collapseAnimation;
    private String titleText, contentText;
    /**
     * Starts expanded, so the first tap collapses the body.
     */
    private boolean expanded = true;
    private ScrollView scrollTarget = null;
    /**
     * Stays 0 until the posted measurement in setContentText runs; a toggle before then animates
     * between 0 and 0.
     */
    private int contentHeight = 0;

    public SimpleExpandableView(Context context) {
        this(context, null);
    }

    public SimpleExpandableView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SimpleExpandableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_simple_expandable_view, this, true);
        titleLayout = (LinearLayout) v.findViewById(R.id.ll_title);
        titleView = (TextView) v.findViewById(R.id.tv_title);
        arrowView = (ImageView) v.findViewById(R.id.iv_arrow);
        contentView = (TextView) v.findViewById(R.id.tv_content);
        titleLayout.setOnClickListener(this::onTitleClick);
        // Runs from the constructor while titleText and contentText are still null, so both views
        // start empty.
        titleView.setText(TextUtils.isEmpty(titleText) ? "" : titleText);
        contentView.setText(TextUtils.isEmpty(contentText) ? "" : contentText);
    }

    private void onTitleClick(View v){
        toggle();
    }

    private void toggle(){
        // The flag flips before the animation starts. A tap during an animation therefore reverses
        // direction, starting from the full or zero height rather than the current one.
        if (isExpanded()){
            expanded = false;
            // Cancels any view Animation still running on the body before the height animator
            // starts.
            contentView.clearAnimation();
            ExpandAnimUtil.animateHeight(contentView, contentHeight, 0, 500L, new ExpandAnimUtil.SimpleAnimatorListener(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    arrowView.setImageResource(R.drawable.ic_arrow_down);
                }
            });

        }else {
            expanded = true;
            contentView.clearAnimation();
            ExpandAnimUtil.animateHeight(contentView, 0, contentHeight, 500L, new ExpandAnimUtil.SimpleAnimatorListener(){
                @Override
                public void onAnimationEnd(Animator animation) {
                    arrowView.setImageResource(R.drawable.ic_arrow_up);
                    if (scrollTarget != null){
                        // Posted so the scroll happens after the layout pass that applies the
                        // final height; scrolling immediately would use the old content size.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                scrollTarget.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    }
                }
            });
        }
    }

    public void setScrollTarget(ScrollView scrollTarget) {
        this.scrollTarget = scrollTarget;
    }

    private boolean isExpanded() {
        return expanded;
    }

    /**
     * Applies the height and arrow icon immediately, with no animation.
     */
    public void setExpand(boolean expand){
        expanded = expand;
        if (expanded){
            ExpandAnimUtil.setHeight(contentHeight, contentView);
            arrowView.setImageResource(R.drawable.ic_arrow_up);
        }else {
            ExpandAnimUtil.setHeight(0, contentView);
            arrowView.setImageResource(R.drawable.ic_arrow_down);
        }
    }

    public void setTitleText(String title){
        titleView.setText(title);
        // The field is only read in initViews, so updating it here does not change the view again.
        this.titleText = title;
    }

    public void setContentText(String content){
        contentView.setText(content);
        this.contentText = content;
        // 布局完成后记录内容的完整高度，供展开动画使用
        contentView.post(new Runnable() {
            @Override
            public void run() {
                // Measures the full height of the content at its current width, so the value is
                // right even while the view is collapsed.
                contentView.measure(View.MeasureSpec.makeMeasureSpec(contentView.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                contentHeight = contentView.getMeasuredHeight();
            }
        });
    }

}
