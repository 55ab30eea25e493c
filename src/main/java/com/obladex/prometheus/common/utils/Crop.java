package com.obladex.prometheus.common.utils;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Reads the result of the crop screen, which writes the cropped image where its
 * MediaStore.EXTRA_OUTPUT extra says and returns that extra.
 */
public class Crop {

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }
}
