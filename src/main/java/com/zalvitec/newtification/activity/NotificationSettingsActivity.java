/*
 * Lets a user set how many notifications to receive, manage the keywords that pick news for them,
 * and toggle notification sound. onCreate restores the slider from shared preferences and loads
 * the keyword list from the keyword controller. The slider saves each value locally as it moves
 * and sends the value to the server when a drag ends. Adding or tapping a keyword sends an insert
 * or delete through the same controller, then reloads the whole list from its callback. The sound
 * toggle lives only in the no_notify preference and the menu icon.
 */
package com.zalvitec.newtification.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvitec.newtification.adapter.KeywordAdapter;
import com.zalvitec.newtification.bean.Keyword;
import com.zalvitec.newtification.bean.WsResponse;
import com.zalvitec.newtification.controller.KeywordController;
import com.zalvitec.newtification.controller.UserController;
import com.zalvitec.newtification.util.AnalyticsTrackers;
import com.zalvitec.newtification.util.Utils;
import com.zalvitec.newtifications.R;

import java.util.List;

public class NotificationSettingsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TextView txtQtdeNotificacoes;
    private SeekBar skQtdeNotificacoes;
    private ProgressBar loading;
    private EditText txtKeywordAdd;
    private Context context;
    private SharedPreferences sharedPreferences;
    private UserController userController;
    private KeywordController keywordController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);
        context = this;
        AnalyticsTrackers.initialize(context);

        loading = (ProgressBar) findViewById(R.id.loading);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        userController = UserController.getInstance();
        keywordController = KeywordController.getInstance();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        txtKeywordAdd = (EditText) findViewById(R.id.txtKeywordAdd);
        Button btnAdd = (Button) findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addKeyWord();
            }
        });

        // Must run after sharedPreferences is set, since it reads the stored count.
        defineSeekbarNotifications();

        loadKeywords();
    }

    private void defineSeekbarNotifications() {
        skQtdeNotificacoes = (SeekBar) findViewById(R.id.skQtdeNotificacoes);
        txtQtdeNotificacoes = (TextView) findViewById(R.id.txtQtdeNotificacoes);

        // 3 is used when nothing has been saved yet.
        int storedValue = sharedPreferences.getInt("notification_count", 3);
        // Progress is set before the listener is attached, so restoring the value neither rewrites
        // the preference nor contacts the server.
        skQtdeNotificacoes.setProgress(storedValue);
        updateTxtSeek(storedValue);

        skQtdeNotificacoes.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Starts at the restored value and follows onProgressChanged. This is the value sent to
            // the server when a drag ends.
            int progress = storedValue;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                updateTxtSeek(progresValue);
                // Saved on every step, so the local value follows the slider at once while the
                // server only receives the value from the end of the drag.
                sharedPreferences.edit().putInt("notification_count", progresValue).apply();
                progress = progresValue;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Cancels all notifications this app is showing, then reports the final value to
                // analytics and the server; the server's response is ignored.
                clearNotifications();

                Utils.sendEventAnalyticsTracker("SET NOTIFIC MAX", "" + progress);
                userController.alterPushConfig(userController.getGcmIdUser(context), progress,
                        new UserController.UserPostListener() {
                            @Override
                            public void onFinish(WsResponse wsResponse) {
                            }
                        });
            }
        });
    }

    private void updateTxtSeek(int seekValue) {
        // Example: 0 shows the disabled text; 5 shows the first phrase, then 5, then the second
        // phrase.
        if (seekValue == 0) {
            txtQtdeNotificacoes.setText(getString(R.string.seek_notific_disabled));
        } else {
            txtQtdeNotificacoes.setText(getString(R.string.seek_notific1) + " " + seekValue + " " + getString(R.string.seek_notific2));
        }
    }

    private void clearNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    private void addKeyWord() {
        if (Utils.isProVersion(this)) {
            // Trimmed and stripped of apostrophes before the length check. An input of a quote and
            // one letter with spaces around it becomes a single letter and is rejected as too
            // short.
            String keyword = txtKeywordAdd.getText().toString().trim().replace("'", "");

            if (keyword.length() < 2) {
                showSnackbarMsg(getString(R.string.keyword_curta));
                txtKeywordAdd.requestFocus();
            } else {
                loading.setVisibility(View.VISIBLE);
                // Operation i inserts. The text box is cleared at once without waiting for the
                // reply, and the list is rebuilt when the controller calls back; that reload hides
                // the progress bar shown above.
                keywordController.alterData(userController.getGcmIdUser(this), "i", keyword,
                        new KeywordController.KeywordOnLoadListener() {
                            @Override
                            public void onFinish(List<Keyword> list) {
                                loadKeywords();
                            }
                        });
                txtKeywordAdd.setText("");
            }
        } else {
            showSnackbarMsg(getString(R.string.func_pro_only));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.sendHitOpenActivityAnalytics("NotificationSettingsActivity");
    }

    private void loadKeywords() {
        loading.setVisibility(View.VISIBLE);

        // The adapter and its click listener are built inside the callback, so they only exist
        // once the controller replies, and each reload replaces the adapter.
        keywordController.getList(userController.getGcmIdUser(this), new KeywordController.KeywordOnLoadListener() {
            @Override
            public void onFinish(final List<Keyword> list) {

                KeywordAdapter.KeywordOnClickListener keywordOnClickListener =
                        new KeywordAdapter.KeywordOnClickListener() {
                    @Override
                    public void onClick(View view, int idx) {
                        // The index comes from an adapter built over this same list, including the
                        // placeholder row when one was added.
                        onTapKeyword(list.get(idx));
                    }
                    @Override
                    public void onLongClick(View itemView, int position) {
                    }
                };

                // "*" padrao quando a lista esta vazia
                if (list != null && list.size() == 0) {
                    // This adds to the list object the controller returned. The placeholder keeps
                    // the list from looking empty, and onTapKeyword ignores it, so it is never
                    // sent for deletion.
                    list.add(new Keyword("*"));
                }

                RecyclerView.Adapter<KeywordAdapter.KeywordViewHolder> mAdapter = new KeywordAdapter(context, list, keywordOnClickListener);
                recyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }
        });
    }

    private void onTapKeyword(Keyword keywordTaped) {
        // Taps on the placeholder do nothing. Any other keyword is deleted with operation d, and
        // the list reloads on reply.
        if (!"*".equals(keywordTaped.getKeyWord())) {
            loading.setVisibility(View.VISIBLE);

            keywordController.alterData(userController.getGcmIdUser(this), "d", keywordTaped.getKeyWord(),
                    new KeywordController.KeywordOnLoadListener() {
                        @Override
                        public void onFinish(List<Keyword> list) {
                            loadKeywords();
                        }
                    });
        }
    }

    private void showSnackbarMsg(String msg){
        Snackbar.make(findViewById(R.id.recycler_view), msg, Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification_settings, menu);

        MenuItem item = menu.findItem(R.id.action_notify);
        // A missing key counts as true, the sound-off state, so the off icon shows until the user
        // turns sound on.
        if (sharedPreferences.getBoolean("no_notify", true)) {
            item.setIcon(R.mipmap.ic_volume_off_white_48dp);
        } else {
            item.setIcon(R.mipmap.ic_volume_up_white_48dp);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        if (id == R.id.action_notify) {
            // Flips the stored flag, where true means sound off. The icon, message and analytics
            // event then follow the new value.
            boolean config = sharedPreferences.getBoolean("no_notify", true);
            if (config) {
                config = false;
            } else {
                config = true;
            }
            sharedPreferences.edit().putBoolean("no_notify", config).apply();
            if (config) {
                item.setIcon(R.mipmap.ic_volume_off_white_48dp);
                showSnackbarMsg(getString(R.string.notify_off));
                Utils.sendEventAnalyticsTracker("NOTIF SOUND OFF", "");
            } else {
                item.setIcon(R.mipmap.ic_volume_up_white_48dp);
                showSnackbarMsg(getString(R.string.notify_on));
                Utils.sendEventAnalyticsTracker("NOTIF SOUND ON", "");
            }
        } else {
            // Items other than the sound toggle, such as the up arrow, get the default handling.
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
