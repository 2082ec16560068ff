/*
 * Shows one news article in a WebView inside a scrolling layout, taking its address, title, site
 * name, image and news id from the launching Intent. onCreate fills the header, records analytics
 * and a read action, and loads the page. The progress callback drives the progress bar and, once
 * per screen, requests the banner and, after a push open, an interstitial. The menu shares the
 * article, opens it elsewhere, blocks its site or leaves. Leaving after a push open starts
 * MainActivity with an interstitial flag, and back first scrolls to the top if the user has
 * touched the scroll view.
 */
package com.zalvitec.newtification.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalvitec.newtification.controller.NewsController;
import com.zalvitec.newtification.controller.UserController;
import com.zalvitec.newtification.util.AnalyticsTrackers;
import com.zalvitec.newtification.util.SimpleInterstitialAd;
import com.zalvitec.newtification.util.Utils;
import com.zalvitec.newtifications.R;

import java.io.InputStream;
import java.net.URL;

@SuppressWarnings("deprecation")
public class NewActivity extends AppCompatActivity {

    private ProgressBar loading;
    private NestedScrollView nScrollView;
    private WebView webview;
    private String url;
    private String titulo = "";
    private String site = "";
    private Context context;
    /**
     * Set when the Intent carries a push extra. It changes how exit, up and back leave the screen
     * and whether an interstitial is requested.
     */
    private boolean openByPush = false;
    /**
     * Set once progress passes 80 so the bar stays hidden for later progress reports, until
     * onResume clears it.
     */
    private boolean progressHide = false;
    /**
     * Set by any touch on the scroll view. The next back press uses it to jump to the top instead
     * of leaving.
     */
    private boolean scrolled = false;

    /**
     * Set inside showBanner, so the banner and interstitial are requested at most once per
     * activity instance although progress is reported many times.
     */
    boolean showedBanner = false;

    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new);
        context = this;
        AnalyticsTrackers.initialize(this);

        loading = (ProgressBar) findViewById(R.id.loading);
        nScrollView = (NestedScrollView) findViewById(R.id.nScrollView);
        loading.setMax(100);

        nScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                scrolled = true;
                // Returning false leaves the touch unconsumed, so the scroll view still scrolls.
                return false;
            }
        });

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setImageAlpha exists only from Jelly Bean on, so the faint app icon overlay (alpha 50 of
        // 255) is shown only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ImageView imgApp = (ImageView) findViewById(R.id.imgApp);
            imgApp.setVisibility(View.VISIBLE);
            imgApp.setImageAlpha(50);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent().hasExtra("url_img")) {
            ImageView imgFundoToolbar = (ImageView) findViewById(R.id.imgFundoToolbar);
            ImageView imgNoticia = (ImageView) findViewById(R.id.imgNoticia);
            new DownloadImageTask(imgFundoToolbar, imgNoticia)
                    .execute(getIntent().getExtras().getString("url_img"));
        }

        if (getIntent().hasExtra("title")) {
            titulo = getIntent().getExtras().getString("title");
            TextView txtTitulo = (TextView) findViewById(R.id.txtTitulo);
            txtTitulo.setText(titulo);
        }

        if (getIntent().hasExtra("site")) {
            site = getIntent().getExtras().getString("site");
            setTitle(site);
        }

        if (getIntent().hasExtra("id_noticia")) {
            UserController userController = UserController.getInstance();
            // Records that this user, identified by the device's GCM id, opened this news item.
            // The action code and the null last argument are passed as they stand.
            userController.insertUserAction(userController.getGcmIdUser(this), "r",
                    getIntent().getExtras().getString("id_noticia"), null);
        }

        if (getIntent().hasExtra("url")) {
            url = getIntent().getExtras().getString("url");
        } else {
            url = "http://news-app.example/";
        }

        if (getIntent().hasExtra("push")) {
            openByPush = true;
            Utils.sendEventAnalyticsTracker("OPEN WV PUSH", "");
        } else {
            Utils.sendEventAnalyticsTracker("OPEN WV TAP", "");
        }

        webview = (WebView) findViewById(R.id.webView);
        // JavaScript and DOM storage are enabled so that article pages relying on scripts or local
        // storage can render.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                loading.setProgress(newProgress);

                // Trace: a first report of 15 shows the banner and, after a push open, the
                // interstitial. A later report of 60 skips this because showBanner has already set
                // showedBanner.
                if (newProgress > 10 && !showedBanner) {
                    showBanner();

                    if (openByPush) {
                        exibeInterstitial();
                    }

                }

                // Example: 85 hides the bar and sets progressHide, and a later 40 leaves it
                // hidden. Before any value above 80, a report of 40 keeps the bar visible.
                if (newProgress > 80) {
                    loading.setVisibility(View.GONE);
                    progressHide = true;
                } else if (!progressHide) {
                    loading.setVisibility(View.VISIBLE);
                }
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webview.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.sendHitOpenActivityAnalytics("WebViewActivity");
        // Clearing this lets the bar reappear if the page reports low progress after the user
        // returns to the screen.
        progressHide = false;
    }

    private void showBanner() {
        showedBanner = true;
        int bannerId = R.id.adViewFree;
        boolean toShow = false;
        // A stored 1 picks the large layout; any other value or a missing key picks the normal
        // one.
        boolean largeBanner = sharedPreferences.getInt("large_banner_wv", 0) == 1;

        // The free version always gets a banner. The paid version gets one only for users not
        // counted as new and only while block_ads is 0, its default. Otherwise no ad is requested.
        if (Utils.isFreeVersion(this)) {
            toShow = true;
            bannerId = largeBanner ? R.id.adViewFreeLarge : R.id.adViewFree;
        } else if (!Utils.isNewUser(this)) {
            if (sharedPreferences.getInt("block_ads", 0) == 0) {
                toShow = true;
                bannerId = largeBanner ? R.id.adViewProLarge : R.id.adViewPro;
            }
        }

        if (toShow) {
            final AdView adView = (AdView) findViewById(bannerId);

            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                // The AdView is made visible only when an ad actually loads, so a failed request
                // never shows it here.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            } catch (NoClassDefFoundError nce) {
                // nao faz acao quando a biblioteca de anuncios nao esta disponivel
            }
        }
    }

    private void exibeInterstitial() {
        // New users never get an interstitial. The free version always requests one. The paid
        // version requests one only when block_ads is 0 and show_interst_open_wv is 1, which is
        // its default when the key is missing.
        if (!Utils.isNewUser(this)) {
            if (Utils.isFreeVersion(this)) {
                SimpleInterstitialAd simpleInterstitialAd =
                        new SimpleInterstitialAd(this, "YOUR_FREE_INTERSTITIAL_AD_UNIT_ID");
                simpleInterstitialAd.loadAndShowIntersticial();
            } else if (sharedPreferences.getInt("block_ads", 0) == 0) {
                if (sharedPreferences.getInt("show_interst_open_wv", 1) == 1) {
                    SimpleInterstitialAd simpleInterstitialAd =
                            new SimpleInterstitialAd(this, "YOUR_PRO_INTERSTITIAL_AD_UNIT_ID");

                    simpleInterstitialAd.loadAndShowIntersticial();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.news, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_share) {
            // The share text uses the url the activity was opened with, not the page the WebView
            // shows now.
            Utils.shareTextAllApps(this, getTextShare(), getString(R.string.compartilhar));
            Utils.sendEventAnalyticsTracker("SHARE NEWS WV", "");
        } else if (id == R.id.action_exit) {
            Utils.sendEventAnalyticsTracker("EXIT WEBVIEW", "");
            if (openByPush) {
                finish();
            } else {
                onBackPressed();
            }
        } else if (id == R.id.action_open_url) {
            Utils.sendEventAnalyticsTracker("OPEN URL", "");
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Unlike sharing, this uses the WebView's current address, so a link the user followed
            // inside the page is what opens externally.
            i.setData(Uri.parse(webview.getUrl()));
            startActivity(i);
        } else if (id == R.id.action_block) {

            if (Utils.isFreeVersion(this)) {
                showSnackbarMsg(getString(R.string.func_pro_only));
            } else if (!"Google Play".equalsIgnoreCase(site) &&
                    !"Newtification".equalsIgnoreCase(site)) {
                showSnackbarAction(getString(R.string.confirm_block_site) + " " + site + "?",
                        Snackbar.LENGTH_LONG, getString(R.string.str_sim),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                NewsController.getInstance().addSiteToBlackList(context, site);
                                showSnackbarMsg(site + " " + getString(R.string.blocked));
                            }
                        });
            }
        } else {
            // Any other item lands here, including the up arrow from setDisplayHomeAsUpEnabled.
            // After a push open, MainActivity is started with the extra before finishing;
            // otherwise the screen just finishes.
            Utils.sendEventAnalyticsTracker("BACK ACTBAR WEBVIEW", "");
            if (openByPush) {
                Intent i = new Intent(this, MainActivity.class);
                i.putExtra("interstitial", true);  // parametro para exibir interstitial no MainAct.
                startActivity(i);
            }

            finish();
        }

        return true;
    }

    /**
     * Example: title Floods, opened url u, free version gives "Floods: u - " followed by the
     * get_app text. The paid version leaves out the dash part.
     */
    private String getTextShare() {
        String merchan = "";

        if (Utils.isFreeVersion(this)) {
            merchan = " - " + getString(R.string.get_app);
        }

        return titulo + ": " + url + merchan;
    }

    @Override
    public void onBackPressed() {
        // Three stages. If the scroll view was touched, jump to the top and clear the flag so the
        // next back press leaves. After a push open, go to MainActivity with the interstitial
        // extra and finish. Otherwise use the default back behaviour.
        if (scrolled) {
            nScrollView.fullScroll(View.FOCUS_UP);
            scrolled = false;
        } else if (openByPush) {
            Utils.sendEventAnalyticsTracker("BACK CLOSE WV", "");

            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("interstitial", true);  // parametro para exibir interstitial no MainAct.
            startActivity(i);

            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Fetches and decodes the image at the first url argument on a background thread, then applies
     * it on the main thread.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageViewFundo;
        ImageView imageViewNoticia;

        public DownloadImageTask(ImageView imageViewFundo, ImageView imageViewNoticia) {
            this.imageViewFundo = imageViewFundo;
            this.imageViewNoticia = imageViewNoticia;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap resultBitmap = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                resultBitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", "" + e.getMessage());
                e.printStackTrace();
            }
            return resultBitmap;
        }

        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                // The blur radius is 2. If blurring returns null, the toolbar background is left
                // as it was, but the 80 by 80 rounded thumbnail is still set.
                Bitmap bmpBlur = Utils.createBlurEffect(context, result, 2f);
                if (bmpBlur != null)
                    imageViewFundo.setImageBitmap(bmpBlur);

                // aplica shape redondo na imagem
                imageViewNoticia.setVisibility(View.VISIBLE);
                imageViewNoticia.setImageBitmap(Utils.getRoundedShape(result, 80f, 80f, context));
            }
        }
    }

    private void showSnackbarMsg(String msg){
        Snackbar.make(findViewById(R.id.webView), msg, Snackbar.LENGTH_LONG).show();
    }

    private void showSnackbarAction(String msg, int timeShow, String actionLabel,
                                    View.OnClickListener onClickListener){
        Snackbar.make(findViewById(R.id.webView), msg, timeShow).
                setAction(actionLabel, onClickListener).show();
    }
}
