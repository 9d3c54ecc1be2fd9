// Stand-in for the ad network's SDK (com.facebook.ads), which can't be had here: an ad loaded by
// the stand-in InterstitialAd.
package com.facebook.ads;

public interface Ad {
}
