/*
 * Feedback form that sends the trimmed text through HttpUtil and closes one second after a
 * successful reply; empty input only shakes the field.
 */
package com.ralrevel.price.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrevel.price.R;
import com.ralrevel.price.util.NetSchedulersTransformer;
import com.ralrevel.price.util.UIUtil;
import com.ralrevel.price.util.Util;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.retrofit.OpenModel;
import com.peldevia.viewlibrary.Activity.BaseActivity;

public class AdviseActivity extends BaseActivity implements View.OnClickListener{

	private TextView bt_submit;
	private EditText advice;
	
	@Override
	public void initViews(Bundle savedInstanceState) {
		titleBar.setTitle("意见反馈");
		bt_submit = (TextView) findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		advice = (EditText) findViewById(R.id.advice);

	}

	@Override
	public void initData() {
		
	}

	@Override
	public int getLayoutId() {
		return R.layout.advice;
	}
	
	private void submitAdvice() {
		String contentStr = advice.getText().toString().trim();
		// Whitespace-only input counts as empty, because the text is trimmed first.
		if(Util.isEmpty(contentStr)){
			UIUtil.shake(advice);
			return;
		}
		loadingDialog.show();
		// The content is posted through the Open() builder, and doOnError dismisses the loading
		// dialog on failure. A reply whose status is not true leaves the screen open.
		new HttpUtil.Builder("api/app/feedback").Open().Params("content",contentStr).Obpost().compose(NetSchedulersTransformer.applySchedulers()).doOnError(throwable -> {
			loadingDialog.dismiss();
		}).map(str -> new OpenModel(str)).subscribe(s -> {
			loadingDialog.dismiss();
			if (s.trueStatus(context)) {
				showToast("感谢您的反馈，我们将会做得更好。");
				// Closing is delayed by 1000 ms after the thank-you toast is shown.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				},1000);
			}
		}, throwable -> {
			throwable.printStackTrace();
			showToast("反馈提交失败，请稍后重试。");
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:
			submitAdvice();
			break;

		default:
			break;
		}
	}

}
