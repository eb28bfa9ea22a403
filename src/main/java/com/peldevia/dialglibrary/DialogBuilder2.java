/*
 * Builds a styled Dialog around one layout that the constructor inflates once. Text, color, size,
 * visibility and content setters edit that layout's views right away. Cancelability, dim, listener
 * and cancel-hiding choices are kept in fields and only applied by create. create makes a new
 * Dialog in the base_dialog style, sets its window dim, attaches the layout, wires the sure and
 * cancel buttons and returns the dialog; show3 calls create and shows the result. Every setter
 * returns the builder for chaining, and a later call on the same view overrides an earlier one.
 */
package com.peldevia.dialglibrary;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DialogBuilder2 {

    /**
     * When a callback is set, the sure button calls onSure with the dialog instead of running
     * sureListener, and it does not dismiss the dialog; the callback decides when to close it.
     */
    public interface SureCallback{
        void onSure(Dialog dialog);
    }

    private View.OnClickListener sureListener;
    private SureCallback sureCallback;
    private View.OnClickListener cancelListener;
    private Context context;
    private View contentView;
    private TextView titleText;
    private TextView messageText;
    private boolean cancelable=false;
    private boolean canceledOnTouchOutside = false;
    private boolean cancelHidden = false;
    private boolean dimBackground = false;
    /**
     * A negative value means unset: create writes it to the window only when it is 0 or more, so
     * the default of -1 leaves whatever enableDim or the theme chose.
     */
    private float dimAmount = -1;
    /**
     * Each create call sets this field; the button handlers read it at click time, so they act on
     * the dialog from the latest create.
     */
    Dialog dialog;

    /**
     * The layout is inflated without a parent; create supplies its layout parameters when it adds
     * the layout to the dialog.
     */
    public DialogBuilder2(final Context context) {

        this.context=context;
        this.contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.base_dialog_layout,null);

    }

    /**
     * Takes a boxed Boolean; a null argument is unboxed into the primitive field and throws
     * NullPointerException.
     */
    public DialogBuilder2 setCancelable(Boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder2 setCanceledOnTouchOutside(Boolean canceledOnTouchOutside){
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public DialogBuilder2 setDimAmount(float value){
        this.dimAmount = value;
        return this;
    }

    /**
     * string is a string resource id, which TextView.setText(int) resolves.
     */
    public DialogBuilder2 setTitle(int string){

        TextView textView = contentView.findViewById(R.id.title);

        textView.setText(string);

        return this;
    }

    public DialogBuilder2 setTitle(String string){

        TextView textView = contentView.findViewById(R.id.title);

        textView.setText(string);

        return this;
    }

    /**
     * i is a View visibility constant such as View.GONE; it changes only the title text, not its
     * title_back container.
     */
    public DialogBuilder2 setTitleVisibility(int i){
        TextView textView = contentView.findViewById(R.id.title);

        textView.setVisibility(i);

        return this;
    }

    /**
     * colorId is a color resource id, resolved through the context's resources at call time, not a
     * color value.
     */
    public DialogBuilder2 setTitleColor(int colorId){
        TextView textView = contentView.findViewById(R.id.title);

        textView.setTextColor(context.getResources().getColor(colorId));

        return this;
    }

    /**
     * TextView.setTextSize(float) treats size as scaled pixels.
     */
    public DialogBuilder2 setTitleSize(float size){
        TextView textView = contentView.findViewById(R.id.title);

        textView.setTextSize(size);

        return this;
    }

    /**
     * Colors the title_back container, the same view that hideTitleBar and showTitleBar toggle.
     */
    public DialogBuilder2 setTitleBackgroundColor(int colorId){
        View textView = contentView.findViewById(R.id.title_back);

        textView.setBackgroundColor(context.getResources().getColor(colorId));

        return this;
    }

    public DialogBuilder2 setSureListener(View.OnClickListener listener){
        this.sureListener=listener;

        return this;
    }

    public DialogBuilder2 setSureCallback(SureCallback callback) {
        this.sureCallback = callback;

        return this;
    }

    public DialogBuilder2 setCancelListener(View.OnClickListener listener){
        this.cancelListener=listener;

        return this;
    }

    public DialogBuilder2 setMessage(String message){
        TextView textView = contentView.findViewById(R.id.message);

        textView.setText(message);

        return this;
    }

    /**
     * create turns this into a dim amount of 0.5, and a non-negative setDimAmount value still
     * overrides it.
     */
    public DialogBuilder2 enableDim() {
        dimBackground = true;

        return this;
    }


    public DialogBuilder2 setMessage(Spanned message){

        TextView textView = contentView.findViewById(R.id.message);

        textView.setText(message);

        return this;
    }

    /**
     * The gravity goes on both the content container and the message text, so it sets where the
     * message sits and also how its lines align.
     */
    public DialogBuilder2 setMessageGravity(int gravity) {
        LinearLayout layout = contentView.findViewById(R.id.content);

        layout.setGravity(gravity);

        TextView textView = contentView.findViewById(R.id.message);

        textView.setGravity(gravity);

        return this;
    }

    public DialogBuilder2 setMessage(SpannableString message){

        TextView textView = contentView.findViewById(R.id.message);


        textView.setText(message);

        return this;
    }

    public DialogBuilder2 setMessageResource(int messageResource){

        TextView textView = contentView.findViewById(R.id.message);

        textView.setText(messageResource);

        return this;
    }

    public DialogBuilder2 setMessageColor(int messageColor){

        TextView textView = contentView.findViewById(R.id.message);

        textView .setTextColor(context.getResources().getColor(messageColor));

        return this;
    }

    public DialogBuilder2 setSureColor(int sureColor){


        TextView textView = contentView.findViewById(R.id.sure);

        textView.setTextColor(context.getResources().getColor(sureColor));

        return this;
    }

    public DialogBuilder2 setCancelColor(int cancelColor){


        TextView textView = contentView.findViewById(R.id.cancel);

        textView.setTextColor(context.getResources().getColor(cancelColor));

        return this;
    }

    public DialogBuilder2 setCancelText(String text) {


        TextView textView = contentView.findViewById(R.id.cancel);

        textView.setText(text);

        return this;
    }

    /**
     * Removes every child of the content container before adding view, so anything placed there
     * earlier, including by setContentLayout, is discarded.
     */
    public DialogBuilder2 setContentView(View view){
        ((LinearLayout)contentView.findViewById(R.id.content)).removeAllViews();
        ((LinearLayout)contentView.findViewById(R.id.content)).addView(view);

        return this;
    }

    /**
     * height is in pixels, as View.setMinimumHeight expects.
     */
    public DialogBuilder2 setContentMinHeight(int height) {
        contentView.findViewById(R.id.content).setMinimumHeight(height);

        return this;
    }

    @Deprecated
    public DialogBuilder2 setSureText(String text){
        setSureText2(text);

        return this;
    }

    public DialogBuilder2 setSureText2(String text) {
        TextView textView = contentView.findViewById(R.id.sure);

        textView.setText(text);

        return this;
    }

    public DialogBuilder2 setContentView(View view,LinearLayout.LayoutParams params){
        ((LinearLayout)contentView.findViewById(R.id.content)).removeAllViews();
        ((LinearLayout)contentView.findViewById(R.id.content)).addView(view,params);

        return this;
    }

    /**
     * Passing the emptied content container as the root makes View.inflate attach the new layout
     * to it.
     */
    public DialogBuilder2 setContentLayout(int layoutId){
        ((LinearLayout)contentView.findViewById(R.id.content)).removeAllViews();
        View.inflate(context,layoutId,(LinearLayout)contentView.findViewById(R.id.content));

        return this;
    }

    /**
     * This only hides: passing true leaves the button unchanged and never shows a hidden one.
     * Unlike hideCancelButton, it acts immediately and leaves the line view visible.
     */
    public DialogBuilder2 setCancelButtonVisible(boolean visible){
        if (!visible) {
            contentView.findViewById(R.id.cancel).setVisibility(View.GONE);
        }
        return this;
    }

    public DialogBuilder2 hideTitleBar(){
        contentView.findViewById(R.id.title_back).setVisibility(View.GONE);

        return this;
    }

    public DialogBuilder2 showTitleBar(){
        contentView.findViewById(R.id.title_back).setVisibility(View.VISIBLE);

        return this;
    }

    public DialogBuilder2 setMessageSize(float size) {
        TextView textView = contentView.findViewById(R.id.message);

        textView.setTextSize(size);

        return this;
    }

    public DialogBuilder2 hideCancelButton() {
        cancelHidden = true;
        return this;
    }

    /**
     * Shows nothing, and never calls create, when the context is not an Activity or the Activity
     * is finishing.
     */
    public void show3(){
        if (context instanceof  Activity){
            if (((Activity) context).isFinishing())
                return;
            else
                create().show();
        }
    }

    /**
     * Each call builds a new Dialog, replaces the dialog field and installs fresh click listeners
     * on the shared layout.
     */
    public Dialog create(){
        dialog = new Dialog(context,R.style.base_dialog);

        dialog.setCancelable(cancelable);

        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        // The window attributes are changed and written back. Without enableDim the theme's dim
        // amount stays. A value set through setDimAmount replaces either one.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        if (dimBackground) {
            lp.dimAmount = 0.5f;
        }
        // Example: enableDim followed by setDimAmount(0.2f) first sets 0.5, then 0.2 wins;
        // setDimAmount(0) on its own gives a dim amount of 0.
        if (dimAmount >= 0) {
            lp.dimAmount = dimAmount;
        }
        dialog.getWindow().setAttributes(lp);

        // The width matches the dialog window and the height wraps the layout's content.
        dialog.addContentView(contentView,new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));


        contentView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a callback, the listener runs first and the dialog is dismissed
                // afterwards, even when no listener is set.
                if (sureCallback != null) {
                    sureCallback.onSure(dialog);
                } else {
                    if (sureListener != null)
                        sureListener.onClick(v);
                    dialog.dismiss();
                }

            }
        });
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel always dismisses, after any cancelListener has run.
                if (cancelListener!=null)
                    cancelListener.onClick(v);

                dialog.dismiss();
            }
        });

        // Applied at create time, and it also hides the line view.
        if (cancelHidden) {
            contentView.findViewById(R.id.cancel).setVisibility(View.GONE);
            contentView.findViewById(R.id.line).setVisibility(View.GONE);
        }

        return dialog;
    }
}
