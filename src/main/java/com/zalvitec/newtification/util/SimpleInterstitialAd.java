/*
 * Wraps a Google Mobile Ads interstitial for one Activity and posts every ad call to the UI
 * thread, so the context passed in must be an Activity or the cast throws. loadAndShowIntersticial
 * shows the ad from the onAdLoaded callback, while loadIntersticial only preloads and
 * showInterstitialLoaded later shows it one second after checking isLoaded. The cancelShow flag,
 * shared by both paths, suppresses any pending show; only loadAndShowIntersticial clears it.
 */
package com.zalvitec.newtification.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SimpleInterstitialAd {


	Context context;
	private InterstitialAd interstitial;
	private boolean exibirAds = true;
	private boolean cancelShow = false;
	private String sIDadIntersticial;


	public SimpleInterstitialAd(Context pContext, String idAds) {
		this.context = pContext;

		this.sIDadIntersticial = idAds;
	}

	public void loadAndShowIntersticial() {
		if (exibirAds) {
			// Cleared so an earlier cancel does not block this new ad.
			cancelShow = false;

			((Activity) context).runOnUiThread(new Runnable() {

				public void run() {
					try {

						interstitial = new InterstitialAd(context);
						interstitial.setAdUnitId(sIDadIntersticial);

						AdRequest adRequest = new AdRequest.Builder().build();

						// Begin loading your interstitial.
						interstitial.loadAd(adRequest);

						// Set the adListener property
						interstitial.setAdListener(new AdListener() {
							@Override
							public void onAdLoaded() {
								if (!cancelShow)
									interstitial.show();
							}
						});

					} catch (NoClassDefFoundError ex) {
						interstitial = null;
					}
				}
			});

		}
	}

	public void cancelShow() {
		cancelShow = true;
	}

	public void loadIntersticial() {
		if (exibirAds)
			((Activity) context).runOnUiThread(new Runnable() {

				public void run() {
					try {
						interstitial = new InterstitialAd(context);
						interstitial.setAdUnitId(sIDadIntersticial);

						AdRequest adRequest = new AdRequest.Builder().build();

						// Begin loading your interstitial.
						interstitial.loadAd(adRequest);
					} catch (NoClassDefFoundError ex) {
						interstitial = null;
					}
				}
			});
	}

	public void showInterstitialLoaded() {
		((Activity) context).runOnUiThread(new Runnable() {


			public void run() {
				if ((exibirAds) && (interstitial != null) && (interstitial.isLoaded())) {

					// Created on the UI thread, so the delayed show also runs there.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							if (!cancelShow)
								interstitial.show();
						}
					}, 1000);
				}
			}
		});
	}


}
