/*
 * Shows a news page in a WebView, taking its title and address from the launching intent's extras,
 * records analytics events, and in the free version loads a banner and a closable native ad. When
 * the screen was opened from a push, it also reports a read action for the news id. Leaving the
 * screen then starts MainActivity with an "interstitial" extra. The share menu item opens a
 * two-option dialog. One option sends the address straight to the Facebook app when installed; the
 * other opens a general share chooser.
 */
package com.zalvitec.newtification.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.zalvitec.newtification.controller.UserController;
import com.zalvitec.newtification.util.AnalyticsTrackers;
import com.zalvitec.newtification.util.Utils;
import com.zalvitec.newtifications.R;

import java.util.List;

public class WebViewActivity extends AppCompatActivity {
    // Declare Variable
    private WebView webview;
    private ProgressBar loading;
    /**
     * Set in onCreate when the intent carries a "push" extra. It is read by both the back key and
     * the non-share menu path to decide whether to return to MainActivity.
     */
    private boolean openByPush = false;

    private String titulo;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        AnalyticsTrackers.initialize(this);

        loading = (ProgressBar) findViewById(R.id.loading);

        // Assumes the intent has extras; both strings are kept because url is loaded here and
        // reused in the share text.
        titulo = getIntent().getExtras().getString("title");
        url = getIntent().getExtras().getString("url");

        if (getIntent().hasExtra("push")) {
            openByPush = true;

            if (getIntent().hasExtra("idNoticia")) {
                UserController userController = UserController.getInstance();
                // Reports action "r" with this device's GCM user id and the news id. This happens
                // only when both the "push" and "idNoticia" extras are present.
                userController.insertUserAction(userController.getGcmIdUser(this), "r", getIntent().getExtras().getString("idNoticia"), null);
            }

            // The event name tells push openings apart from ordinary taps, so each opening sends
            // exactly one of the two.
            Utils.sendEventAnalyticsTracker("OPEN WV PUSH", "");
        }
        else {
            Utils.sendEventAnalyticsTracker("OPEN WV TAP", "");
        }

        setTitle(titulo);

        webview = (WebView) findViewById(R.id.webView);

        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient() {

        });
        // placeholder content shown until the real page loads
        webview.loadDataWithBaseURL("", "<p><strong>Loading...</strong></p>", "text/html", "UTF-8", "");

        webview.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                loading.setVisibility(View.GONE);
            }
        });

        // Ads are requested before the real page starts loading, so they fill in alongside it.
        showBanner();
        showNativeAd();

        webview.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only on creation, so returning from a share chooser counts as
        // another screen hit.
        Utils.sendHitOpenActivityAnalytics("WebViewActivity");
    }

    private void showBanner() {
        if (Utils.isFreeVersion(this)) {
            // If the ad classes cannot be loaded, the error is swallowed and the banner simply
            // stays in its layout state.
            try {
                final AdView adView = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // The banner becomes visible only after an ad actually loads.
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            }
            catch (NoClassDefFoundError e) {}
        }
    }

    private void showNativeAd() {
        if (Utils.isFreeVersion(this)) {
            // The container is shown when an ad loads and hidden on load failure or when its close
            // button is tapped.
            final RelativeLayout rlAdViewNative = (RelativeLayout) findViewById(R.id.rl_adViewNative);
            final NativeExpressAdView adViewNative = (NativeExpressAdView) findViewById(R.id.adViewNative);
            final Button btnCloseAdNative = (Button) findViewById(R.id.btnCloseAdNative);

            btnCloseAdNative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rlAdViewNative.setVisibility(View.GONE);
                }
            });

            adViewNative.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    rlAdViewNative.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);

                    rlAdViewNative.setVisibility(View.GONE);
                }
            });

            AdRequest adRequestNative = new AdRequest.Builder().build();
            adViewNative.loadAd(adRequestNative);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            // The index the user picks in the share-options array is passed to onTapOptionNews.
            Utils.openMultiSelect(WebViewActivity.this, R.array.list_share_options, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onTapOptionNews(which);
                }
            });
        }
        else {
            // Any item other than share, such as the home button, acts like back. Unlike
            // onBackPressed, the push branch does not call super.onBackPressed, so this activity
            // stays on the stack beneath MainActivity.
            if (openByPush == true) {
                Intent i = new Intent(WebViewActivity.this, MainActivity.class);
                i.putExtra("interstitial", true);
                startActivity(i);
            }
            else {
                super.onBackPressed();
            }
        }

        return true;
    }

    /**
     * Option 0 is Facebook and option 1 is the general chooser; any other index only closes the
     * dialog. For the title "Storm" and address u, the fallback text is "Storm: u - " followed by
     * the get_app string.
     */
    private void onTapOptionNews(int option) {
        if (option == 0) {
            // The Facebook intent carries only the address, without the title or the get_app text.
            Intent intentFacebook = getFbIntent(url);
            if (intentFacebook == null) {
                String textoCompartilhar = titulo + ": " + url + " - " + getString(R.string.get_app);
                shareTextAllApps(textoCompartilhar, getString(R.string.compartilhar));
            }
            else {
                startActivity(intentFacebook);
            }

            Utils.sendEventAnalyticsTracker("SHARE NEWS FB", "");
        }
        else if (option == 1) {
            String textoCompartilhar = titulo + ": " + url  + " - " + getString(R.string.get_app);
            shareTextAllApps(textoCompartilhar, getString(R.string.compartilhar));

            Utils.sendEventAnalyticsTracker("SHARE NEWS OTHERS", "");
        }

        Utils.closeMultiSelect();
    }

    /**
     * Wrapping the intent in a chooser makes the system list every app that accepts plain text,
     * under the given dialog title.
     */
    private void shareTextAllApps(String textoCompartilhar, String aTituloIntent) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, textoCompartilhar);
        startActivity(Intent.createChooser(sendIntent, aTituloIntent));
    }

    /**
     * The parameter receives the page address, which becomes the shared text.
     */
    private Intent getFbIntent(String textoCompartilhar) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, textoCompartilhar);
        boolean facebookAppFound = false;
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
        // Lists activities that accept a plain-text send and pins the intent to the first package
        // whose lowercased name starts with the Facebook app's package. It returns null when none
        // matches.
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                intent.setPackage(info.activityInfo.packageName);
                facebookAppFound = true;
                break;
            }
        }

        if (!facebookAppFound) {
            return null;
        }

        return intent;
    }

    @Override
    public void onBackPressed() {
        // In the push case, MainActivity is started first and super.onBackPressed still runs, so
        // this activity also finishes.
        if (openByPush == true) {
            Intent i = new Intent(WebViewActivity.this, MainActivity.class);
            i.putExtra("interstitial", true);
            startActivity(i);
        }

        super.onBackPressed();
    }
}
