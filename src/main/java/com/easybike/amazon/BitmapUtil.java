package com.easybike.amazon;

import android.content.Context;

import java.io.File;

public class BitmapUtil {
    /**
     * The directory that downloaded images are cached in, ending with the separator.
     */
    public static String getCacheDir(Context context) {
        return context.getCacheDir().getPath() + File.separator;
    }
}
