/*
 * Shows a non-cancelable styled ProgressDialog holding four dot images, one of them highlighted at
 * a time to form a waiting animation. A background thread moves currentDot every 300 ms while
 * isRunning is true and posts a message to a main-looper Handler, which repaints the dots. A new
 * thread starts only when show finds no dialog up; a show over an open dialog rebuilds the dialog
 * and dots and keeps the existing thread.
 */
package com.ralrevel.price.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrevel.price.R;
import com.peldevia.amoycar.util.CommonUtil;

public class WaitDialog {

    private Context context;

    /**
     * Loop condition for the animation thread; it starts true and only setRunning changes it.
     */
    private boolean isRunning = true;
    /**
     * Refilled by setupDots on each show; highlightDot reads all four.
     */
    private ImageView[] dots = new ImageView[4];
    /**
     * Index 0 to 3 of the highlighted dot, moved by the animation thread and read on the main
     * thread.
     */
    private int currentDot;

    public Handler handler;
    ProgressDialog progressDialog;

    public WaitDialog(Context context) {
        this.context = context;
        // Bound to the main looper so dot updates run on the UI thread whichever thread built the
        // dialog.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                highlightDot(currentDot);
            }

        };
    }

    public void show() {
        if (context == null) {
            return;
        }
        // An open dialog means an earlier show already started a thread, so the dialog is replaced
        // without starting another.
        boolean animating = progressDialog != null;
        if (animating) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(context, R.style.DialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.wx_wait_dialog, null);

        progressDialog.show();
        // Content is set after show, replacing the default progress layout.
        progressDialog.setContentView(view);
        progressDialog.setCancelable(false);
        setupDots(view);
        if (!animating) {
            startAnimation();
        }
    }


    public void setupDots(View v) {
        LinearLayout group = (LinearLayout) v.findViewById(R.id.myviewGroup);
        // Clears earlier dots so the group holds exactly four.
        group.removeAllViews();

        // Margins scale with density: at density 2 that is 6 px on the sides and 8 px top and
        // bottom.
        float scale = CommonUtil.getScreenDensity(context);
        int padding = (int) (3 * scale);
        for (int i = 0; i < 4; i++) {
            ImageView image = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            params.rightMargin = padding;
            params.leftMargin = padding;
            params.topMargin = (int) (4 * scale + 0.5);
            params.bottomMargin = (int) (4 * scale + 0.5);
            image.setBackgroundResource(R.drawable.dots);
            group.addView(image, params);
            dots[i] = image;
        }
    }


    // 后台线程每300ms切换一次高亮的点
    private void startAnimation() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRunning) {
                    // Any exception, an interrupt included, is swallowed, so the loop keeps going
                    // while isRunning stays true.
                    try {
                        Thread.sleep(300);
                        // Wraps 3 back to 0, so the highlight cycles 0, 1, 2, 3.
                        currentDot++;
                        if (currentDot == 4) {
                            currentDot = 0;
                        }
                        handler.obtainMessage(1).sendToTarget();
                    } catch (Exception e) {
                    }

                }
            }
        }).start();
    }

    public boolean isRunningState() {
        return isRunning;
    }

    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    /**
     * Gives one dot the pressed drawable and the other three the normal one.
     */
    private void highlightDot(int highlightPosition) {
        for (int i = 0; i < 4; i++) {
            if (i == highlightPosition) {
                dots[i].setBackgroundResource(R.drawable.dots_pressed);
            } else {
                dots[i].setBackgroundResource(R.drawable.dots);
            }
        }
    }

    public void dismiss() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
