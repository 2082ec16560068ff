/*
 * Binds a list of Keyword items to card_keyword cards that show each keyword's text, and forwards
 * taps and long presses, with the position the card was bound at, to the listener given to the
 * constructor.
 */
package com.zalvitec.newtification.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvitec.newtification.bean.Keyword;
import com.zalvitec.newtifications.R;

import java.util.List;

public class KeywordAdapter extends RecyclerView.Adapter<KeywordAdapter.KeywordViewHolder> {

    protected static final String TAG = "KEYWORD_ADAPTER";
    private Context context;
    private SharedPreferences sharedPreferences;
    private KeywordOnClickListener mOnClickListener;

    /**
     * Kept as the caller's list; a null list is shown as zero items by getItemCount.
     */
    private final List<Keyword> listItems;

    public KeywordAdapter(Context context, List<Keyword> listItems, KeywordOnClickListener mOnClickListener){
        this.context = context;
        this.listItems = listItems;
        this.mOnClickListener = mOnClickListener;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getItemCount() {
        return (listItems != null ? listItems.size() : 0);
    }

    //infla o arquivo que representa um item
    @Override
    public KeywordViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.card_keyword, viewGroup, false);
        KeywordViewHolder keywordViewHolder = new KeywordViewHolder(view);
        return keywordViewHolder;
    }

    //configura cada item
    @Override
    public void onBindViewHolder(final KeywordViewHolder holder, final int position) {
        final Keyword keyword = listItems.get(position);
        holder.txtKeyword.setText(keyword.getKeyWord());

        // With no listener, cards get no click handlers; the position passed on is the one
        // captured at bind time.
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
                    // Returning true consumes the long press, so it does not also fire the tap
                    // handler.
                    return true;
                }
            });
        }
    }

    public interface KeywordOnClickListener {
        public void onClick(View view, int position);
        public void onLongClick(View view, int position);
    }

    //classe que representa a viewholder dos cards
    public static class KeywordViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public TextView txtKeyword;

        /**
         * Looks up the card and text view once per inflated view, so each bind only sets values.
         */
        public KeywordViewHolder (View v) {
            super(v);
            card = (CardView) v.findViewById(R.id.card);
            txtKeyword = (TextView) v.findViewById(R.id.txtKeyword);
        }

    }
}
