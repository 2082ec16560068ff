/*
 * Home screen of a news reader: it shows news fetched through NewsController in a RecyclerView,
 * and offers a navigation drawer whose fixed entries are joined by country/category submenus built
 * from PaisCategController data, plus search, a read-later list, layout preferences and
 * interstitial ads. On a normal launch onCreate starts GCM registration, and the resulting local
 * broadcast triggers loadNews; each loadNews callback installs a fresh adapter and then loads the
 * drawer menu once, guarded by menuLoaded. Dynamic menu items use their list index as item id,
 * which onNavigationItemSelected maps back through listMenu. isFiltredResults decides whether Back
 * reloads the full list or leaves, and exibeInterstitial is set before leaving the screen and
 * consumed on the next onResume.
 */
package com.zalvitec.newtification.activity;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zalvitec.newtification.adapter.NewsAdapter;
import com.zalvitec.newtification.bean.News;
import com.zalvitec.newtification.bean.PaisCateg;
import com.zalvitec.newtification.broadcast.RegistrationIntentService;
import com.zalvitec.newtification.controller.NewsController;
import com.zalvitec.newtification.controller.PaisCategController;
import com.zalvitec.newtification.controller.UserController;
import com.zalvitec.newtification.util.AnalyticsTrackers;
import com.zalvitec.newtification.util.SimpleInterstitialAd;
import com.zalvitec.newtification.util.Utils;
import com.zalvitec.newtifications.R;

import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Single list view whose adapter is replaced on every load; loadNews and loadNewsReadLater
     * never update an existing adapter.
     */
    private RecyclerView recyclerView;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Tracks LocalBroadcastManager registration so onResume does not register the same receiver
     * twice; onPause clears it after unregistering.
     */
    private boolean isReceiverRegistered;
    private UserController userController;
    private Context context;
    private ProgressBar loading;
    private SharedPreferences sharedPreferences;
    private FloatingActionButton fActButtonClearReadLater;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Country/category entries backing the dynamic drawer items, indexed by the menu item id
     * assigned in createMenu.
     */
    private List<PaisCateg> listMenu;
    private Menu menu = null;
    /**
     * True while the list shows search results or the read-later list, so Back returns to the
     * unfiltered list instead of closing the screen.
     */
    private boolean isFiltredResults = false;
    /**
     * Set when a dynamic menu item could not be added; onNavigationItemSelected then stops closing
     * the drawer after a selection.
     */
    private boolean deuErroMenu = false;
    /**
     * Request to show an interstitial on the next exibeInterstitial call; set before opening other
     * screens so the ad appears when the user returns.
     */
    private boolean exibeInterstitial = false;
    private DrawerLayout drawer;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Ensures the dynamic submenus are built only once, even though every successful loadNews asks
     * for the menu again.
     */
    private boolean menuLoaded = false;
    private NavigationView navigationView;
    MenuItem searchMenuItem = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        this.context = this;

        // Analytics is initialized before any tracking call further down in onCreate and in
        // onResume.
        AnalyticsTrackers.initialize(this.context);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        loading = (ProgressBar) findViewById(R.id.loading);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        // Must run after drawer is assigned, because setBackgroundColor paints that view.
        setBackgroundColor();


        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        if (Utils.isProVersion(this)) {
            setTitle(getString(R.string.app_name_pro));
        }

        // An incoming "interstitial" extra only arms the flag; the ad itself is shown from
        // onResume or after news loads.
        if (getIntent().hasExtra("interstitial")) {
            this.exibeInterstitial = true;
        }

        this.userController = UserController.getInstance();


        // Empties the controller's news list so this screen does not start from entries kept by a
        // previous instance.
        NewsController.getInstance().clearList();

        this.fActButtonClearReadLater = (FloatingActionButton) findViewById(R.id.fab);
        this.fActButtonClearReadLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the read-later store is cleared, the list is reloaded so it shows the
                // now-empty state and its message.
                NewsController.getInstance().clearNewsToReadLater(context);
                loadNewsReadLater();
            }
        });

        //Handle Search Intent
        Intent intent = getIntent();
        // A search launch only offers search options and never calls registerGcm, so
        // mRegistrationBroadcastReceiver stays null on this path.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            final String query = intent.getStringExtra(SearchManager.QUERY);
            // Queries shorter than three characters are rejected with a message; for example "tv"
            // never reaches loadNews.
            if (query.length() >= 3) {
                // Option index 0 is passed as the dialog's initial selection; the chosen index
                // goes to tapSearchOptions together with the query.
                Utils.openMultiSelect(context, R.array.search_news_options, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tapSearchOptions(which, query);
                    }
                });
            } else {
                showSnackbarMsg(getString(R.string.search_min_char));
            }

        } else {

            // A missing GCM id means registration has not finished yet, so the user is told the
            // account is being created while registerGcm runs.
            if (userController.getGcmIdUser(this) == null) {
                showSnackbarMsg(getString(R.string.gcm_acc_creating));
            }

            registerGcm();
            Utils.sendEventAnalyticsTracker("ABERTURA HOME", "");
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers the receiver that onPause removed; registerReceiver skips it when the
        // receiver was never created.
        registerReceiver();
        // Shows a pending interstitial when the user comes back from a screen opened by openNews
        // or the drawer, then clears the request.
        exibeInterstitial();
        Utils.sendHitOpenActivityAnalytics("MainActivity");
    }


    private void onSwipeRefresh() {
        // Tells the controller to skip its cache so the pull-to-refresh fetch is fresh.
        NewsController.getInstance().ignoreCache(context);
        loadNews(null, null, null);
        // The swipe spinner is hidden right away; the loading ProgressBar shown by loadNews covers
        // the wait until the callback hides it.
        swipeRefreshLayout.setRefreshing(false);
    }


    /**
     * Maps the search dialog choice to filters: option 0 searches with country filter "1", option
     * 1 searches with no country filter; any other index only closes the dialog.
     */
    private void tapSearchOptions(int option, final String querySearch) {
        if (option == 0) {
            Utils.sendEventAnalyticsTracker("BUSCA-COUNTRIES", "");
            loadNews(querySearch, "1", null);

        } else if (option == 1) {
            Utils.sendEventAnalyticsTracker("BUSCA-WORLD", "");
            loadNews(querySearch, null, null);
        }
        Utils.closeMultiSelect();
    }


    @Override
    protected void onPause() {
        // Paired with registerReceiver in onResume so broadcasts are not delivered while the
        // screen is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        isReceiverRegistered = false;
        super.onPause();
    }

    private void registerGcm() {

        // The receiver is created before registerReceiver is called, because that method skips a
        // null receiver.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A registration broadcast only loads news once the token is recorded as sent
                // under "sentTokenToServer"; otherwise the list stays empty until another
                // broadcast arrives.
                boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);
                if (sentToken) {
                    loadNews(null, null, null);
                }
            }
        };

        registerReceiver();
        // The registration service starts only when Play Services is available; checkPlayServices
        // has already shown a dialog or finished the activity when it is not.
        if (checkPlayServices()) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    private void loadPaisCategMenu() {

        // Checked here and again inside the callback because several loads can request the menu
        // before the first answer arrives.
        if (!this.menuLoaded) {
            PaisCategController paisCategController = PaisCategController.getInstance();
            paisCategController.getList(this.userController.getGcmIdUser(this), true, this, new PaisCategController.PaisCategLoadListener() {
                @Override
                public void onFinish(List<PaisCateg> list) {
                    // With no country/category configured and no usable news cache, the user is
                    // sent to the configuration screen with "no_config"; with a valid cache the
                    // menu is simply left unbuilt.
                    if (list == null || list.size() == 0) {
                        if (!NewsController.getInstance().hasValidCache(context)) {
                            Intent intent = new Intent(context, PaisCategActivity.class);
                            intent.putExtra("no_config", true);
                            startActivity(intent);
                        }
                        return;
                    }

                    // menuLoaded is set after any non-empty answer, even when an earlier callback
                    // already built the menu.
                    if (!menuLoaded) createMenu(list);
                    menuLoaded = true;
                }
            });
        }
    }

    /**
     * Groups consecutive entries with the same country under one submenu and gives each entry its
     * list index as item id. For example [BR/b, BR/s, US/b] yields submenu BR with ids 0 and 1 and
     * submenu US with id 2, so the list must be ordered by country for the grouping to hold.
     */
    private void createMenu(List<PaisCateg> list) {
        NavigationView navView = (NavigationView) findViewById(R.id.nav_view);
        Menu m = navView.getMenu();

        SubMenu grupoPais = null;
        String ultPais = null;

        // The free build shows the buy-pro entry and hides the blocked-sites entry, matching
        // option 3 of the long-press menu, which is pro-only.
        if (Utils.isFreeVersion(this)) {
            MenuItem buyPro = m.findItem(R.id.nav_pro);
            buyPro.setVisible(true);

            MenuItem sitesBlock = m.findItem(R.id.nav_sites_block);
            sitesBlock.setVisible(false);
        }

        for (int i = 0; i < list.size(); i++) {
            PaisCateg paisCateg = list.get(i);

            // A new submenu opens only when the country differs from the previous entry; a country
            // reappearing later gets a second submenu.
            if (!paisCateg.getPais().equals(ultPais)) {
                grupoPais = m.addSubMenu(paisCateg.getPais());
            }

            // Failures while adding an item, such as a null category code reaching getIconMenu,
            // are caught per item so the remaining entries are still added.
            try {
                grupoPais.add(0, i, 0, paisCateg.getCategoria()).setIcon(getIconMenu(paisCateg.getSigla_categoria()));
            } catch (Exception ex) {
                this.deuErroMenu = true;
                Utils.sendEventAnalyticsTracker("ERRO MENU DINAMICO", "");
            }
            ultPais = paisCateg.getPais();
        }

        // Stored only after the loop so the ids just assigned match positions in listMenu.
        listMenu = list;
    }

    /**
     * Picks a drawable for a single-letter category code; any unrecognized code falls back to
     * ic_menu_send, and a null code throws from equals.
     */
    private int getIconMenu(String siglaCateg) {
        return (siglaCateg.equals("b")) ? R.drawable.ic_menu_factory
                : (siglaCateg.equals("e")) ? R.drawable.ic_menu_guitar_acoustic
                : (siglaCateg.equals("f")) ? R.drawable.ic_menu_poll
                : (siglaCateg.equals("g")) ? R.drawable.ic_menu_google_controller
                : (siglaCateg.equals("h")) ? R.drawable.ic_menu_wunderlist
                : (siglaCateg.equals("m")) ? R.drawable.ic_menu_heart_pulse
                : (siglaCateg.equals("n")) ? R.drawable.ic_menu_maps
                : (siglaCateg.equals("p")) ? R.drawable.ic_menu_wallet_travel
                : (siglaCateg.equals("s")) ? R.drawable.ic_menu_soccer
                : (siglaCateg.equals("t")) ? R.drawable.ic_menu_cellphone
                : (siglaCateg.equals("w")) ? R.drawable.ic_menu_earth
                : (siglaCateg.equals("a")) ? R.drawable.ic_menu_astronomy
                : R.drawable.ic_menu_send;
    }

    /**
     * All three filters null loads the default list; textFilter is a search term, while
     * paisFilter/categFilter come from a drawer entry. The result is delivered asynchronously to
     * the listener, which rebuilds the adapter.
     */
    private void loadNews(final String textFilter, final String paisFilter, final String categFilter) {

        // Reset first and set to true only for text searches, so a country/category filter from
        // the drawer does not make Back reload the list.
        this.isFiltredResults = false;
        this.loading.setVisibility(View.VISIBLE);
        // The clear-read-later button belongs to the read-later view only and is hidden for any
        // normal load.
        this.fActButtonClearReadLater.setVisibility(View.GONE);
        NewsController newsController = NewsController.getInstance();

        newsController.getList(this.userController.getGcmIdUser(this), textFilter, paisFilter, categFilter, this, new NewsController.NewsOnLoadListener() {
            public void onFinish(final List<News> list) {

                if (textFilter != null) {
                    isFiltredResults = true;
                }

                NewsAdapter.NewsOnClickListener newsOnClickListener = new NewsAdapter.NewsOnClickListener() {
                    @Override
                    public void onClick(View view, int idx) {
                        // The adapter reports a position, which is resolved against the same list
                        // instance the adapter was built from.
                        onTapNews(list.get(idx));
                    }

                    @Override
                    public void onLongClick(View itemView, final int position) {
                        Utils.openMultiSelect(context, R.array.list_long_tap_news, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onTapOptionLongClick(which, list.get(position));
                            }
                        });
                    }
                };
                RecyclerView.Adapter mAdapter = new NewsAdapter(context, list, newsOnClickListener);

                recyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                setSearchVisible(true);

                // A text search with no hits reports the term and falls back to the unfiltered
                // list; that nested call has textFilter null, so it cannot repeat this branch.
                if (list == null || list.size() == 0) {
                    if (textFilter != null) {
                        showSnackbarMsg(getString(R.string.search_no_data) + " " + textFilter);
                        loadNews(null, null, null);
                    } else {
                        loadPaisCategMenu();
                    }
                } else {
                    // The interstitial is attempted only when news actually arrived; an empty list
                    // leaves the request pending for the next onResume.
                    loadPaisCategMenu();
                    exibeInterstitial();
                }
            }
        });

        // The user id label is refreshed on every load, right after the request is issued, and is
        // cleared when no id is stored yet.
        String idUser = sharedPreferences.getString("id_usuario", null);
        TextView textUserId = (TextView) findViewById(R.id.textUserId);
        if (textUserId != null) {
            if (idUser != null) {
                textUserId.setText("User Id: " + idUser);
            } else {
                textUserId.setText("");
            }
        }
    }

    private void exibeInterstitial() {
        // No ad is shown to a new user; the free build always uses one ad unit, and other builds
        // use another only while "block_ads" is 0.
        if (this.exibeInterstitial && !Utils.isNewUser(this)) {
            if (Utils.isFreeVersion(this)) {
                SimpleInterstitialAd simpleInterstitialAd = new SimpleInterstitialAd(this, "ca-app-pub-0000000000000000/0000000001");
                simpleInterstitialAd.loadAndShowIntersticial();
            } else {
                if (sharedPreferences.getInt("block_ads", 0) == 0) {
                    SimpleInterstitialAd simpleInterstitialAd = new SimpleInterstitialAd(this, "ca-app-pub-0000000000000000/0000000002");
                    simpleInterstitialAd.loadAndShowIntersticial();
                }
            }
        }
        // Cleared unconditionally so a request is consumed once even when no ad was shown.
        this.exibeInterstitial = false;
    }


    /**
     * Shows the locally saved read-later list with the clear button visible; isFiltredResults is
     * set so Back returns to the normal list.
     */
    private void loadNewsReadLater() {

        this.isFiltredResults = true;
        this.loading.setVisibility(View.VISIBLE);
        this.fActButtonClearReadLater.setVisibility(View.VISIBLE);
        NewsController newsController = NewsController.getInstance();

        newsController.getNewsReadLater(this, new NewsController.NewsOnLoadListener() {
            public void onFinish(final List<News> list) {

                NewsAdapter.NewsOnClickListener newsOnClickListener = new NewsAdapter.NewsOnClickListener() {
                    @Override
                    public void onClick(View view, int idx) {
                        onTapNews(list.get(idx));
                    }

                    // Long press is intentionally empty here, so the item options are offered only
                    // in the normal list.
                    @Override
                    public void onLongClick(View itemView, final int position) {
                    }
                };
                RecyclerView.Adapter mAdapter = new NewsAdapter(context, list, newsOnClickListener);

                recyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                setSearchVisible(true);

                if (list == null || list.size() == 0) {
                    showSnackbarMsg(getString(R.string.no_news_read_later));
                }
            }
        });
    }


    private String getTextShare(final News news) {
        String merchan = "";
        if (Utils.isFreeVersion(this)) {
            merchan = " - " + this.getString(R.string.get_app);
        }

        return news.getTitulo() + ": " + news.getUrlNoticia() + merchan;
    }

    /**
     * Option indices follow the list_long_tap_news array: 0 open, 1 save for later, 2 share, 3
     * block the news site; the dialog is closed in every case.
     */
    private void onTapOptionLongClick(int option, final News news) {

        if (option == 0) {
            openNews(news);

        } else if (option == 1) {

            NewsController.getInstance().addNewsToReadLater(this, news);
            showSnackbarMsg(getString(R.string.added_read_later));

        } else if (option == 2) {

            Utils.shareTextAllApps(this, getTextShare(news), getString(R.string.compartilhar));
            Utils.sendEventAnalyticsTracker("SHARE NEWS HOME", "");

        }else if (option == 3) {

            if (Utils.isFreeVersion(this)) {
                showSnackbarMsg(getString(R.string.func_pro_only));
            } else if (!"Google Play".equalsIgnoreCase(news.getSite()) && !"Newtification".equalsIgnoreCase(news.getSite())) {
                // Blocking happens only if the user taps the Snackbar action; letting it time out
                // leaves the site unblocked.
                showSnackbarAction(getString(R.string.confirm_block_site) + " " + news.getSite() + "?", Snackbar.LENGTH_LONG, getString(R.string.str_sim), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewsController.getInstance().addSiteToBlackList(context, news.getSite());
                        showSnackbarMsg(news.getSite() + " " + getString(R.string.blocked));
                    }
                });
            }
        }

        Utils.closeMultiSelect();
    }


    //clique na noticia
    private void onTapNews(final News newsTaped) {

        if (newsTaped.getUrlNoticia().indexOf("market://")>=0) {

            this.userController.insertUserAction(this.userController.getGcmIdUser(this), "r", newsTaped.getIdNoticia(), null);

            //abre o Google Play
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(newsTaped.getUrlNoticia()));
            startActivity(i);

            Utils.sendEventAnalyticsTracker("TAP CLASSIFICAR","");

        } else if (newsTaped.getUrlNoticia().equalsIgnoreCase("INVITE")) {

            this.userController.insertUserAction(this.userController.getGcmIdUser(this), "r", newsTaped.getIdNoticia(), null);

            //compartilha link do app
            shareTextAllApps(this.getString(R.string.compartilhar_invite) +" "+ userController.getIdUsuario(this)+ "       http://app-site.example/app", getString(R.string.compartilhar));

            Utils.sendEventAnalyticsTracker("TAP INVITE","");

        }else if (newsTaped.getUrlNoticia().equalsIgnoreCase("GOTO_CONFIG")) {

            this.userController.insertUserAction(this.userController.getGcmIdUser(this), "r", newsTaped.getIdNoticia(), null);

            //abre a tela de config
            Intent intent = new Intent(this, PaisCategActivity.class);
            startActivity(intent);

        } else {
            openNews(newsTaped);
        }

    }

    private void openNews(final News newsToOpen) {
        // Opening an article arms the interstitial, which is shown by onResume when the user
        // returns.
        this.exibeInterstitial = true;

        // The article screen receives id, URL, image, title and site as extras under these keys.
        Intent intentWebView = new Intent(this, NewActivity.class);
        intentWebView.putExtra("id_noticia", newsToOpen.getIdNoticia());
        intentWebView.putExtra("url", newsToOpen.getUrlNoticia());
        intentWebView.putExtra("url_img", newsToOpen.getUrlImg());
        intentWebView.putExtra("title", newsToOpen.getTitulo());
        intentWebView.putExtra("site", newsToOpen.getSite());
        startActivity(intentWebView);
    }

    /**
     * Local share helper that puts the text in an ACTION_SEND plain-text intent and wraps it in a
     * chooser titled tituloIntent.
     */
    private void shareTextAllApps(String textoCompartilhar, String tituloIntent) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, textoCompartilhar);
        startActivity(Intent.createChooser(sendIntent, tituloIntent));

    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first, then leaves a filtered view by reloading the full
        // list, and only then falls through to the default behaviour.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);

        } else if (this.isFiltredResults) {
            this.loadNews(null, null, null);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Fixed drawer entries are matched by resource id first; any other id is treated as an
        // index into listMenu from createMenu.
        if (id == R.id.nav_home) {
            Utils.sendEventAnalyticsTracker("TAP MENU HOME", "");
            this.loadNews(null, null, null);
        } else if (id == R.id.nav_pro) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.zalvitec.newtificationspro"));
            startActivity(intent);
            Utils.sendEventAnalyticsTracker("TAP MENU V-PRO", "");
        } else if (id == R.id.nav_manage) {
            // Entries that open another screen or the read-later list arm the interstitial for the
            // next onResume.
            this.exibeInterstitial = true;
            Intent intent = new Intent(this, PaisCategActivity.class);
            startActivity(intent);
            Utils.sendEventAnalyticsTracker("TAP MENU CONFIG PAIS", "");

        } else if (id == R.id.nav_read_later) {
            this.exibeInterstitial = true;
            loadNewsReadLater();
            Utils.sendEventAnalyticsTracker("TAP MENU READ LATER", "");

        } else if (id == R.id.nav_manage_notific) {
            this.exibeInterstitial = true;
            Intent intent = new Intent(this, NotificationSettingsActivity.class);
            startActivity(intent);
            Utils.sendEventAnalyticsTracker("TAP MENU CONFIG NOTIFIC", "");

        } else if (id == R.id.nav_sites_block) {
            this.exibeInterstitial = true;
            Intent intent = new Intent(this, BlockedSitesActivity.class);
            startActivity(intent);
            Utils.sendEventAnalyticsTracker("TAP MENU BLOCKED SITES", "");

        } else if (id == R.id.nav_exit) {
            Utils.sendEventAnalyticsTracker("TAP MENU SAIR", "");
            finish();

        } else {

            try {
                // A failed lookup, such as listMenu still null or an id outside the list, is
                // swallowed and nothing is loaded.
                PaisCateg paisCateg = this.listMenu.get(id);
                // The controller list is emptied before a filtered load so entries from the
                // previous filter are not reused.
                NewsController.getInstance().clearList();
                this.loadNews(null, paisCateg.getSigla_pais(), paisCateg.getSigla_categoria());
                Utils.sendEventAnalyticsTracker("FILTRO MENU", "");
            } catch (Exception e) {
            }
        }

        // After a menu build error the drawer stays open following a selection.
        if (!this.deuErroMenu) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }

        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.search).getActionView();
        // Binds the SearchView to this activity's searchable configuration; submitted queries
        // arrive as ACTION_SEARCH intents, which onCreate handles.
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        // Kept so loads can toggle the search action; it stays null until the options menu has
        // been created.
        searchMenuItem = menu.findItem(R.id.search);

        this.menu = menu;

        return true;
    }

    private void setSearchVisible(boolean visible) {
        // The options menu may be created after a load finishes, so a null item is skipped rather
        // than dereferenced.
        if (this.searchMenuItem != null) {
            this.searchMenuItem.setVisible(visible);
        }
    }


    private void showSnackbarMsg(final String msg) {
        // Snackbars anchor on the recycler view, so they can be shown whether the list or the
        // loading indicator is visible.
        Snackbar.make(findViewById(R.id.recycler_view), msg, Snackbar.LENGTH_LONG).show();
    }

    private void showSnackbarAction(final String msg, final int timeShow, String actionLabel, View.OnClickListener onClickListener) {

        Snackbar
                .make(findViewById(R.id.recycler_view), msg, timeShow)
                .setAction(actionLabel, onClickListener)
                .show();
    }


    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Returns false for any non-success code: a resolvable problem gets the Play Services
        // dialog, anything else finishes the activity.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    private void registerReceiver() {
        // A search screen never creates the receiver, and a null one would crash the next broadcast.
        if (!isReceiverRegistered && mRegistrationBroadcastReceiver != null) {
            // Only local "registrationComplete" broadcasts are received, which the registration
            // receiver turns into a news load.
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("registrationComplete"));
            isReceiverRegistered = true;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_def_layout) {
            showDialogDefConfigLayout();
        }

        // The layout action is handled here but still passed to the superclass, so the event is
        // not reported as consumed.
        return super.onOptionsItemSelected(item);
    }

    private void showDialogDefConfigLayout() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_config_layout, null);
        dialogBuilder.setView(dialogView);

        //UI
        SeekBar skFontSize = (SeekBar) dialogView.findViewById(R.id.skFontSize);
        SeekBar skSkin = (SeekBar) dialogView.findViewById(R.id.skSkin);
        // Both seek bars start from the stored values, with 0 when nothing is stored.
        skSkin.setProgress(sharedPreferences.getInt("layout_skin", 0));
        skFontSize.setProgress(sharedPreferences.getInt("layout_font_size", 0));

        skSkin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;

            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                // Each progress change is saved at once with apply, so the setting persists even
                // if the dialog is dismissed without pressing OK.
                sharedPreferences.edit().putInt("layout_skin", progresValue).apply();
                progress = progresValue;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // When dragging stops, the background is recolored from the stored skin and the
                // list is reloaded with the new setting; progress holds the last value for
                // analytics.
                setBackgroundColor();
                loadNews(null, null, null);
                Utils.sendEventAnalyticsTracker("SET SKIN", "" + progress);
            }
        });

        skFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;

            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                sharedPreferences.edit().putInt("layout_font_size", progresValue).apply();
                progress = progresValue;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Font size changes only trigger a list reload; the background is left alone.
            public void onStopTrackingTouch(SeekBar seekBar) {
                loadNews(null, null, null);
                Utils.sendEventAnalyticsTracker("SET FONT-SIZE", "" + progress);
            }
        });

        dialogBuilder.setTitle(getString(R.string.pref_layout));
        // The OK button does nothing beyond closing the dialog, since values are already saved
        // while dragging.
        dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        AlertDialog b = dialogBuilder.create();
        b.show();
    }

    private void setBackgroundColor() {
        // Any stored skin above 0 selects the dark background; 0 or a missing value selects the
        // light one.
        if (this.sharedPreferences.getInt("layout_skin", 0) > 0) {
            this.drawer.setBackgroundColor(Color.parseColor("#353535"));
        } else {
            this.drawer.setBackgroundColor(Color.parseColor("#EEEEEE"));
        }
    }


}
