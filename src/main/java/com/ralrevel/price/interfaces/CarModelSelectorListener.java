/*
 * Shows and hides one shared CarSelectorFragment in the fra_home_car_select container when the
 * brand header view is clicked, and passes the fragment's results on to the owner's
 * CarSelectCallback. Each open or close runs its own animated transaction, which is added to the
 * back stack. opened_ decides which of the two the next click applies. The brand label and arrow
 * are looked up from the clicked view, so onClick must run before close() can restyle them. A
 * chosen model closes the selector on the main thread and is then forwarded to the owner.
 */
package com.ralrevel.price.interfaces;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralrevel.price.R;
import com.peldevia.amoycar.carselect.CarSelectCallback;
import com.peldevia.amoycar.fragment.CarSelectorFragment;

import java.io.Serializable;
import java.util.Map;

public class CarModelSelectorListener implements View.OnClickListener, CarSelectCallback {
    public static final int COLOR_ORANGE = 0xff2a8cff;
    public static final int COLOR_BLACK = 0xff666666;


    private TextView brandTV_;
    private FragmentManager fm_;
    private CarSelectCallback callback_;
    private CarSelectorFragment fragment_;
    private FragmentTransaction ftx_;
    private ImageView brandIV_;
    private boolean opened_;

    public boolean isOpened_() {
        return opened_;
    }

    /**
     * Builds the single fragment instance that every open reuses, gives it its two arguments and
     * registers this object as its selection listener.
     */
    public CarModelSelectorListener(FragmentManager fm, CarSelectCallback callback) {
        this.fm_ = fm;
        this.callback_ = callback;
        fragment_ = new CarSelectorFragment();
        Bundle data = new Bundle();
        data.putBoolean("enableNoLimit", true);
        data.putInt("carSelectLevel", 2);
        fragment_.setArguments(data);
        fragment_.setModelSelectListener(this);
    }

    @Override
    public void onClick(View view) {
        brandTV_ = (TextView) view.findViewById(R.id.tv_brand);
        brandIV_ = (ImageView) view.findViewById(R.id.iv_brand);
        // The owner's prepareCarSelect runs before the fragment is shown, and resetSelection
        // clears the previous pick on each reopen.
        if (!opened_) {
            if (callback_ != null) {
                callback_.prepareCarSelect();
            }
            beginTransaction();
            brandTV_.setTextColor(COLOR_ORANGE);
            brandIV_.setImageResource(R.drawable.up_arrow);
            fragment_.resetSelection();
            ftx_.replace(R.id.fra_home_car_select, fragment_);
            opened_ = !opened_;
            commitTransaction();

        } else {
            close();
        }

    }

    @Override
    public void setModel(Map<String, Serializable> carMap) {
        // Posting to the main looper keeps close(), with its view updates and fragment
        // transaction, on the UI thread whichever thread calls setModel; the owner is notified
        // only after the selector is closed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                close();
                if (callback_ != null) {
                    callback_.setModel(carMap);
                }
            }
        });
    }

    @Override
    public void setPriceRange(String priceRange) {
    }

    @Override
    public void closeModelSelector() {
        // Closes only when open, so a call while the selector is hidden does not flip opened_.
        if (opened_) {
            close();
        }
    }

    @Override
    public void afterCarSelect() {
    }

    /**
     * Returns true when the back press was consumed, first by the fragment itself and otherwise by
     * closing an open selector; returns false only when the fragment declines and the selector is
     * already closed.
     */
    public boolean handleBack() {
        if (!fragment_.handleBackPress()) {
            if(opened_){
                close();
                return true;
            }else {
                return false;
            }
        }
        return true;
    }

    @Override
    public void prepareCarSelect() {
    }

    private void beginTransaction() {
        ftx_ = fm_.beginTransaction();
        ftx_.setCustomAnimations(R.anim.up_in, R.anim.down_out);
    }

    private void commitTransaction() {
        ftx_.addToBackStack(null);
        ftx_.commit();
    }

    /**
     * Reverses the opening steps: restyle the label and arrow, remove the fragment, flip opened_,
     * commit, then notify the owner through afterCarSelect.
     */
    private void close() {
        beginTransaction();
        brandTV_.setTextColor(COLOR_BLACK);
        brandIV_.setImageResource(R.drawable.down_arrow_d);
        ftx_.remove(fragment_);
        opened_ = !opened_;
        commitTransaction();
        callback_.afterCarSelect();
    }
}
