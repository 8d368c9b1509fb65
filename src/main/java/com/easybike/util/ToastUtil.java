package com.easybike.util;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtil {
    /**
     * Shows the text as a short toast. It may be called from any thread.
     */
    public static void showUIThread(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
