/*
 * Keeps one app-wide interstitial ad in this enum singleton and decides when to show it. loadAd
 * builds a fresh ad and listener on each call, and must run before showInterstitial can show
 * anything to a non-premium user. The listener logs close, click and error events, reloads after
 * each dismissal for non-premium users, and retries failed loads using a counter kept in BibleApp.
 */
package biblia.reina.valera.de.estudio;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public enum AdManager {
    INSTANCE;

    public InterstitialAd interstitial;

    private final Analytics analytics = Analytics.INSTANCE;
    private final AppUtils utils = AppUtils.INSTANCE;

    /**
     * Returns true when the ad was skipped for a premium user or was shown, and false when no ad
     * is loaded yet.
     */
    public boolean showInterstitial(final Context context) {
        boolean isRemoved = utils.isPremium(context);
        if (isRemoved) {
            utils.onAdSkipped(context, "");
            return true;
        } else if (interstitial != null && interstitial.isAdLoaded()) {
            return interstitial.show();
        }
        return false;
    }

    public void loadAd(final Context context) {
        interstitial = new InterstitialAd(context, context.getResources().getString(R.string.fb_inter));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Closed");
                if (!utils.isPremium(context)) interstitial.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // The shared counter is incremented before the test, so starting from 0 a load is
                // retried after the first and second errors but not after the third.
                if (++BibleApp.adRetryCount < 3) loadAd(context);
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Click");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

        };

        interstitial.loadAd(
                interstitial.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

}
