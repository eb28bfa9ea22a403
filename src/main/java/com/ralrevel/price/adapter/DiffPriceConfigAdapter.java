/*
 * Lists DiffConfigNormalInfo rows for MakePriceFragment as one view type, with no header. Each row
 * shows the model name and price. The row matching currentModelId gets a bolded "本车" suffix. Taps
 * on the more-config area go through onMoreConfigClick to fragment.openCarConfig with the row's
 * model id.
 */
package com.ralrevel.price.adapter;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralrevel.price.R;
import com.ralrevel.price.data.DiffConfigNormalInfo;
import com.ralrevel.price.modules.price.MakePriceFragment;

import java.util.List;

public class DiffPriceConfigAdapter extends BaseAdapter {
    private final List<DiffConfigNormalInfo> infos;
    private final String currentModelId;
    private final MakePriceFragment fragment;

    public DiffPriceConfigAdapter(MakePriceFragment fragment, String currentModelId, List<DiffConfigNormalInfo> infos) {
        this.infos = infos;
        this.currentModelId = currentModelId;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // There is no header row, so positions map straight onto infos.
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NormalViewHolder normalViewHolder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_diff_price, null);
            normalViewHolder = new NormalViewHolder(convertView);
            convertView.setTag(normalViewHolder);
        } else {
            // The holder was stored in the tag when the view was first inflated.
            normalViewHolder = (NormalViewHolder) convertView.getTag();
        }
        convertView.setVisibility(View.VISIBLE);
        final DiffConfigNormalInfo info = infos.get(position);
        // Adds the 万 unit after the raw price.
        normalViewHolder.mTvPrice.setText(info.getPrice() + "万");
        if (info.getModel_id().equals(currentModelId)) {
            SpannableString spannableString = new SpannableString(info.getModel_name() + "（本车）");
            // Same arithmetic as before: name length + 1 up to length − 1 bolds just "本车".
            // getModel_id must not be null.
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), info.getModel_name().length() + 1, spannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            normalViewHolder.mTvTitle.setText(spannableString);
        } else {
            normalViewHolder.mTvTitle.setText(info.getModel_name());
        }
        // The listener is replaced on each bind, so a reused view opens the model of the row it
        // now shows.
        normalViewHolder.mLlMoreConfig.setOnClickListener(v -> onMoreConfigClick(info, v));
        return convertView;
    }

    private void onMoreConfigClick(DiffConfigNormalInfo info, View v) {
        // Passes only the model id on. The tapped view is not read.
        fragment.openCarConfig(info.getModel_id());
    }

    static class NormalViewHolder {
        @BindView(com.peldevia.amoycar.R.id.tv_title)
        TextView mTvTitle;
        @BindView(com.peldevia.amoycar.R.id.tv_price)
        TextView mTvPrice;
        @BindView(R.id.ll_more_config)
        LinearLayout mLlMoreConfig;

        public NormalViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
