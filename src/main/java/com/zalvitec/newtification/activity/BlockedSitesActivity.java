/*
 * Lists the sites the user has blocked and lets a tap unblock one. onCreate sets up the list view
 * and calls loadBlockedSites. That method asks the news controller to load its blacklist, reads
 * the blocked sites back and binds them to a new KeywordAdapter. A tap removes that site through
 * the same controller and then repeats the whole load, so the rows on screen are rebuilt from the
 * controller rather than edited in place.
 */
package com.zalvitec.newtification.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.zalvitec.newtification.adapter.KeywordAdapter;
import com.zalvitec.newtification.bean.Keyword;
import com.zalvitec.newtification.controller.KeywordController;
import com.zalvitec.newtification.controller.NewsController;
import com.zalvitec.newtification.controller.UserController;
import com.zalvitec.newtification.util.AnalyticsTrackers;
import com.zalvitec.newtification.util.Utils;
import com.zalvitec.newtifications.R;

import java.util.List;

public class BlockedSitesActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ProgressBar loading;
    private Context context;
    private SharedPreferences sharedPreferences;
    private UserController userController;
    private KeywordController keywordController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_sites);

        context = this;
        AnalyticsTrackers.initialize(context);

        loading = (ProgressBar) findViewById(R.id.loading);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        userController = UserController.getInstance();
        keywordController = KeywordController.getInstance();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        loadBlockedSites();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a screen-open hit on every resume, while the list itself is only loaded in
        // onCreate and after a tap.
        Utils.sendHitOpenActivityAnalytics("BlockedSitesActivity");
    }

    private void loadBlockedSites() {
        loading.setVisibility(View.VISIBLE);
        NewsController.getInstance().loadBlackList(context);
        // Read right after loadBlackList, so the rows show whatever the controller holds once that
        // call returns. The same list object is captured below to map a tapped index back to its
        // Keyword.
        final List<Keyword> list = NewsController.getInstance().getBlockedSites();
        KeywordAdapter.KeywordOnClickListener keywordOnClickListener = new KeywordAdapter.KeywordOnClickListener() {
            @Override
            public void onClick(View view, int idx) {
                onTapBlockedSite(list.get(idx));
            }
            @Override
            public void onLongClick(View itemView, int position) {
            }
        };

        // A new adapter is set on each load instead of the old one being updated, which is how an
        // unblocked site disappears after a tap.
        RecyclerView.Adapter<KeywordAdapter.KeywordViewHolder> mAdapter = new KeywordAdapter(this.context, list, keywordOnClickListener);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
    }

    private void onTapBlockedSite(Keyword keywordTaped) {
        // Removal is keyed by the keyword text. The list is then reloaded so the row is gone.
        NewsController.getInstance().removeSiteBlackList(this, keywordTaped.getKeyWord());
        loadBlockedSites();
    }
}
