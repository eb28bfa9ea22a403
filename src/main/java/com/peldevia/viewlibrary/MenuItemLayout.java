/*
 * Builds a tappable settings row in code: a title on the left and, to its right, a single-line
 * right-aligned text with an arrow icon, over the theme's selectable item background. The three
 * strings come from the menu_title, menu_content and menu_hint XML attributes. The content text
 * falls back to the hint when content is empty. Setters later replace the title or content text
 * directly.
 */
package com.peldevia.viewlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevia.utillibrary.DensityUtil;

public class MenuItemLayout extends RelativeLayout {

    String title;
    String content;
    String hint;

    /**
     * Both views are created during construction, so the setters can be called any time after the
     * constructor returns.
     */
    private TextView contentView, titleView;

    public MenuItemLayout(Context context) {
        this(context, null);
    }

    public MenuItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MenuItemLayout);
        title = typedArray.getString(R.styleable.MenuItemLayout_menu_title);
        content = typedArray.getString(R.styleable.MenuItemLayout_menu_content);
        hint = typedArray.getString(R.styleable.MenuItemLayout_menu_hint);
        typedArray.recycle();

        // Resolves the theme's selectableItemBackground to a resource id, then reads that drawable
        // to give the whole row pressed feedback.
        TypedValue typedValue = new TypedValue();
        this.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        int[] attribute = new int[]{android.R.attr.selectableItemBackground};
        TypedArray array = this.getContext().getTheme().obtainStyledAttributes(typedValue.resourceId, attribute);
        // View.setBackground exists only from API 16, so older devices keep the default
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(array.getDrawable(0));
        }
        array.recycle();

        titleView = new TextView(getContext());
        // The id lets the content view be placed RIGHT_OF the title.
        titleView.setId(R.id.mMenuLayoutId);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleView.setText(title);
        titleView.setTextSize(16);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        params.setMargins(DensityUtil.dp2px(getContext(), 16), DensityUtil.dp2px(getContext(), 0), 0, DensityUtil.dp2px(getContext(), 0));
        addView(titleView, params);

        contentView = new TextView(getContext());
        // A null or empty content shows the hint instead. This fallback happens only here, during
        // construction.
        contentView.setText(TextUtils.isEmpty(content) ? hint : content);
        contentView.setTextSize(14);
        contentView.setTextColor(Color.parseColor("#333333"));
        // With ALIGN_PARENT_RIGHT and RIGHT_OF the title, the content takes the space between the
        // title and the right edge. END gravity pushes its text to the right, and single-line END
        // ellipsizing cuts long text inside that space.
        LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        contentParams.setMargins(DensityUtil.dp2px(getContext(), 16), DensityUtil.dp2px(getContext(), 16), DensityUtil.dp2px(getContext(), 16), DensityUtil.dp2px(getContext(), 16));
        contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
        contentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        contentParams.addRule(RelativeLayout.RIGHT_OF, R.id.mMenuLayoutId);

        contentView.setEllipsize(TextUtils.TruncateAt.END);
        contentView.setSingleLine();
        contentView.setCompoundDrawablePadding(DensityUtil.dp2px(getContext(), 10));
        contentView.setGravity(Gravity.END);
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_right_arrow);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its intrinsic size first.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        contentView.setCompoundDrawables(null, null, drawable, null);

        addView(contentView, contentParams);


    }

    /**
     * Only stores the field. The shown text changes only through the constructor's fallback, so
     * calling this later does not update the row.
     */
    public void setTextMenuHint(String hint) {
        this.hint = hint;
    }

    public void setTextMenuTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    /**
     * Sets the text as given, with no fallback to the hint when content is empty.
     */
    public void setTextMenuContent(String content) {
        this.content = content;
        contentView.setText(content);
    }
}
