package com.easybike.util.account;

import android.content.Context;
import android.text.TextUtils;

public class AccountUtil {
    /**
     * The login stores its token under KEY_TOKEN in these preferences.
     */
    public static final String PREFS_ACCOUNT = "account";
    public static final String KEY_TOKEN = "token";

    public static boolean isLogin(Context context) {
        return !TextUtils.isEmpty(context.getSharedPreferences(PREFS_ACCOUNT, Context.MODE_PRIVATE).getString(KEY_TOKEN, null));
    }
}
