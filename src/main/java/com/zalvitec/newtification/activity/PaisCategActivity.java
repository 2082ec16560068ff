/*
 * Shows the user's country and category pairs, fetched through PaisCategController, as an
 * expandable list grouped by country, and lets a tap on a child switch that pair on or off on the
 * server. onCreate wires the views, shows the banner and starts loadPaisCateg. Its callback turns
 * the flat list into an ordered map with prepareListData and hands it to showExpansibleList, which
 * builds the adapter and the click handler. The map and the title list are kept as fields so the
 * click handler can find the tapped item by group and child position. A second path takes an
 * invite or activation key from a dialog, checks it in posInsertKey and posts it in
 * postActivationKeyWS, with the shared progress bar shown before each server call and hidden in
 * its callback.
 */
package com.zalvitec.newtification.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalvitec.newtification.adapter.PaisCategExpandableAdapter;
import com.zalvitec.newtification.bean.PaisCateg;
import com.zalvitec.newtification.bean.WsResponse;
import com.zalvitec.newtification.controller.NewsController;
import com.zalvitec.newtification.controller.PaisCategController;
import com.zalvitec.newtification.controller.UserController;
import com.zalvitec.newtification.util.AnalyticsTrackers;
import com.zalvitec.newtification.util.Utils;
import com.zalvitec.newtification.util.Webservice;
import com.zalvitec.newtifications.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PaisCategActivity extends AppCompatActivity {

    //Views
    private ExpandableListView expandableListView;
    private PaisCategExpandableAdapter expandableListAdapter;
    /**
     * Built from expandableListDetail's keys in the map's insertion order, so a group position
     * points to the same country here, in the map and in the adapter.
     */
    private List<String> expandableListTitle;
    /**
     * Country name to its items, in first-seen order; set by loadPaisCateg just before
     * showExpansibleList reads it.
     */
    private LinkedHashMap<String, List<PaisCateg>> expandableListDetail;
    private ProgressBar loading;

    //Controllers
    private UserController userController;
    private SharedPreferences sharedPreferences;

    private Context context;
    /**
     * Set when the launching intent carries the no_config extra; showExpansibleList then shows the
     * no_config message once the list is built, so it never appears when loading fails.
     */
    private boolean exibirMsgSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pais_categ);

        context = this;

        AnalyticsTrackers.initialize(context);

        //configurando controladores
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        loading = (ProgressBar) findViewById(R.id.loading);
        userController = UserController.getInstance();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if(getIntent().hasExtra("no_config"))
            exibirMsgSet = true;

        showBanner();

        //carrega dados
        loadPaisCateg();
    }

    private void postActivationKeyWS(String activationKey){
        // A key of exactly 10 characters is sent as a pro activation and any other length as an
        // invite code; for example a 10-character key that the server accepts hides the ad
        // container and records PRO ACTIVATION OK.
        final boolean isProActivation = activationKey.length() == 10 ? true : false;
        loading.setVisibility(View.VISIBLE);
        userController.sendInviteCode(userController.getGcmIdUser(context), activationKey, isProActivation,
        new UserController.UserPostListener() {
            @Override
            public void onFinish(WsResponse wsResponse) {
                loading.setVisibility(View.GONE);
                // Only a successful response stores invite_confirm and closes the keyboard; any
                // other response shows the invalid-key message and records the failure event of
                // the matching kind.
                if(Webservice.isSuccessResponse(wsResponse)) {
                    sharedPreferences.edit().putBoolean("invite_confirm", true).apply();
                    closeKeyboard();
                    if(isProActivation) {
                        // Only the pro path hides the banner container here, so the banner loaded
                        // by showBanner would otherwise stay on screen.
                        RelativeLayout rlAdView = (RelativeLayout) findViewById(R.id.rl_adView);
                        rlAdView.setVisibility(View.GONE);

                        showSnackbarMsg(getString(R.string.dialog_invite_code_pro_ok));
                        Utils.sendEventAnalyticsTracker("PRO ACTIVATION OK", "");
                    }
                    else {
                        showSnackbarMsg(getString(R.string.dialog_invite_code_ok));
                        Utils.sendEventAnalyticsTracker("INVITE CODE OK", "");
                    }
                }
                else {
                    showSnackbarMsg(getString(R.string.dialog_invite_invalid));
                    if(isProActivation)
                        Utils.sendEventAnalyticsTracker("PRO ACTIVATION FAIL", "");
                    else
                        Utils.sendEventAnalyticsTracker("INVITE CODE FAIL", "");
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.sendHitOpenActivityAnalytics("PaisCategActivity");
    }

    private void showBanner(){
        // Only the free version requests a banner; the AdView keeps its laid-out visibility until
        // onAdLoaded shows it, and a NoClassDefFoundError from the ads library is swallowed so the
        // screen still opens without one.
        if(Utils.isFreeVersion(this)) {
            try {
                final AdView adView = (AdView) findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            } catch(NoClassDefFoundError e){}
        }
    }

    private void showExpansibleList(){

        expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
        expandableListAdapter = new PaisCategExpandableAdapter(this, expandableListTitle, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, final View v,
                                        int groupPosition, int childPosition, long id) {

                // The tapped item is found through the title list and the map rather than the
                // adapter, so both must still match what the adapter was built with.
                final PaisCateg paisCateg = expandableListDetail.get(
                        expandableListTitle.get(groupPosition)).get(childPosition);

                loading.setVisibility(View.VISIBLE);
                PaisCategController paisCategController = PaisCategController.getInstance();
                // The requested state is the opposite of the current one; the local flag changes
                // only after the server accepts it, so a failed call leaves the list as it was.
                final boolean ativar = !paisCateg.isAtivado();
                paisCategController.configGrade(userController.getGcmIdUser(context),
                        ativar, paisCateg.getSigla_pais(),
                        paisCateg.getSigla_categoria(), new PaisCategController.PaisCategPostListener() {
                    @Override
                    public void onFinish(WsResponse wsResponse) {
                        loading.setVisibility(View.GONE);
                        if(Webservice.isSuccessResponse(wsResponse)) {

                            paisCateg.setAtivado(ativar);
                            expandableListAdapter.notifyDataSetChanged();
                            NewsController.getInstance().ignoreCache(context);
                            Utils.sendEventAnalyticsTracker("PAISCATEG SET", "");
                        }
                        else {
                            // The response is not inspected further: a failure shows a network
                            // error in the pro version and the free-version limit message
                            // otherwise.
                            if (Utils.isProVersion(context))
                                showSnackbarMsg(getString(R.string.network_error));
                            else {
                                showSnackbarMsg(getString(R.string.limite_pais_vfree));
                                Utils.sendEventAnalyticsTracker("LIMIT FREE", "");
                            }
                        }
                    }
                });
                // Returning false reports the click as not handled, leaving the list's default
                // child-click behaviour in place.
                return false;
            }
        });
        if(exibirMsgSet) {
            showSnackbarMsg(getString(R.string.no_config));
        }
    }

    private void loadPaisCateg(){
        PaisCategController paisCategController = PaisCategController.getInstance();
        paisCategController.getList(userController.getGcmIdUser(context),
                false, this, new PaisCategController.PaisCategLoadListener() {
            @Override
            public void onFinish(List<PaisCateg> listPaisCateg) {
                // A null or empty result is treated as no connection and no list is built; the
                // progress bar is hidden in either case.
                if(listPaisCateg != null && listPaisCateg.size() > 0) {
                    expandableListDetail = prepareListData(listPaisCateg);
                    showExpansibleList();
                }
                else {
                    showSnackbarMsg(getString(R.string.no_connection));
                }
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Groups runs of consecutive items with the same getPais value into lists keyed by that value,
     * so items of one country only end up together when they are adjacent. Items join the running
     * list until the country changes or the last index is reached, and then the list is stored.
     * For A, A, B: indexes 0 and 1 join A's list, at index 2 A is stored as [A0, A1], and B, being
     * last, is stored alone as [B2]. One item gives one group and an empty list gives an empty
     * map.
     */
    private LinkedHashMap<String, List<PaisCateg>> prepareListData(List<PaisCateg> listPaisCateg) {
        LinkedHashMap<String, List<PaisCateg>> expandableListDetail = new LinkedHashMap<>();
        String ultPais = null;
        List<PaisCateg> listAux = new ArrayList<>();
        for(int i = 0; i < listPaisCateg.size(); i++) {
            if(ultPais == null) ultPais = listPaisCateg.get(i).getPais();
            // The last index always takes the else branch so the open group is stored.
            if(ultPais.equals(listPaisCateg.get(i).getPais())
                    && i != (listPaisCateg.size() - 1))
                listAux.add(listPaisCateg.get(i));
            else {
                // mesmo pais aqui so ocorre no ultimo item
                boolean ultimoMesmoPais = ultPais.equals(listPaisCateg.get(i).getPais());
                if(ultimoMesmoPais)
                    listAux.add(listPaisCateg.get(i));
                expandableListDetail.put(ultPais, listAux);
                // After storing, the running list restarts with the current item; when that item
                // was the last and was already added above, this new list is dropped.
                listAux = new ArrayList<>();
                listAux.add(listPaisCateg.get(i));
                ultPais = listPaisCateg.get(i).getPais();
                // ultimo item de um pais novo forma seu proprio grupo
                if(!ultimoMesmoPais && i == (listPaisCateg.size() - 1))
                    expandableListDetail.put(ultPais, listAux);
            }
        }

        return expandableListDetail;
    }

    private void showSnackbarMsg(String msg){
        Snackbar.make(findViewById(R.id.expandableListView), msg, Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so this activity is not finished; MainActivity is started on
        // top of it instead.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Builds the key dialog from dialog_activation_key; the positive button passes the trimmed
     * text to posInsertKey and the negative button only dismisses it.
     */
    private void showDialogInvite(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_activation_key, null);
        dialogBuilder.setView(dialogView);

        final EditText edt = (EditText) dialogView.findViewById(R.id.dialogEditText);
        dialogBuilder.setTitle(getString(R.string.dialog_invite_titulo));
        dialogBuilder.setMessage(getString(R.string.dialog_invite_msg));
        dialogBuilder.setPositiveButton(getString(R.string.dialog_invite_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                posInsertKey(edt.getText().toString().trim());
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.dialog_invite_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    private void posInsertKey(String activationKey){
        // Rejects an empty key and the user's own id from getIdUsuario, showing the invalid-key
        // message without any server call.
        if(activationKey == null || activationKey.length() <= 0
                || activationKey.equals(userController.getIdUsuario(context)))
            showSnackbarMsg(getString(R.string.dialog_invite_invalid));
        else {
            postActivationKeyWS(activationKey);
        }
    }

    private void closeKeyboard() {
        // The focused view's window token is what the keyboard is hidden from, so with nothing
        // focused this does nothing.
        if(getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void openKeyboard() {
        InputMethodManager lManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput switches the keyboard's current state, so calling this while the
        // keyboard is already up hides it.
        lManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
