package com.garrorex.testlugat;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads the banner and the interstitial ad, and offers the interstitial on every third counted
 * tap (MainActivity.ad_count) once it has loaded.
 */
class AdManager {
    static InterstitialAd ad;

    static void setUpBanner(Activity activity) {
        AdView adView = activity.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    static void setUpInterstitialAd(Activity activity) {
        ad = new InterstitialAd(activity);
        ad.loadAd(new AdRequest.Builder().build());
    }

    static void onClickInterstial(Activity activity) {
        MainActivity.ad_count++;
        if (MainActivity.ad_count % 3 == 0 && ad.isLoaded()) {
            ad.show();
            ad.loadAd(new AdRequest.Builder().build());
        }
    }
}
