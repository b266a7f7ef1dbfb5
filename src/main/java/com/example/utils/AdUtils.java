/*
 * Builds the AdMob request. Only while Logger.debug is true, it registers the device id from a
 * string resource as a test device, so that device gets test ads.
 */
package com.example.utils;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.mbit.introbit.intromaker.R;

public final class AdUtils {

    public static AdRequest buildAdRequest(Context context) {
        AdRequest adRequest = null;
        if (Logger.debug) {
            adRequest = new AdRequest
                    .Builder()
                    .addTestDevice(context.getString(R.string.test_device_ashush))
                    .build();
        } else {
            adRequest = new AdRequest
                    .Builder()
                    .build();
        }
        return adRequest;
    }
}
