/*
 * Fills news cards for a RecyclerView: each bind sets the texts, the highlight icon, a rounded
 * thumbnail fetched in the background by DownloadImageTask, and maybe an AdMob banner. Font size,
 * skin and the free-version flag are read once in the constructor, so a preference change only
 * shows with a new adapter. Banners are placed by the counters ultPos and contaAds, which move as
 * items are bound, so where ads appear depends on bind order. Taps and long presses go to the
 * NewsOnClickListener with the bound position.
 */
package com.zalvitec.newtification.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalvitec.newtification.bean.News;
import com.zalvitec.newtification.util.Utils;
import com.zalvitec.newtifications.R;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Adapter que auxilia no RecyclerView
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    protected static final String TAG = "NEWS_ADAPTER";
    private Context context;
    private NewsOnClickListener mOnClickListener;
    private SharedPreferences sharedPreferences;
    /**
     * Static so the static NewsViewHolder can read it when picking its ad view; each new adapter
     * overwrites it, and it is set in the constructor before the adapter creates any holder.
     */
    private static boolean isAppFree = false;

    private final List<News> listItems;
    private int fontSize = 0;
    private int skinType = 0;
    private int ultPos = 0;
    private int contaAds = 0;

    public NewsAdapter(Context context, List<News> listItems, NewsOnClickListener mOnClickListener){
        this.context = context;
        this.listItems = listItems;
        this.mOnClickListener = mOnClickListener;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        fontSize = sharedPreferences.getInt("layout_font_size", 0);
        skinType = sharedPreferences.getInt("layout_skin", 0);
        isAppFree = Utils.isFreeVersion(context);
        ultPos = 0;
        contaAds = 0;
    }

    @Override
    public int getItemCount() {
        return (listItems != null ? listItems.size() : 0);
    }

    //infla o arquivo que representa um item
    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.card_news, viewGroup, false);
        NewsViewHolder newsViewHolder = new NewsViewHolder(view);
        return newsViewHolder;
    }

    //configura cada item
    @Override
    public void onBindViewHolder(final NewsViewHolder holder, final int position) {
        final News news = listItems.get(position);
        holder.txtPaisCateg.setText(news.getPaisCateg());
        holder.txtTitulo.setText(news.getTitulo());
        holder.txtNoticia.setText(news.getNoticia());
        // The time is appended after " - " only when it is not empty, otherwise just the site is
        // shown.
        holder.txtSiteHora.setText(news.getSite() + (news.getHora().length() > 0 ? " - " + news.getHora() : ""));

        if(news.isDestaque())
            holder.imgTopNew.setVisibility(View.VISIBLE);
        else
            holder.imgTopNew.setVisibility(View.GONE);

        // URLs of 5 characters or fewer count as no image and show the launcher icon. Otherwise
        // the noimg placeholder stays until the download finishes. The tag tells a late download
        // that the view now shows another item.
        holder.imgNoticia.setTag(news.getUrlImg());
        if(news.getUrlImg().length() > 5) {
            Bitmap bmpImg = BitmapFactory.decodeResource(context.getResources(), R.mipmap.noimg);
            holder.imgNoticia.setImageBitmap(Utils.getRoundedShape(bmpImg, 55, 55, context));
            new DownloadImageTask(holder.imgNoticia).execute(news.getUrlImg());
        }
        else  {
            Bitmap bmpImg = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            holder.imgNoticia.setImageBitmap(Utils.getRoundedShape(bmpImg, 55, 55, context));
        }

        // Only skin 1 sets dark colours; any other value keeps the layout's colours.
        if(skinType == 1){
            holder.card.setBackgroundColor(Color.parseColor("#424242"));
            holder.txtPaisCateg.setTextColor(Color.parseColor("#BDBDBD"));
            holder.txtTitulo.setTextColor(Color.parseColor("#EEEEEE"));
            holder.txtNoticia.setTextColor(Color.parseColor("#E0E0E0"));
            holder.txtSiteHora.setTextColor(Color.parseColor("#BDBDBD"));
        }

        // A positive size is added to fixed base sizes in sp, e.g. fontSize 2 makes titles 16 and
        // the body 15; 0 keeps the layout's sizes.
        if(fontSize > 0) {
            holder.txtPaisCateg.setTextSize(11 + fontSize);
            holder.txtTitulo.setTextSize(14 + fontSize);
            holder.txtNoticia.setTextSize(13 + fontSize);
            holder.txtSiteHora.setTextSize(11 + fontSize);
        }

        if(news.getNoticia().length() > 0)
            holder.txtNoticia.setVisibility(View.VISIBLE);
        else
            holder.txtNoticia.setVisibility(View.GONE);

        //controlador dos ads no fluxo de dados
        if(contaAds < 10 && ((ultPos == 0 && position == 3) || position == (ultPos + 8))) {
            showBanner(holder.adView);
            contaAds++;
            ultPos = position;
        } else {
            holder.adView.setVisibility(View.GONE);
        }

        if(mOnClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickListener.onClick(holder.itemView, position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnClickListener.onLongClick(holder.itemView, position);
                    return true;
                }
            });
        }
    }

    /**
     * Monta view para banner (AdMob) e ativa caso app seja FREE
     * ou o usuario nao seja novo e nao tenha bloqueio de ads
     */
    private void showBanner(final AdView adView){
        // Ads load in the free version, or otherwise when the user is not new and block_ads is not
        // 1; if neither holds, the ad view keeps whatever visibility it already had.
        if(isAppFree || (!Utils.isNewUser(context)
                && sharedPreferences.getInt("block_ads", 0) != 1)) {
            try {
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

    public interface NewsOnClickListener {
        public void onClick(View view, int position);
        public void onLongClick(View view, int position);
    }

    //classe que representa a viewholder dos cards
    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public TextView txtPaisCateg;
        public TextView txtTitulo;
        public TextView txtNoticia;
        public TextView txtSiteHora;
        public ImageView imgNoticia;
        public ImageView imgTopNew;
        public AdView adView;

        public NewsViewHolder (View view) {
            super(view);
            card = (CardView) view.findViewById(R.id.card);
            txtPaisCateg = (TextView) view.findViewById(R.id.txtPaisCateg);
            txtTitulo = (TextView) view.findViewById(R.id.txtTitulo);
            txtNoticia = (TextView) view.findViewById(R.id.txtNoticia);
            txtSiteHora = (TextView) view.findViewById(R.id.txtSiteHora);
            imgNoticia = (ImageView) view.findViewById(R.id.imgNoticia);
            imgTopNew = (ImageView) view.findViewById(R.id.imgTopNew);

            // Free and pro cards use different AdView ids in card_news, chosen by the static
            // isAppFree.
            if(isAppFree)
                adView = (AdView) view.findViewById(R.id.adView);
            else
                adView = (AdView) view.findViewById(R.id.adViewPro);
        }

    }

    /**
     * Download da imagem da noticia
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        /**
         * The tag at construction, which is the URL the view was bound to when this download
         * started.
         */
        Object urlImg;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
            this.urlImg = bmImage.getTag();
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap resultBitmap = null;
            try {
                // Only the first URL is used; any exception is logged and leaves the result null,
                // and decodeStream also gives null for data it cannot decode.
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
            // A null result keeps the placeholder set in onBindViewHolder, and so does a view bound
            // to another item since.
            if(result != null && urlImg.equals(bmImage.getTag()))
                bmImage.setImageBitmap(Utils.getRoundedShape(result, 55, 55, context));
        }
    }

}
