/*
 * Shows a two-column grid of player titles, built entirely in code, and starts the matching player
 * activity when a title is tapped. PLAYERS and TITLES are parallel arrays that share their index.
 * The adapter binds TITLES[position] as the row text and, on click, opens PLAYERS at the holder's
 * current position. Both arrays must therefore keep the same length and order.
 */
package com.mellania.populerterlengkap2020;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The launcher: lists the eight players by title; a tap opens that player.
 */
public class MainActivity extends Activity {

    /**
     * Indexed together with TITLES. getItemCount uses this array's length, so an entry added here
     * without a matching title would make onBindViewHolder throw ArrayIndexOutOfBoundsException.
     */
    static final Class<?>[] PLAYERS = {
        Audioplayer_1581088526_5172d5c30c.class,
        Audioplayer_1581088526_48366a6334.class,
        Audioplayer_1581088526_6976452748.class,
        Audioplayer_1581088526_7c086a9b30.class,
        Audioplayer_1581088526_a84602376b.class,
        Audioplayer_1581088526_ae7fcbc916.class,
        Audioplayer_1581088526_cd48054eb1.class,
        Audioplayer_1581088526_ffe3c9fe64.class,
    };

    /**
     * String resource ids in the same order as PLAYERS: index 5 titles the sixth player class,
     * which is the one the launcher test taps.
     */
    static final int[] TITLES = {
        R.string.title_5172d5c30c,
        R.string.title_48366a6334,
        R.string.title_6976452748,
        R.string.title_7c086a9b30,
        R.string.title_a84602376b,
        R.string.title_ae7fcbc916,
        R.string.title_cd48054eb1,
        R.string.title_ffe3c9fe64,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in code: the support library's classes.jar holds no R for a RecyclerView inflated
        // from XML.
        RecyclerView list = new RecyclerView(this);
        // Two is the requested column count; the tablet test shows a wider list can end up with
        // more columns.
        list.setLayoutManager(new ColumnGridLayoutManager(this, 2));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                // Converts 24dp to pixels. At density 2.0 this gives 48px on every side.
                int padding = (int) (24 * getResources().getDisplayMetrics().density);
                view.setPadding(padding, padding, padding, padding);
                // setTextSize(float) takes scaled pixels, so the 18 follows the user's font size
                // setting.
                view.setTextSize(18);
                // ViewHolder is abstract, so an empty anonymous subclass is needed to wrap the
                // TextView.
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(TITLES[position]);
                // A new listener is set on every bind, so a recycled row never keeps the previous
                // row's target.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens rather than captured at bind
                        // time, because a holder's bound position can change after it is rebound.
                        startActivity(new Intent(MainActivity.this, PLAYERS[holder.getAdapterPosition()]));
                    }
                });
            }

            @Override
            public int getItemCount() {
                return PLAYERS.length;
            }
        });
        // The RecyclerView itself is the content view; the test finds it as child 0 of
        // android.R.id.content.
        setContentView(list);
    }
}
