/*
 * Builds a PopupWindow around a content view: by default the inflated base_popup_layout, or
 * another inflated layout, or a view passed in. Title, message and button setters change views in
 * the current content view at once, looking them up by fixed ids and doing nothing when the view
 * lacks the id. Size, background, animation and listeners are stored and applied by build. build
 * creates a new focusable, outside-touchable window and wires the sure and cancel views to run
 * their listener and then dismiss. Because setLayoutId and setContentView replace the content
 * view, call them before the view-editing setters.
 */
package com.peldevia.dialglibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class PopupBuilder {

    private PopupWindow popupWindow;
    private LayoutInflater inflater;
    private int layoutId;
    private View contentView;
    private Context context;
    /**
     * The default of 0 means MATCH_PARENT in build, so a width of exactly 0 cannot be requested;
     * the same holds for popupHeight.
     */
    private int popupWidth ;
    private int popupHeight ;
    private boolean transparentBackground = false;
    private View.OnClickListener cancelListener;
    private View.OnClickListener sureListener;
    /**
     * A value of 0 keeps the PopupWindow's default animation, because build applies only non-zero
     * styles.
     */
    private int animationStyle;

    public static final int SLIDE_UP_ANIM = R.style.pop_up2down_anim;

    public static final int SLIDE_DOWN_ANIM = R.style.pop_down2up_anim;

    public PopupBuilder(Context context) {
        this.context = context;

        inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        layoutId = R.layout.base_popup_layout;

        contentView = inflater.inflate(layoutId,null);
    }

    /**
     * Inflates a fresh view without a parent and replaces contentView, which drops edits made
     * through earlier setters.
     */
    public PopupBuilder setLayoutId(int layoutId){
        this.layoutId=layoutId;

        contentView = inflater.inflate(this.layoutId,null);

        return this;
    }

    /**
     * The view is used as given; later setters look up the pop_ ids inside it and skip any it
     * lacks.
     */
    public PopupBuilder setContentView(View view){
        this.contentView = view;
        return this;
    }

    /**
     * Fills pop_content with view at MATCH_PARENT width and height.
     */
    public PopupBuilder setContent(View view) {
        setContent(view,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    /**
     * When present, pop_content must be a LinearLayout or the cast throws; its old children are
     * removed before view is added.
     */
    public PopupBuilder setContent(View view, LinearLayout.LayoutParams params){

        if (contentView.findViewById(R.id.pop_content)!=null){

            LinearLayout layout = ((LinearLayout)contentView.findViewById(R.id.pop_content));

            layout.removeAllViews();

            layout.addView(view,params);

        }

        return this;
    }

    public PopupBuilder setTitle(String title){

        if (contentView.findViewById(R.id.pop_title)!=null){

            TextView textView = contentView.findViewById(R.id.pop_title);

            textView.setText(title);

        }

        return this;
    }

    /**
     * Unlike TextView.setTextSize(float), this states the unit explicitly as scaled pixels.
     */
    public PopupBuilder setTitleSize(float size){

        if (contentView.findViewById(R.id.pop_title)!=null){

            TextView textView = contentView.findViewById(R.id.pop_title);

            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }

        return this;
    }

    /**
     * color is a color value, not a resource id, so it is set as passed.
     */
    public PopupBuilder setTitleColor(int color){

        if (contentView.findViewById(R.id.pop_title)!=null){

            TextView textView = contentView.findViewById(R.id.pop_title);

            textView.setTextColor(color);

        }

        return this;
    }

    /**
     * Hiding uses GONE, so the title also gives up its space in the layout.
     */
    public PopupBuilder setTitleVisible(boolean visible){

        if (contentView.findViewById(R.id.pop_title)!=null){

            TextView textView = contentView.findViewById(R.id.pop_title);

            textView.setVisibility(visible?View.VISIBLE:View.GONE);

        }

        return this;
    }

    public PopupBuilder setMessage(String message){

        if (contentView.findViewById(R.id.pop_message)!=null){

            TextView textView = contentView.findViewById(R.id.pop_message);

            textView.setText(message);

        }

        return this;
    }

    public PopupBuilder setMessageSize(float size){

        if (contentView.findViewById(R.id.pop_message)!=null){

            TextView textView = contentView.findViewById(R.id.pop_message);

            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }

        return this;
    }

    public PopupBuilder setMessageColor(int color){

        if (contentView.findViewById(R.id.pop_message)!=null){

            TextView textView = contentView.findViewById(R.id.pop_message);

            textView.setTextColor(color);
        }

        return this;
    }

    /**
     * The color value is applied as passed, and nothing happens when the layout has no pop_cancel.
     */
    public PopupBuilder setCancelColor(int color){

        if (contentView.findViewById(R.id.pop_cancel)!=null){

            TextView textView = contentView.findViewById(R.id.pop_cancel);

            textView.setTextColor(color);

        }

        return this;
    }

    public PopupBuilder setCancelText(String message){

        if (contentView.findViewById(R.id.pop_cancel)!=null){

            TextView textView = contentView.findViewById(R.id.pop_cancel);

            textView.setText(message);

        }

        return this;
    }

    public PopupBuilder setSureColor(int color){

        if (contentView.findViewById(R.id.pop_sure)!=null){

            TextView textView = contentView.findViewById(R.id.pop_sure);

            textView.setTextColor(color);

        }

        return this;
    }

    public PopupBuilder setSureText(String text){

        if (contentView.findViewById(R.id.pop_sure)!=null){

            TextView textView = contentView.findViewById(R.id.pop_sure);

            textView.setText(text);

        }

        return this;
    }

    public PopupBuilder setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
        return this;
    }

    public PopupBuilder setTransparentBackground(boolean transparentBackground) {
        this.transparentBackground = transparentBackground;
        return this;
    }

    public PopupBuilder setSureListener(View.OnClickListener listener){
        this.sureListener=listener;
        return this;
    }

    public PopupBuilder setCancelListener(View.OnClickListener listener){
        this.cancelListener=listener;
        return this;
    }

    public PopupBuilder setWidth(int width){
        this.popupWidth = width;

        return this;
    }

    public PopupBuilder setHeight(int height){
        this.popupHeight = height;

        return this;
    }

    /**
     * Each call makes a new PopupWindow and stores it in popupWindow, which the click handlers
     * dismiss; the same content view is reused.
     */
    public PopupWindow build(){

        popupWindow = new PopupWindow(context);

        // Example: setWidth(600) with no setHeight gives a window 600 pixels wide and MATCH_PARENT
        // tall.
        popupWindow.setWidth(popupWidth==0?ViewGroup.LayoutParams.MATCH_PARENT:popupWidth);

        popupWindow.setHeight(popupHeight==0?ViewGroup.LayoutParams.MATCH_PARENT:popupHeight);

        popupWindow.setContentView(contentView);

        // Without the transparent option, the background drawable is set to null rather than left
        // at the window's default.
        if (transparentBackground)
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        else
            popupWindow.setBackgroundDrawable(null);

        // Both flags are set on every build, and no builder setter changes them.
        popupWindow.setOutsideTouchable(true);

        popupWindow.setFocusable(true);

        if (animationStyle!=0) {

            popupWindow.setAnimationStyle(animationStyle);
        }


        // The handler runs sureListener before dismissing and dismisses even when no listener is
        // set; the cancel view below behaves the same way with cancelListener.
        if (contentView.findViewById(R.id.pop_sure)!=null){
            contentView.findViewById(R.id.pop_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (sureListener!=null)
                        sureListener.onClick(v);

                    popupWindow.dismiss();

                }
            });
        }

        if (contentView.findViewById(R.id.pop_cancel)!=null){
            contentView.findViewById(R.id.pop_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (cancelListener!=null)
                        cancelListener.onClick(v);

                    popupWindow.dismiss();

                }
            });
        }

        return popupWindow;
    }

}
