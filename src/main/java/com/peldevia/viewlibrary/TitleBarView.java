/*
 * Builds a title bar in code: a 48dp back button at the left, a single-line scrolling title in the
 * center, and a text button at the right that starts hidden. initEditIcons or initEditTexts adds a
 * delete control at the right and a select-all control at the left for list editing.
 * showDefaultMode and showSelectMode then switch which controls are visible. The controls added by
 * the edit methods are null until one of those methods is called, and every method that touches
 * them checks for null first.
 */
package com.peldevia.viewlibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevia.utillibrary.DensityUtil;

/**
 * 标题栏 左边 ◀ 中间 text 右边 text
 * 点击触发OnClickListener
 */
public class TitleBarView extends RelativeLayout {

    /**
     * 左侧按钮, setLeftClickListener(callback)设置点击行为
     */
    private ImageView leftButton;

    /**
     * 中间文字内容
     */
    private TextView midView;

    /**
     * 右侧按钮
     */
    private TextView rightButton;
    /**
     * Declared as View because initEditIcons makes it an ImageView and initEditTexts makes it a
     * TextView. The field keeps whichever ran last, and a view added by an earlier call stays in
     * the layout.
     */
    private View deleteButton;
    /**
     * Shared by the select-all and reset actions; whichever of setSelectAllClickListener or
     * setResetClickListener runs last sets its label and listener.
     */
    private TextView selectAllButton;

    /**
     * 获取标题中间textview
     */
    public TextView getMidView() {
        return midView;
    }
    /**
     * 删除标题中间textview
     */
    public void removeMidView(){
        // midView stays referenced, so setTitle and getTitle still work on the detached view.
        removeView(midView);
    }

    /**
     * 获取左按钮对象
     */
    public ImageView getLeftButton() {
        return leftButton;
    }

    /**
     * 获取右按钮对象
     */
    public TextView getRightButton(){
        return rightButton;
    }

    /**
     * 设置标题内容
     */
    public void setTitle(String title){
        midView.setText(title);
    }
    /**
     * 获取中间标题
     */
    public String getTitle(){
        // Returns an empty string, not null, before any title is set, because initViews sets empty
        // text.
        return midView.getText().toString();
    }

    /**
     * 设置右列文本内容
     */
    public void setRightButtonText(String text){
        rightButton.setText(text);
    }

    public void setTitle(int resId){
        midView.setText(resId);
    }

    /**
     * 设置左列点击监听
     */
    public void setLeftClickListener(OnClickListener listener){
        // Replaces any listener set before.
        leftButton.setOnClickListener(listener);
    }

    /**
     * 设置右列点击监听
     */
    public void setRightClickListener(OnClickListener listener){
        rightButton.setOnClickListener(listener);
    }

    public void showLeftButton(){
        leftButton.setVisibility(VISIBLE);
    }

    public void hideLeftButton(){
        // GONE also frees the button's space, but the title keeps its fixed side margins either
        // way.
        leftButton.setVisibility(GONE);
    }

    public void showRightButton(){
        rightButton.setVisibility(VISIBLE);
    }

    public void hideRightButton(){
        rightButton.setVisibility(GONE);
    }

    /**
     * 初始化方法
     */
    @SuppressLint("ResourceAsColor")
    private void initViews(){
        //左按钮
        leftButton = new ImageView(getContext());
        leftButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_back));
        // A fixed 48dp square, so the tap target does not depend on the drawable's size.
        RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(getContext(),48), DensityUtil.dp2px(getContext(), 48));
        leftLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(leftButton, leftLayoutParams);

        midView = new TextView(getContext());
        midView.setText("");
        // setTextSize(float) takes sp, so the title scales with the user's font size setting.
        midView.setTextSize(18);
        midView.setTextColor(getResources().getColor(R.color.white));
        RelativeLayout.LayoutParams midLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        midLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // 避免遮挡
        midLayoutParams.setMargins(DensityUtil.dp2px(getContext(), 85), 0, DensityUtil.dp2px(getContext(), 80),0);
        midView.setEllipsize(TextUtils.TruncateAt.MARQUEE);//走马灯
        midView.setMarqueeRepeatLimit(-1);//不限循环次数
        midView.setSingleLine();
        // The marquee only scrolls while the view is selected, and it needs the single-line
        // setting above.
        midView.setSelected(true);
        addView(midView, midLayoutParams);

        rightButton = new TextView(getContext());
        RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // 15dp in from the right edge, which lies within the title's 80dp right margin.
        rightLayoutParams.setMargins(0, 0, DensityUtil.dp2px(getContext(), 15), 0);
        rightButton.setTextSize(16);
        // A fixed id, so code elsewhere can find this button with findViewById.
        rightButton.setId(R.id.mTabTitleBarRightButtonID);
        rightButton.setTextColor(getContext().getResources().getColor(R.color.white));

        addView(rightButton, rightLayoutParams);
        // Hidden until showRightButton or showSelectMode is called.
        rightButton.setVisibility(GONE);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public TitleBarView(Context context) {
        super(context);
        initViews();
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @SuppressLint("NewApi")
    public TitleBarView(Context context, AttributeSet attrs,
                        int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Icon variant of the edit controls: an 18dp delete icon 20dp from the right and a 48dp
     * select-all text 10dp from the left, both hidden, and the right button relabeled as cancel.
     * The delete icon shares the right edge with the right button, so each mode shows only one of
     * them.
     */
    public void initEditIcons() {
        deleteButton = new ImageView(getContext());
        RelativeLayout.LayoutParams deleteLayoutParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(getContext(),18), DensityUtil.dp2px(getContext(), 18));
        deleteLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        deleteLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        deleteLayoutParams.setMargins(0, 0, DensityUtil.dp2px(getContext(), 20), 0);
        deleteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_delete));
        addView(deleteButton, deleteLayoutParams);
        deleteButton.setVisibility(GONE);

        selectAllButton = new TextView(getContext());
        selectAllButton.setGravity(Gravity.CENTER);
        selectAllButton.setTextSize(16);
        selectAllButton.setTextColor(Color.WHITE);
        selectAllButton.setText("全选");
        RelativeLayout.LayoutParams selectAllLayoutParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(getContext(), 48), DensityUtil.dp2px(getContext(), 48));
        selectAllLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        selectAllLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        selectAllLayoutParams.setMargins(DensityUtil.dp2px(getContext(), 10), 0, 0, 0);
        addView(selectAllButton, selectAllLayoutParams);
        selectAllButton.setVisibility(GONE);

        rightButton.setText("取消");
    }

    /**
     * Text variant of initEditIcons. Here the delete control is wrap-content text 15dp from the
     * right, the same spot as the right button.
     */
    public void initEditTexts() {
        deleteButton = new TextView(getContext());
        RelativeLayout.LayoutParams deleteLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        deleteLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        deleteLayoutParams.setMargins(0, 0, DensityUtil.dp2px(getContext(), 15), 0);
        ((TextView) deleteButton).setGravity(Gravity.CENTER);
        ((TextView) deleteButton).setTextSize(16);
        ((TextView) deleteButton).setTextColor(Color.WHITE);
        ((TextView) deleteButton).setText("删除");
        addView(deleteButton, deleteLayoutParams);
        deleteButton.setVisibility(GONE);

        selectAllButton = new TextView(getContext());
        selectAllButton.setGravity(Gravity.CENTER);
        selectAllButton.setTextSize(16);
        selectAllButton.setTextColor(Color.WHITE);
        selectAllButton.setText("全选");
        RelativeLayout.LayoutParams selectAllLayoutParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(getContext(), 48), DensityUtil.dp2px(getContext(), 48));
        selectAllLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        selectAllLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        selectAllLayoutParams.setMargins(DensityUtil.dp2px(getContext(), 10), 0, 0, 0);
        addView(selectAllButton, selectAllLayoutParams);
        selectAllButton.setVisibility(GONE);

        rightButton.setText("取消");
    }

    public void showDeleteButton(){
        if (deleteButton != null) {
            deleteButton.setVisibility(VISIBLE);
        }
    }

    public void setDeleteClickListener(View.OnClickListener listener){
        if (deleteButton != null) {
            deleteButton.setOnClickListener(listener);
        }
    }

    /**
     * Cancel has no view of its own; the edit methods relabel the right button for it.
     */
    public void setCancelClickListener(View.OnClickListener listener){//cancel/取消与右边按钮复用
        setRightClickListener(listener);
    }

    public void hideDeleteButton(){
        if (deleteButton != null) {
            deleteButton.setVisibility(GONE);
        }
    }

    /** The plain bar: back button shown, right button hidden. */
    public void applyDefaultStyle(){
        showLeftButton();
        hideRightButton();
    }

    /**
     * 展示默认状态布局
     */
    public void showDefaultMode(){
        // Shows the back button and delete control, and hides the cancel button and select-all so
        // they do not overlap them at the same edges.
        getLeftButton().setVisibility(VISIBLE);
        showDeleteButton();
        hideRightButton();
        if (selectAllButton != null) {
            selectAllButton.setVisibility(GONE);
        }
    }

    /**
     * 展示选择状态布局
     */
    public void showSelectMode(){
        // The reverse of showDefaultMode: back and delete are hidden, and cancel and select-all
        // take the two edges they leave free.
        getLeftButton().setVisibility(GONE);
        hideDeleteButton();
        showRightButton();
        if (selectAllButton != null) {
            selectAllButton.setVisibility(VISIBLE);
        }
    }

    public void setResetClickListener(View.OnClickListener listener){
        if (selectAllButton != null) {
            // Relabels the same control that select-all uses, so reset and select-all cannot be
            // offered at the same time.
            selectAllButton.setText("重置");
            selectAllButton.setOnClickListener(listener);
        }
    }

    //full select
    public void setSelectAllClickListener(View.OnClickListener listener){
        if (selectAllButton != null) {
            selectAllButton.setText("全选");
            selectAllButton.setOnClickListener(listener);
        }
    }

    /**
     * Adds a new 18x16dp view on each call, 15dp in from the right like the right button, so it
     * overlaps the right button or delete control whenever those are visible.
     */
    public void addShareButton(View.OnClickListener listener){
        View shareButton = new View(getContext());
        shareButton.setBackgroundResource(R.drawable.ic_car_share);
        RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(getContext(),18), DensityUtil.dp2px(getContext(), 16));
        leftLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        leftLayoutParams.setMargins(0, 0, DensityUtil.dp2px(getContext(), 15), 0);
        int padding = DensityUtil.dp2px(getContext(), 15);
        shareButton.setPadding(padding, padding, padding, padding);
        shareButton.setOnClickListener(listener);
        addView(shareButton, leftLayoutParams);
    }
}
