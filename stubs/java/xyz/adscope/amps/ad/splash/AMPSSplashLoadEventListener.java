package xyz.adscope.amps.ad.splash;

import xyz.adscope.amps.common.AMPSError;

/** Stand-in for the AMPS ad SDK's splash ad events. */
public interface AMPSSplashLoadEventListener {
    void onAmpsAdLoaded();

    void onAmpsAdFailed(AMPSError error);

    void onAmpsAdDismiss();

    void onAmpsAdClicked();

    void onAmpsAdShow();
}
