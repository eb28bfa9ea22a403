/*
 * Backs a ListView that compares model configurations. Position 0 is a header built from topInfo,
 * and each later position draws normalInfos at position − 1. Views are reused per type, with the
 * holder stored in the view's tag. The row whose model id equals currentModelId gets a bolded "本车"
 * (this car) suffix and its own parameter text. Other rows show their differences after a
 * six-character prefix. Tapping a row's more-config area calls activity.openCarConfig with that
 * row's model id.
 */
package com.ralrevel.price.adapter;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralrevel.price.R;
import com.ralrevel.price.activity.DiffConfigActivity;
import com.ralrevel.price.data.DiffConfigNormalInfo;
import com.ralrevel.price.data.DiffConfigTopInfo;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

public class DiffConfigAdapter extends BaseAdapter {
    private static final int TYPE_TOP = 0;
    private static final int TYPE_NORMAL = 1;
    /**
     * May be null. The header row is still counted, but it is hidden.
     */
    private final DiffConfigTopInfo topInfo;
    private final List<DiffConfigNormalInfo> normalInfos;
    private final String currentModelId;
    private final DiffConfigActivity activity;

    public DiffConfigAdapter(DiffConfigActivity activity, DiffConfigTopInfo topInfo, String currentModelId, List<DiffConfigNormalInfo> normalInfos) {
        this.topInfo = topInfo;
        this.normalInfos = normalInfos;
        this.currentModelId = currentModelId;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The header is always counted. For example, 3 configs give 4 rows even when topInfo is
        // null.
        return 1 + normalInfos.size();
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return topInfo;
        }
        // Shifts the position by one to skip the header.
        return normalInfos.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == TYPE_TOP) {
            TopViewHolder topViewHolder;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_diff_config_top, null);
                // Hides the divider in the header layout. Its id comes from
                // com.ralrevel.commonepc.R.
                convertView.findViewById(com.ralrevel.commonepc.R.id.line).setVisibility(View.GONE);
                topViewHolder = new TopViewHolder(convertView);
                // The holder goes into the tag so a reused view skips the id lookups. Having two
                // view types means a header is only reused as a header.
                convertView.setTag(topViewHolder);
            } else {
                topViewHolder = (TopViewHolder) convertView.getTag();
            }
            if (topInfo != null) {
                convertView.setVisibility(View.VISIBLE);
                topViewHolder.mTvYear.setText(topInfo.getYear());
                topViewHolder.mTvSize.setText(topInfo.getLiter());
                topViewHolder.mTvTitle.setText(topInfo.getModel_name());
                // Fills the price string resource with the minimum and maximum price.
                topViewHolder.mTvPrice.setText(parent.getResources().getString(R.string.price, topInfo.getPrice_min(), topInfo.getPrice_max()));
                topViewHolder.mTvType.setText(topInfo.getGear_type());
                // Builds a new tag adapter on each bind, with one styled TextView for each
                // parameter string.
                topViewHolder.mFlowLayout.setAdapter(new TagAdapter<String>(topInfo.getParam()) {
                    @Override
                    public View getView(FlowLayout parent, int position, String param) {
                        TextView textView = new TextView(parent.getContext());
                        textView.setTextColor(parent.getResources().getColor(R.color.gray666666));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
                        textView.setBackgroundResource(R.drawable.shape_diff_config_tv_bg);
                        textView.setText(param);
                        return textView;
                    }
                });
            } else {
                // The header is hidden rather than removed, so the position − 1 offset still
                // holds.
                convertView.setVisibility(View.GONE);
            }
        } else {
            NormalViewHolder normalViewHolder;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_diff_config_normal, null);
                normalViewHolder = new NormalViewHolder(convertView);
                convertView.setTag(normalViewHolder);
            } else {
                normalViewHolder = (NormalViewHolder) convertView.getTag();
            }
            convertView.setVisibility(View.VISIBLE);
            // Positions start at 1 here, so position − 1 indexes normalInfos from 0.
            final DiffConfigNormalInfo info = normalInfos.get(position - 1);
            // Adds the 万 (ten-thousand) unit after the raw price.
            normalViewHolder.mTvPrice.setText(info.getPrice() + "万");
            // getModel_id must not be null, because equals is called on it.
            if (info.getModel_id().equals(currentModelId)) {
                SpannableString spannableString = new SpannableString(info.getModel_name() + "（本车）");
                // Bolds only the two characters between the brackets. For example, "A6（本车）" has
                // length 6, so the span runs from 2+1 = 3 up to 5, which covers "本车".
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), info.getModel_name().length() + 1, spannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                normalViewHolder.mTvTitle.setText(spannableString);
                // Removes the last two characters of params. For example, "abc, " becomes "abc".
                // params must be at least two characters long, or substring throws.
                normalViewHolder.mTvConfig.setText(info.getParams().substring(0, info.getParams().length() - 2));
            } else {
                normalViewHolder.mTvTitle.setText(info.getModel_name());
                SpannableString spannableString = new SpannableString("同本车区别：" + info.getParams().substring(0, info.getParams().length() - 2));
                // The prefix "同本车区别：" is six characters long, so indices 0 to 6 get the darker
                // grey.
                spannableString.setSpan(new ForegroundColorSpan(0xFF333333), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Colors from the end of the prefix through the final character.
                spannableString.setSpan(new ForegroundColorSpan(0xFF999999), 6, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                normalViewHolder.mTvConfig.setText(spannableString);
            }
            normalViewHolder.mLlMoreConfig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row captures its own final info, so every listener opens the model of
                    // its own row.
                    activity.openCarConfig(info.getModel_id());
                }
            });
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_TOP;
        }
        return TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        // One type for the header and one for config rows, matching getItemViewType.
        return 2;
    }

    /**
     * Filled by ButterKnife.bind from the inflated header layout.
     */
    static class TopViewHolder {
        @BindView(R.id.tv_year)
        TextView mTvYear;
        @BindView(R.id.tv_size)
        TextView mTvSize;
        /**
         * tv_title and tv_price come from com.peldevia.amoycar.R; the other ids come from
         * com.ralrevel.price.R.
         */
        @BindView(com.peldevia.amoycar.R.id.tv_title)
        TextView mTvTitle;
        @BindView(com.peldevia.amoycar.R.id.tv_price)
        TextView mTvPrice;
        @BindView(R.id.tv_lala)
        TextView mTvType;
        @BindView(R.id.flowlayout)
        TagFlowLayout mFlowLayout;

        public TopViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Filled by ButterKnife.bind from the inflated config row layout.
     */
    static class NormalViewHolder {
        @BindView(com.peldevia.amoycar.R.id.tv_title)
        TextView mTvTitle;
        @BindView(com.peldevia.amoycar.R.id.tv_price)
        TextView mTvPrice;
        @BindView(R.id.tv_car_config)
        TextView mTvConfig;
        @BindView(R.id.ll_more_config)
        LinearLayout mLlMoreConfig;

        public NormalViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
