/*
 * Drives a full-screen price popup anchored below the clicked price header. Nine preset radio
 * buttons each report a fixed range string, and two numeric fields build a custom range that the
 * go button confirms. Every choice goes to the owner's CarSelectCallback.setPriceRange and is also
 * kept in priceRange. The popup reads priceRange the next time it opens, to recheck the matching
 * preset or refill the fields. Text watchers enable the go button only while checkPrice accepts
 * the fields, and focusing either field unchecks every preset. Dismissing the popup, by a choice
 * or by an outside touch, restores the header's idle color and arrow.
 */
package com.ralrevel.price.interfaces;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrevel.price.R;
import com.peldevia.amoycar.carselect.CarSelectCallback;
import com.peldevia.amoycar.util.CommonUtil;
import com.peldevia.utillibrary.PopupUtils;
import com.peldevia.utillibrary.ToastUtil2;

import java.math.BigDecimal;

public class CarPriceSelectorListener implements View.OnClickListener {
    /**
     * Header text color while the popup is showing; close() puts COLOR_BLACK back.
     */
    public static final int COLOR_ORANGE = 0xff2a8cff;
    public static final int COLOR_BLACK = 0xff666666;

    private TextView priceTV;
    private PopupWindow popupWindow_;
    View goTV;
    private RadioButton price1;
    private RadioButton price2;
    private RadioButton price3;
    private RadioButton price4;
    private RadioButton price5;
    private RadioButton price6;
    private RadioButton price7;
    private RadioButton price8;
    private RadioButton price9;
    private ImageView priceIV;
    private EditText price1ET, price2ET;
    /**
     * The last chosen range: a preset string such as "5-10", a single lower bound such as "12", or
     * "min-max" taken from the fields. A blank value means the first preset is checked on open.
     */
    private String priceRange;
    private Context context;
    private CarSelectCallback callback_;

    public CarPriceSelectorListener(Context context, String priceRange, CarSelectCallback callback) {
        this.context = context;
        this.priceRange = priceRange;
        this.callback_ = callback;
    }

    @Override
    public void onClick(View v) {
        // Opening path: the owner is first asked to close the model selector. A new popup view is
        // inflated on every open, so all the fields below point at the newest popup.
        if (v.getId() == R.id.lin_price) {
            callback_.closeModelSelector();
            priceTV = (TextView) v.findViewById(com.peldevia.amoycar.R.id.tv_price);
            priceIV = (ImageView) v.findViewById(R.id.iv_price);
            priceTV.setTextColor(COLOR_ORANGE);
            priceIV.setImageResource(R.drawable.up_arrow);
            View popView = LayoutInflater.from(context).inflate(R.layout.popup_price, null);
            LinearLayout linearLayout = (LinearLayout) popView.findViewById(com.peldevia.amoycar.R.id.ll_parent);
            linearLayout.setOnClickListener(this);
            View view = popView.findViewById(R.id.rg_price);
            price1 = (RadioButton) view.findViewById(R.id.rb_price1);
            price1.setOnClickListener(this);
            price2 = (RadioButton) view.findViewById(R.id.rb_price2);
            price2.setOnClickListener(this);
            price3 = (RadioButton) view.findViewById(R.id.rb_price3);
            price3.setOnClickListener(this);
            price4 = (RadioButton) view.findViewById(R.id.rb_price4);
            price4.setOnClickListener(this);
            price5 = (RadioButton) view.findViewById(R.id.rb_price5);
            price5.setOnClickListener(this);
            price6 = (RadioButton) view.findViewById(R.id.rb_price6);
            price6.setOnClickListener(this);
            price7 = (RadioButton) view.findViewById(R.id.rb_price7);
            price7.setOnClickListener(this);
            price8 = (RadioButton) view.findViewById(R.id.rb_price8);
            price8.setOnClickListener(this);
            price9 = (RadioButton) view.findViewById(R.id.rb_price9);
            price9.setOnClickListener(this);
            price1ET = (EditText) view.findViewById(R.id.ev_price1);
            price2ET = (EditText) view.findViewById(R.id.ev_price2);

            // Both watchers run the same check: the go button becomes clickable, with the active
            // background, only while checkPrice passes. For example "10" and "5" keep it disabled.
            price1ET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (checkPrice(price1ET, price2ET)) {
                        goTV.setClickable(true);
                        goTV.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.small_confirm));
                    } else {
                        goTV.setClickable(false);
                        goTV.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.small_confirm_defult));
                    }
                }
            });

            price2ET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (checkPrice(price1ET, price2ET)) {
                        goTV.setClickable(true);
                        goTV.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.small_confirm));
                    } else {
                        goTV.setClickable(false);
                        goTV.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.small_confirm_defult));
                    }
                }
            });

            // The editor and focus listeners are attached before any text is restored below.
            setChangeListener();
            // goTV must be found before the restoring setText calls further down, because each
            // setText fires the watchers above and they touch goTV. The button starts disabled.
            goTV = view.findViewById(R.id.tv_go);
            goTV.setOnClickListener(this);
            goTV.setClickable(false);
            goTV.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.small_confirm_defult));
            // Focusable full-screen popup with a translucent backdrop. With the background
            // drawable set, an outside touch can dismiss it, and the dismiss listener then runs
            // close().
            popupWindow_ = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow_.setOutsideTouchable(true);
            popupWindow_.setBackgroundDrawable(new ColorDrawable(0x90000000));
            popupWindow_.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    close();
                }
            });
            PopupUtils.showPopupAsDropDown(popupWindow_, v);

            // Restores the previous choice. A blank range checks the first preset, and the switch
            // checks the preset whose string matches exactly; any other string checks nothing.
            if (CommonUtil.isBlank(priceRange)) {
                price1.setChecked(true);
            } else {
                switch (priceRange) {
                    case "0":
                        price1.setChecked(true);
                        break;
                    case "0-3":
                        price2.setChecked(true);
                        break;
                    case "3-5":
                        price3.setChecked(true);
                        break;
                    case "5-10":
                        price4.setChecked(true);
                        break;
                    case "10-15":
                        price5.setChecked(true);
                        break;
                    case "15-20":
                        price6.setChecked(true);
                        break;
                    case "20-25":
                        price7.setChecked(true);
                        break;
                    case "25-30":
                        price8.setChecked(true);
                        break;
                    case "30":
                        price9.setChecked(true);
                        break;
                    default:
                        break;
                }

                // Custom ranges go back into the fields. "4-8" is not a preset pair, so the fields
                // get "4" and "8", while "5-10" matches a pair and leaves the fields empty.
                if (priceRange.contains("-")) {
                    String[] price = priceRange.split("-");
                    if ((price[0].equals("0") && price[1].equals("3")) || (price[0].equals("3") && price[1].equals("5"))
                            || (price[0].equals("5") && price[1].equals("10")) || (price[0].equals("10") && price[1].equals("15"))
                            || (price[0].equals("15") && price[1].equals("20")) || (price[0].equals("20") && price[1].equals("25"))
                            || (price[0].equals("25") && price[1].equals("30"))) {

                    } else {
                        price1ET.setText(price[0]);
                        price2ET.setText(price[1]);
                    }
                } else {
                    // A single value other than the two open-ended presets is treated as a lower
                    // bound only. For example "12" fills the min field and leaves the placeholder
                    // hint in the max field.
                    if (!priceRange.equals("0") && !priceRange.equals("30")) {
                        price1ET.setText(priceRange);
                        price2ET.setHint("不限");
                    }
                }
            }
        } else if (v.getId() == R.id.tv_go) {
            // After an inverted range getCarPrice shows a toast and returns null. Only a result
            // that passes CommonUtil.isValidString is forwarded and closes the popup.
            String price = getCarPrice();
            if (CommonUtil.isValidString(price)) {
                callback_.setPriceRange(price);
                popupWindow_.dismiss();
            }
        } else if (v.getId() == R.id.rb_price1) {
            // Each preset reports its fixed string and stores it for the next open. It then
            // dismisses the popup, which in turn restores the header styling.
            callback_.setPriceRange("0");
            priceRange = "0";
            popupWindow_.dismiss();
        } else if (v.getId() == R.id.rb_price2) {
            callback_.setPriceRange("0-3");
            priceRange = "0-3";
            popupWindow_.dismiss();
        } else if (v.getId() == R.id.rb_price3) {
            callback_.setPriceRange("3-5");
            priceRange = "3-5";
            popupWindow_.dismiss();
        } else if (v.getId() == R.id.rb_price4) {
            callback_.setPriceRange("5-10");
            priceRange = "5-10";
            popupWindow_.dismiss();
        } else if (v.getId() == R.id.rb_price5) {
            callback_.setPriceRange("10-15");
            priceRange = "10-15";
            popupWindow_.dismiss();
        } else if (v.getId() == R.id.rb_price6) {
            callback_.setPriceRange("15-20");
            priceRange = "15-20";
            popupWindow_.dismiss();
        } else if (v.getId() == R.id.rb_price7) {
            callback_.setPriceRange("20-25");
            priceRange = "20-25";
            popupWindow_.dismiss();
        } else if (v.getId() == R.id.rb_price8) {
            callback_.setPriceRange("25-30");
            priceRange = "25-30";
            popupWindow_.dismiss();
        } else if (v.getId() == R.id.rb_price9) {
            callback_.setPriceRange("30");
            priceRange = "30";
            popupWindow_.dismiss();
        }
    }

    /**
     * Rejects only two cases: both fields empty, or both filled with min above max. A single
     * filled field always passes, e.g. an empty min with max "5".
     */
    private boolean checkPrice(EditText price1ET, EditText price2ET) {
        if (price1ET.getText().toString().length() == 0 && price2ET.getText().length() == 0) {
            return false;
        } else if (price2ET.getText().toString().length() > 0 && price1ET.getText().length() > 0 && CommonUtil.toFloat(getMinText(price1ET)) > CommonUtil.toFloat(getMaxText(price2ET))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Lets the owner replace the stored range, so the next open reflects it.
     */
    public void setPriceRange(String priceRange) {
        this.priceRange = priceRange;
    }

    /**
     * The IME action on the min field moves focus to the max field; on the max field it only drops
     * focus. Returning true consumes the action.
     */
    private class EditAction implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            if (textView.getId() == R.id.ev_price1) {
                price1ET.clearFocus();
                price2ET.requestFocus();
            } else if (textView.getId() == R.id.ev_price2) {
                price2ET.clearFocus();
            }
            return true;
        }
    }

    /**
     * Runs from the dismiss listener and uses the header views captured on the last open.
     */
    private void close() {
        priceTV.setTextColor(COLOR_BLACK);
        priceIV.setImageResource(R.drawable.down_arrow_d);
    }

    /**
     * Builds "min-max" from the normalised fields. An empty max becomes the 不限 placeholder, and
     * any result containing it is cut to the min alone. For example min "5.50" with max empty
     * gives "5.5-不限", returned as "5.5". The result is also stored in priceRange.
     */
    private String getCarPrice() {
        String min = getMinText(price1ET);
        String max = getMaxText(price2ET);
        // Inverted bounds show a toast and yield null, leaving priceRange unchanged.
        if (CommonUtil.toFloat(max) < CommonUtil.toFloat(min)) {
            ToastUtil2.showToast(context, "请从低到高输入价格");
            return null;
        }
        String result = min + "-" + max;
        if (result.contains("不限")) {
            result = min;
        }
        priceRange = result;
        return result;
    }

    /**
     * Normalises the max field: the text is parsed as a double and printed without trailing zeros
     * or an exponent, so "10.0" becomes "10" and "1e2" becomes "100". Empty or non-numeric text
     * yields the 不限 placeholder.
     */
    private String getMaxText(TextView textView) {
        String result;
        if (textView.getText() == null || textView.getText().length() == 0) {
            result = "不限";
        } else {
            try {
                result = BigDecimal.valueOf(Double.parseDouble(textView.getText().toString())).stripTrailingZeros().toPlainString();
            } catch (NumberFormatException e) {
                result = "不限";
            }
        }
        return result;
    }

    /**
     * Same normalisation for the min field, but empty or non-numeric text falls back to "0".
     */
    private String getMinText(TextView textView) {
        String result;
        if (textView.getText() == null || textView.getText().length() == 0) {
            result = "0";
        } else {
            try {
                result = BigDecimal.valueOf(Double.parseDouble(textView.getText().toString())).stripTrailingZeros().toPlainString();
            } catch (NumberFormatException e) {
                result = "0";
            }
        }
        return result;
    }

    /**
     * set listener for requesting edit focus
     */
    private void setChangeListener() {
        // Drops any existing focus from both fields, then attaches the IME action and focus
        // listeners.
        clearFocusedEditTextFocus(price1ET);
        clearFocusedEditTextFocus(price2ET);
        price1ET.setOnEditorActionListener(new EditAction());
        price2ET.setOnEditorActionListener(new EditAction());
        price1ET.setOnFocusChangeListener(new EditFoucus());
        price2ET.setOnFocusChangeListener(new EditFoucus());
    }

    /**
     * edit foucus listener
     */
    private class EditFoucus implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus in either price field unchecks all nine presets, so a custom entry is
            // never shown next to a checked preset.
            if (hasFocus) {
                if (v.getId() == R.id.ev_price1 || v.getId() == R.id.ev_price2) {
                    price1.setChecked(false);
                    price2.setChecked(false);
                    price3.setChecked(false);
                    price4.setChecked(false);
                    price5.setChecked(false);
                    price6.setChecked(false);
                    price7.setChecked(false);
                    price8.setChecked(false);
                    price9.setChecked(false);

                }
            }
        }
    }

    /**
     * clear edit foucus
     */
    private void clearFocusedEditTextFocus(EditText editText) {
        if (editText.hasFocus()) {
            editText.clearFocus();
        }
    }

    private void clearEditText(EditText editText) {
        // Clears the field only when CommonUtil.isBlank rejects its text, so a field it counts as
        // blank is left as it is.
        String text = editText.getText().toString();
        if (!CommonUtil.isBlank(text)) {
            editText.setText("");
        }
    }

}
