package xyz.adscope.amps.ad.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import xyz.adscope.amps.AMPSSDK;
import xyz.adscope.amps.common.AMPSError;
import xyz.adscope.amps.config.AMPSRequestParameters;

/**
 * Stand-in for the AMPS ad SDK's splash ad (an ad service: plain stand-in). loadAd answers on the
 * main thread: loaded once the SDK is initialised, else failed. show puts a placeholder in the
 * container: a solid panel with the word "Ad" (tag "amps_ad", a tap reports a click) and the word
 * "Skip" (tag "amps_skip", a tap reports dismissal).
 */
public class AMPSSplashAd {
    public static final String ERROR_NOT_INITIALIZED = "1001";

    private final Activity activity;
    private final AMPSSplashLoadEventListener listener;
    private View adView;

    public AMPSSplashAd(Activity activity, AMPSRequestParameters parameters, AMPSSplashLoadEventListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (AMPSSDK.isInitialized(activity)) {
                    listener.onAmpsAdLoaded();
                } else {
                    listener.onAmpsAdFailed(new AMPSError(ERROR_NOT_INITIALIZED, "AMPS SDK is not initialized"));
                }
            }
        });
    }

    public void show(ViewGroup container) {
        FrameLayout panel = new FrameLayout(activity);
        panel.setTag("amps_ad");
        panel.setBackgroundColor(Color.rgb(0x1E, 0x3A, 0x5F));
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAmpsAdClicked();
            }
        });
        TextView word = new TextView(activity);
        word.setText("Ad");
        word.setTextColor(Color.WHITE);
        panel.addView(word, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        TextView skip = new TextView(activity);
        skip.setTag("amps_skip");
        skip.setText("Skip");
        skip.setTextColor(Color.BLACK);
        skip.setBackgroundColor(Color.rgb(0xF5, 0xC5, 0x42));
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAmpsAdDismiss();
            }
        });
        panel.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        adView = panel;
        container.addView(panel, new ViewGroup.LayoutParams(-1, -1));
        listener.onAmpsAdShow();
    }

    public void destroy() {
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }
}
