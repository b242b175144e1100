/*
 * Fills one row of a top-100 player list from a Top100Item. The static getViewWithParam binds the
 * rank image, position text, HTML-rendered nickname, class icon and progress bar. getView supplies
 * entries from the constructor's list.
 */
package com.zalrovan.warfacewidget.rank.ui;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.rank.ClassHelper;
import com.zalrovan.warfacewidget.rank.RankHelper;
import com.zalrovan.warfacewidget.rank.data.Top100Item;

import java.util.ArrayList;

public class Top100ModelAdapter extends ArrayAdapter<Top100Item> {

    public final String className = Top100ModelAdapter.class.getCanonicalName();
    private ArrayList<Top100Item> listTop100Items;

    public Top100ModelAdapter(Context context, int textViewResourceId, ArrayList<Top100Item> top100) {
        super(context, textViewResourceId, top100);
        this.listTop100Items = top100;
    }

    /**
     * A null item returns the given or freshly inflated view unchanged.
     */
    public static View getViewWithParam(final Context context, View v, final Top100Item top100Item) {
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.top100_list_item_widget_layout, null);
        }
        if (top100Item != null) {
            final int rank = top100Item.getPos();
            ImageView rankImageView = (ImageView) v.findViewById(R.id.widget_rank_top100_list_item_rank_image);
            TextView posTextView = (TextView) v.findViewById(R.id.widget_rank_top100_list_item_pos);
            TextView nicknameTextView = (TextView) v.findViewById(R.id.widget_rank_top100_list_item_nickname);
            ImageView classImageView = (ImageView) v.findViewById(R.id.widget_rank_top100_list_item_class);
            ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.widget_rank_top100_list_item_pos_progress);

            // The rank image is set for every rank, and its visibility is never changed here. Rank
            // 42 therefore shows both RankHelper's image and the text "42", while rank 2 shows
            // only the image.
            rankImageView.setImageResource(RankHelper.getImageIdForRank(rank));
            if (rank > 3) {
                posTextView.setText(String.format("%s", rank));
                posTextView.setVisibility(View.VISIBLE);
            } else {
                posTextView.setVisibility(View.GONE);
            }

            // Html.fromHtml renders any markup or entities in the nickname instead of showing them
            // literally.
            nicknameTextView.setText(Html.fromHtml(top100Item.getNickname()));
            classImageView.setImageResource(ClassHelper.getImageIdForClass(top100Item.getClasstime()));
            // With a maximum of 100, getProgress is read as a percentage, and ProgressBar clamps
            // values outside 0 to 100.
            progressBar.setMax(100);
            progressBar.setIndeterminate(false);
            progressBar.setProgress(top100Item.getProgress());
        }
        return v;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Rows come straight from the constructor's list, so an out-of-range position throws.
        return getViewWithParam(getContext(), v, listTop100Items.get(position));
    }
}
